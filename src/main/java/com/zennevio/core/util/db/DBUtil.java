/*
 * Reads table lists, table comments and column definitions, each through a pair of overloads. One
 * overload opens a connection to the core data source and closes it in finally; the other works on
 * a connection the caller supplies. Oracle is queried through the all_tab_comments and
 * all_col_comments views, filtered by the login user as owner. Other databases go through JDBC
 * DatabaseMetaData.
 */
package com.zennevio.core.util.db;

import com.zennevio.core.config.dd.ColumnType;
import com.zennevio.core.config.dd.DataDictionaryField;
import com.zennevio.core.util.StringUtil;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 和数据库相关的一些功能方法
 */
public class DBUtil {
	/**
	 * 生成新的默认数据库连接
	 * @return
	 */
	public static DBConnection newDBConnection(){
		return DataSource.getDBConnection(DataSource.CORE_DATASOURCE);
	}
	/**
	 * 从缺省路由读取数据库中有备注的表和视图
	 * @param tableName 表名，是模糊查询
	 * @return
	 * @throws Exception
	 */
	public static List<Map<String,String>> getTableWithComment(String tableName) throws Exception{
		DBConnection dbc=newDBConnection();
		try{
			return getTableWithComment(dbc, tableName);
		}finally{
			dbc.close();
		}
	}
	
