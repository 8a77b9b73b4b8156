/*
 * Builds a pooled data source from the inherited props, works out the database type from the
 * driver class name and runs a test query; later connections are borrowed from that pool until
 * closePool or resetPool. setProperties must be called before init.
 */
package com.zennevio.core.util.db;

import com.zennevio.core.security.Log;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;

public class DBCPFactory extends DBConnectionFactory{
	private javax.sql.DataSource dataSource=null;
	
	
	public DBCPFactory(String dsKey,String dsName,String dsRoute){
		super.dsKey=dsKey;
		super.dsName=dsName;
		super.dsRoute=dsRoute;
	}
	
	public void init(){
		try{
			dataSource=BasicDataSourceFactory.createDataSource(props);	
			String driver=props.getProperty("driverClassName","").toLowerCase();
			// This is a substring match on the lowercased driver name, so a driver matching none
			// of the three, such as an Oracle driver, keeps the inherited default oracle.
			if(driver.indexOf("sybase")>=0){
				dbType=DBType.sybase;
			}else if(driver.indexOf("mysql")>=0){
				dbType=DBType.mysql;
			}else if(driver.indexOf("sqlserver")>=0){
				dbType=DBType.sqlserver;
			}
			test();
		}catch(Exception e){
			Log.exception(e);
		}
	}
	

	public DBConnection getDBConnection(){
		try{
			return new DBConnection(dataSource.getConnection(),dbType,dsName);
		}catch(Exception e){
			Log.exception(e);
			return null;
		}
	}
	
	public void resetPool(){
		closePool();
		init();
	}
	
	
	public void closePool(){
		try{
			((BasicDataSource)dataSource).close();
		}catch(Exception e){
			Log.exception(e);
		}
	}
	
}
