package com.zennevio.core.util.db;

/**
 * 数据库连接方法接口
 * 各种项目可以在此类中做一些自己的个性化设置
 */
public interface DBMethodInf {
	/**
	 * 得到sql变量的值
	 * @param varName
	 * @return
	 */
	public String getSqlParamDAC(String varName);
	
	public String getSqlParamSys(String varName);
	
	/**
	 * 得到临时表名前缀
	 * @return
	 */
	public String getTempTableNamePrefix();
	
	/**
	 * 新分配数据库连接时的动作
	 * @param dbc
	 */
	public void onNewDBConnection(DBConnection dbc);
}
