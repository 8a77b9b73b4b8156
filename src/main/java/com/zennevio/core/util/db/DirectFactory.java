/*
 * Opens a new physical JDBC connection through DriverManager on every getDBConnection call, using
 * the jdbc.driver, jdbc.url, jdbc.username and jdbc.password properties read in init. There is no
 * pool, so resetPool and closePool stay the inherited no-ops.
 */
package com.zennevio.core.util.db;

import com.zennevio.core.security.Log;

import java.sql.Connection;
import java.sql.DriverManager;

public class DirectFactory extends DBConnectionFactory{
	private String userName="",url="",driver="",pwd="";
	
	public DirectFactory(String dsKey,String dsName,String dsRoute){
		super.dsKey=dsKey;
		super.dsName=dsName;
		super.dsRoute=dsRoute;
	}
	
	public void init(){
		driver=props.getProperty("jdbc.driver");
		url=props.getProperty("jdbc.url");
		userName=props.getProperty("jdbc.username");
		pwd=props.getProperty("jdbc.password");
		try{
			// Loading the driver class lets DriverManager find it; a failure here or in test is
			// only logged.
			Class.forName(driver); 
			if(driver.toLowerCase().indexOf("sybase")>=0){
				dbType=DBType.sybase;
			}else if(driver.toLowerCase().indexOf("mysql")>=0){
				dbType=DBType.mysql;
			}else if(driver.toLowerCase().indexOf("sqlserver")>=0){
				dbType=DBType.sqlserver;
			}		
			test();
		}catch(Exception e){
			Log.exception(e);
		}
	}
	
	
	public DBConnection getDBConnection(){
		try{
			Connection con=DriverManager.getConnection(url,userName,pwd);
			return new DBConnection(con,dbType,dsName);
		}catch(Exception e){
			Log.exception(e);
			return null;
		}
	}
	

}
