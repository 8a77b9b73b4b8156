/*
 * Base for data-source factories: subclasses fill dsKey, dsName and dsRoute in their constructors,
 * read props in init, and hand out connections tagged with dbType. The shared test method lets
 * each init check that the source works.
 */
package com.zennevio.core.util.db;

import java.util.Properties;

/**
 * 定义数据库连接工厂
 * 本工厂生产的连接缺省为Oracle类型
 */
public abstract class DBConnectionFactory {
	protected DBType dbType=DBType.oracle;
	/**
	 * 获取该工厂生产的数据库类型，缺省视为Oracle
	 * @return
	 */
	public DBType getDBType(){
		return dbType;
	}
	
	protected String dsName="";

	public String getDSName() {
		return dsName;
	}
	
	protected String dsRoute="";

	public String getDSRoute() {
		return dsRoute;
	}
	
	protected String dsKey="";

	public String getDSKey() {
		return dsKey;
	}

	protected Properties props=null;
	public Properties getProperties(){
		return props;
	}
	
	public void setProperties(Properties props){
		this.props=props;
	}
	
	public abstract void init();//初始化
	
	public abstract DBConnection getDBConnection();
	
	/**
	 * 取一个连接执行简单查询，测试数据源是否可用
	 * @throws Exception
	 */
	public void test() throws Exception{
		DBConnection c=null;
		try{
			c=getDBConnection();
			// Sqlserver has no query here, so for it the test only opens and closes a connection.
			if(c.getDBType()== DBType.oracle){
				c.queryBySql("select sysdate from dual");
			}else if(c.getDBType()== DBType.mysql){
				c.queryBySql("select now()");
			}else if(c.getDBType()== DBType.sybase){
				c.queryBySql("select getdate()");
			}
		}finally{
			// Closing in finally releases the connection even when the query throws.
			if(c!=null){
				c.close();
			}
		}
	}
	
	
	/**
	 * 重置连接池
	 */
	public void resetPool(){
		
	}
	
	/**
	 * 关闭连接池
	 */
	public void closePool(){
		
	}
	
}
