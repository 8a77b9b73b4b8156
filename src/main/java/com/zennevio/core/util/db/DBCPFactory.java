package com.zennevio.core.util.db;

import com.zennevio.core.security.Log;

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
		//TODO dbcp force reset pool
	}
	
	
	public void closePool(){
		//TODO dbcp force close pool
	}
	
}