	/**
	 * 读取数据库中有备注的表和视图
	 * @param dbc
	 * @param tableName 表名，是模糊查询
	 * @return
	 * @throws Exception
	 */
	public static List<Map<String,String>> getTableWithComment(DBConnection dbc, String tableName) throws Exception{
		List<Map<String,String>> lst=new ArrayList<Map<String,String>>();
		ResultSet rs=null;
		try{
			DatabaseMetaData md = dbc.getConnection().getMetaData();
			// On the metadata path the schema is the login user name, and the name pattern wraps
			// tableName in %, so "emp" becomes "%emp%".
			if(dbc.getDBType()!=DBType.oracle){
				rs=md.getTables(
						dbc.getConnection().getCatalog(), 
						md.getUserName(),
						new StringBuilder("%").append(tableName).append("%").toString(),
						new String[]{"TABLE","VIEW"});
				while(rs.next()){
					Map<String,String> m=new HashMap<String, String>();
					m.put("TABLE_NAME", StringUtil.null2blank(rs.getString("TABLE_NAME")).toUpperCase());
					m.put("COMMENTS", rs.getString("REMARKS"));
					lst.add(m);
				}
			}else{
				// Single quotes are doubled before being spliced into the SQL, and names
				// containing $ are excluded. An empty tableName drops the name filter; for "emp"
				// the filter reads table_name like '%EMP%'.
				lst=dbc.queryBySql(new StringBuilder("select table_name,comments")
					.append(" from all_tab_comments")
					.append(" where (table_type='TABLE' or table_type='VIEW') and table_name not like '%$%'")
					.append(" and owner='").append(md.getUserName().toUpperCase()).append("' ")
					.append(StringUtil.isEmpty(tableName)?"":(new StringBuilder(" and table_name like '%").append(tableName.toUpperCase().replace("'", "''")).append("%'").toString()))
					.append(" order by table_name").toString()
				);
			}
		}finally{
			// Only the metadata branch opens rs; the Oracle branch leaves it null.
			if(rs!=null){
				rs.close();
			}
		}
		
		return lst;
	}
	/**
	 * 在缺省数据源读取表的备注信息
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public static String getTableComment(String tableName) throws Exception{
		DBConnection dbc=newDBConnection();
		try{
			return getTableComment(dbc, tableName);
		}finally{
			dbc.close();
		}		
	}
	
	/**
	 * 在给定的数据连接上读取表的备注信息
	 * @param dbc
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public static String getTableComment(DBConnection dbc, String tableName) throws Exception{
		String res="";
		DatabaseMetaData md = dbc.getConnection().getMetaData();
		if(dbc.getDBType()==DBType.oracle){
			res=dbc.selectDataBySql(
						new StringBuilder("select comments")
							.append(" from all_tab_comments")
							.append(" where table_name='").append(tableName.toUpperCase().replace("'", "''")).append("'")
							.append(" and owner='").append(md.getUserName().toUpperCase()).append("'").toString()
						);
		}else{
			// Non-Oracle databases have no comment lookup here, so the table name itself is
			// returned as the comment.
			res=tableName;
		}	
		return StringUtil.null2blank(res);
	}
	
	/**
	 * 在缺省数据源中读取表的字段信息
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public static List<DataDictionaryField> getTableColumns(String tableName) throws Exception{
		DBConnection dbc=newDBConnection();
		try{
			return getTableColumns(dbc, tableName);
		}finally{
			dbc.close();
		}
	}
	
	/**
	 * 在给定的数据库连接上读取表的字段信息
	 * @param dbc
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public static List<DataDictionaryField> getTableColumns(DBConnection dbc, String tableName) throws  Exception{
		List<DataDictionaryField> tableItems = new ArrayList<DataDictionaryField>();
		
		ResultSet rs = null;
		ResultSet primaryRs = null;
		try {
			DatabaseMetaData dbmd = dbc.getConnection().getMetaData();
			List<String> primaryList = new ArrayList<String>();
			// The schema argument is null, so Oracle may return keys from every schema. Only rows
			// whose TABLE_SCHEM equals the login user, ignoring case, are kept. Names are
			// upper-cased so that the indexOf check below matches.
			primaryRs = dbmd.getPrimaryKeys(
					dbc.getConnection().getCatalog(), null, tableName);
			while (primaryRs.next()) {
				Map<String,String> m=dbc.resultSet2Map2(primaryRs);
				if ((DBType.oracle == dbc.getDBType() && dbmd
						.getUserName().equalsIgnoreCase(m.get("TABLE_SCHEM")))
						|| (DBType.oracle != dbc.getDBType())) {
					primaryList.add(m.get("COLUMN_NAME").toUpperCase());
				}
			}
			Map<String,String> comments=new HashMap<String,String>();
			// On Oracle, column comments are loaded up front from all_col_comments into a map
			// keyed by column name.
			if(dbc.getDBType()==DBType.oracle){
				List<Map<String,String>> lst=dbc.queryBySql(new StringBuilder("select column_name,comments")
					.append(" from all_col_comments")
					.append(" where table_name='").append(tableName.toUpperCase().replace("'", "''")).append("'")
					.append(" and owner='").append(dbmd.getUserName().toUpperCase()).append("' ")
					.toString()
				);
				for(Map<String,String> commentRow:lst){
					comments.put(commentRow.get("COLUMN_NAME"), commentRow.get("COMMENTS"));
				}
			}
			rs = dbmd.getColumns(dbc.getConnection().getCatalog(),null, tableName, "%");
			while (rs.next()) {
				Map<String,String> m=dbc.resultSet2Map2(rs);
				if((DBType.oracle==dbc.getDBType() && dbmd.getUserName().equalsIgnoreCase(m.get("TABLE_SCHEM"))) || DBType.oracle!=dbc.getDBType()){
					DataDictionaryField ddf=new DataDictionaryField();
					String COLUMN_NAME=m.get("COLUMN_NAME").toUpperCase();
					ddf.setId(COLUMN_NAME);
					ddf.setPrimary(primaryList.indexOf(COLUMN_NAME)>=0);
					String type=m.get("TYPE_NAME").toUpperCase();
					ddf.setDbTypeName(type);
					// Types are matched by prefix: NUMBER or INTEGER become number, DATE or
					// TIMESTAMP become datetime, and VARCHAR2 falls through to string. BIGINT
					// needs its own test because it does not start with INT.
					if(type.startsWith("DEC") || type.startsWith("NUM") || type.startsWith("INT") || type.startsWith("LONG") || type.startsWith("BIGINT")){
						ddf.setType(ColumnType.number);
					}else if(type.startsWith("DATE") || type.startsWith("TIME")){
						ddf.setType(ColumnType.datetime);
					}else{
						ddf.setType(ColumnType.string);
					}
					ddf.setLength(StringUtil.parseInt(m.get("COLUMN_SIZE"),1));
					ddf.setPrecision(StringUtil.parseInt(m.get("DECIMAL_DIGITS"),0));
					ddf.setDefaultValue(StringUtil.null2blank(m.get("COLUMN_DEF")));
					// JDBC reports NULLABLE as 0 for no nulls, 1 for nullable and 2 for unknown,
					// so unknown counts as nullable here.
					ddf.setNullable(StringUtil.parseInt(m.get("NULLABLE"),0)!=0);
					if(dbc.getDBType()==DBType.oracle){
						ddf.setComment(comments.get(COLUMN_NAME));
					}else{
						ddf.setComment(m.get("REMARKS"));
					}
					ddf.setConvertSql("");
					ddf.setSequence("");
					ddf.setUsing(true);
					// The title falls back to the column id when there is no comment.
					ddf.setTitle(StringUtil.isEmpty(ddf.getComment())?ddf.getId():ddf.getComment());
					tableItems.add(ddf);
				}
			}
			
		} finally {
			// Close errors are swallowed so they cannot hide an exception thrown by the body.
			if (null != primaryRs) {
				try {
					primaryRs.close();
				} catch (Exception e) {
				}
			}
			if (null != rs) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
		}		
		return tableItems;
	}
	
}
