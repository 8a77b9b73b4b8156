/*
 * Pooled connection factory built on c3p0's ComboPooledDataSource. The constructor only stores
 * key, name and route in the inherited fields. init must run before getDBConnection, because
 * dataSource stays null until then. init destroys any existing pool, applies the inherited props,
 * sets driver, URL and credentials from the jdbc.* keys, infers dbType from the driver class name
 * and calls test(). Every error is logged rather than thrown.
 */
package com.zennevio.core.util.db;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;
import com.zennevio.core.security.Log;
import com.zennevio.core.util.StringUtil;

public class C3P0Factory extends DBConnectionFactory{
	private ComboPooledDataSource dataSource=null;
	
	
	public C3P0Factory(String dsKey,String dsName,String dsRoute){
		super.dsKey=dsKey;
		super.dsName=dsName;
		super.dsRoute=dsRoute;
	}
	
	public void init(){
		try{
			if(dataSource!=null){
				try{
					DataSources.destroy(dataSource);
				}catch(Exception e){}
				dataSource=null;
			}
			dataSource=new ComboPooledDataSource();
			dataSource.setProperties(props);
			String driver=props.getProperty("jdbc.driver"),url=props.getProperty("jdbc.url"),
					userName=props.getProperty("jdbc.username"),pwd=props.getProperty("jdbc.password");
			try{
				// Loading through the context class loader checks that the driver is visible; if
				// it fails, the driver class and dbType detection are skipped but URL and
				// credentials are still applied.
				Thread.currentThread().getContextClassLoader().loadClass(driver);
				dataSource.setDriverClass(driver);
				// Case-insensitive substring test checked in the order sybase, mysql, sqlserver;
				// any other driver keeps the dbType already held.
				if(driver.toLowerCase().indexOf("sybase")>=0){
					dbType=DBType.sybase;
				}else if(driver.toLowerCase().indexOf("mysql")>=0){
					dbType=DBType.mysql;
				}else if(driver.toLowerCase().indexOf("sqlserver")>=0){
					dbType=DBType.sqlserver;
				}
			}catch(Exception e){
				Log.exception(e);
			}
			dataSource.setJdbcUrl(url);
			// An empty user or password is not set, so whatever setProperties applied from props
			// stays in effect.
			if(!StringUtil.isEmpty(userName)){
				dataSource.setUser(userName);
			}
			if(!StringUtil.isEmpty(pwd)){
				dataSource.setPassword(pwd);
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
			// Callers get null on any failure, including a pool that init never created.
			return null;
		}
	}
	
	public void resetPool(){
		try{
			dataSource.resetPoolManager(true);
		}catch(Exception e){
			Log.exception(e);
		}
	}
	
	
	public void closePool(){
		try{
			dataSource.close();
		}catch(Exception e){
			Log.exception(e);
		}
	}
	
}
