/*
 * Static registry of connection factories, kept in three matching indexes: by data-source name
 * then route expression, by key, and as a list in registration order. addDBConnectionFactory
 * registers a factory and closes any factory it replaces in the same name and route slot.
 * getDBConnection picks a factory by evaluating route expressions, runs the optional DBMethodInf
 * hook and records the connection by UID until removeUsingDBConnection. closeAll closes every pool
 * and empties the three indexes. Only usingDBConnection is accessed under a lock.
 */
package com.zennevio.core.util.db;

import com.zennevio.core.ResourcePool;
import com.zennevio.core.components.User;
import com.zennevio.core.security.Log;
import com.zennevio.core.util.EvalUtil;
import com.zennevio.core.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 预定义一组数据源
 * 每个数据源名称下可按路由条件配置多个连接工厂，未指定路由时视为缺省路由"true"
 * 另外，可以按数据源key直接获取对应的连接
 */
public class DataSource {
	/**
	 * 核心数据源的名称
	 */
	public static final String CORE_DATASOURCE="core";
	/**
	 * 是否在core数据源获取序列值，否则采用当前数据连接获取
	 */
	private static boolean seqUseCoreDS=false;
	/**
	 * 缺省数据库类型
	 */
	public final static DBType DEFAULT_DB_TYPE = DBType.oracle;
	/**
	 * 数据源名称 -> 路由条件 -> 连接工厂
	 */
	private static Map<String,Map<String,DBConnectionFactory>> dsMap=new HashMap<String,Map<String,DBConnectionFactory>>();
	/**
	 * Two factories with the same key under different routes leave only the later one here, while
	 * both stay in dsList and dsMap.
	 */
	private static Map<String,DBConnectionFactory> dsKeyMap=new HashMap<String, DBConnectionFactory>();
	private static List<DBConnectionFactory> dsList=new ArrayList<DBConnectionFactory>();
	
	/**
	 * getUsingDBConnection hands out this live map itself, and puts and removes here hold its
	 * monitor.
	 */
	protected static Map<String,DBConnection> usingDBConnection=new HashMap<String,DBConnection>();
	
	/**
	 * 数据库连接方法接口
	 */
	private static DBMethodInf dbm=null;
	public static DBMethodInf getDBM(){
		return dbm;
	}
	public static void setDBM(DBMethodInf dbm){
		DataSource.dbm=dbm;
	}
	
	


	public static boolean isSeqUseCoreDS() {
		return seqUseCoreDS;
	}

	public static void setSeqUseCoreDS(boolean seqUseCoreDS){
		DataSource.seqUseCoreDS=seqUseCoreDS;
	}

	public static int getDataSourceCount(){
		return dsList.size();
	}
	
	public static DBConnectionFactory getDataSourceByIndex(int index){
		// Indexes follow registration order; a replaced factory is removed and its replacement
		// appended at the end.
		return dsList.get(index);
	}
	
	public static  void addDBConnectionFactory(DBConnectionFactory f){
		Map<String,DBConnectionFactory> routeMap=dsMap.get(f.getDSName());
		if(routeMap==null){
			routeMap=new HashMap<String, DBConnectionFactory>();
			dsMap.put(f.getDSName(), routeMap);
		}
		String route=f.getDSRoute();
		// Null and empty routes share the "true" default slot, so registering both for one name
		// replaces the first.
		if(StringUtil.isEmpty(route)){
			route="true";
		}
		DBConnectionFactory previous=routeMap.get(route);
		if(previous!=null){
			try{
				previous.closePool();
			}catch(Exception e){
				Log.exception(e);
			}
			dsList.remove(previous);
			// The two-argument remove drops the key only while it still maps to the replaced
			// factory, so a newer factory sharing that key is not lost.
			dsKeyMap.remove(previous.getDSKey(), previous);
		}
		routeMap.put(route, f);
		dsList.add(f);
		dsKeyMap.put(f.getDSKey(), f);
	}
	
	/**
	 * 获取缺省路由数据库连接
	 * @param name 数据源名称
	 * @return
	 */	
	public static DBConnection getDBConnection(String name){
		// Routes are evaluated with null params and the current user from ResourcePool.
		return getDBConnection(name,null,ResourcePool.getCurrentUser());
	}
	
	/**
	 * 获取指定key的数据库连接
	 * @param key 数据源key
	 * @return
	 */
	public static DBConnection getDBConnectionByKey(String key){
		if(!dsKeyMap.containsKey(key)){
			Log.exception("没有数据源，key："+key);
			return null;
		}
		// Connections obtained by key skip the DBMethodInf hook and are not recorded in
		// usingDBConnection.
		return dsKeyMap.get(key).getDBConnection();
	}
	
	/**
	 * 获取数据库连接
	 * @param name 数据源的名称
	 * @param params 传入参数
	 * @param u 当前用户
	 * @return
	 */
	public static DBConnection getDBConnection(String name, Object params, User u){
		Map<String,DBConnectionFactory> routeMap=dsMap.get(name);
		if(routeMap==null){
			Log.exception("没有数据源："+name);
			return null;
		}
		DBConnectionFactory f=null,defaultFactory=null;
		for(Iterator<Map.Entry<String,DBConnectionFactory>> it=routeMap.entrySet().iterator();it.hasNext();){
			Map.Entry<String,DBConnectionFactory> en=it.next();
			String route=en.getKey();
			try{
				// Any route equal to "true" ignoring case counts as default; with several such
				// entries, the last one iterated wins.
				if(StringUtil.isEmpty(route) || "true".equalsIgnoreCase(route)){
					defaultFactory=en.getValue();
				}else if(EvalUtil.eval(route, params,u)){
					f=en.getValue();
					break;
				}
			}catch(Exception e){
				Log.exception("计算路由条件["+route+"]异常："+e.getMessage());
			}
		}
		if(f==null){
			f=defaultFactory;
		}
		if(f==null){
			Log.exception("没有符合路由条件的数据源："+name);
			return null;
		}
		// A null connection from the factory gets no hook call, is not tracked, and is returned as
		// null.
		DBConnection dbc=f.getDBConnection();
		if(dbc!=null){
			if(dbm!=null){
				dbm.onNewDBConnection(dbc);
			}
			synchronized(usingDBConnection){
				usingDBConnection.put(dbc.getUID(), dbc);
			}
		}
		return dbc;
	}
	
	
	
	
	public static Map<String,DBConnection> getUsingDBConnection(){
		return usingDBConnection;
	}
	
	
	/**
	 * 从正在使用的数据库连接映射中剔除指定连接
	 * @param dbc
	 */
	public static void removeUsingDBConnection(DBConnection dbc){
		synchronized(usingDBConnection){
			usingDBConnection.remove(dbc.getUID());
		}
	}
	
	/**
	 * 关闭所有数据源的连接池
	 */
	public static void closeAll(){
		// Connections already handed out stay in usingDBConnection; only pools and registries are
		// cleared.
		for(DBConnectionFactory f:dsList){
			try{
				f.closePool();
			}catch(Exception e){
				Log.exception(e);
			}
		}
		dsList.clear();
		dsMap.clear();
		dsKeyMap.clear();		
	}
}
