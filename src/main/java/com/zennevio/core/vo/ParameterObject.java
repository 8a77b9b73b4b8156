/*
 * Normalizes a raw request parameter map into an internal HashMap. It moves two import keys into
 * their own fields and unwraps single-element String arrays into plain strings. Later reads use
 * either the single-value or the multi-value getters, which convert between the two shapes when
 * asked. The setters write straight into that same map, and the web-service getters are lookups on
 * it with fixed keys. The user and the thread object are separate fields that callers set and read
 * alongside the parameters.
 */
package com.zennevio.core.vo;

import com.zennevio.core.components.User;
import com.zennevio.core.util.MapUtil;
import com.zennevio.core.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 功能：使一般意义上的Strutus Action Form变得简单易用。
 *       请求在经过DispatchAction/BaseDispatchAction后，
 *       获得一个具有统一风格的封装对象，以确保请求参数的唯一性，
 *       消除了request的引用。 
 */
public class ParameterObject implements Serializable {

	private static final long serialVersionUID = -6840231387739688667L;

	/**
	 * Values are String, String[] or whatever the caller's map held; the constructor always
	 * replaces the initial null with a new map.
	 */
	private Map parameters = null;

	private User user = null;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	private ThreadObject threadObject = null;

	public ThreadObject getThreadObject() {
		return threadObject;
	}

	public void setThreadObject(ThreadObject threadObject) {
		this.threadObject = threadObject;
	}

	/**
	 * 根据请求参数生成ParameterObject
	 * 
	 * @param params
	 */
	public ParameterObject(Map params) {
		parameters = new HashMap();

		if (params != null) {
			// 尝试去除指定参数
			if (params.containsKey("__import_data_id")) {
				// Each import key is read and then removed from the caller's own map before the
				// copy, so it never reaches parameters and the caller's map loses it too.
				importDataId = StringUtil.obj2String(params.get("__import_data_id"));
				params.remove("__import_data_id");
			}
			if (params.containsKey("__import_table_name")) {
				importTableName = StringUtil.obj2String(params.get("__import_table_name"));
				params.remove("__import_table_name");
			}

			Iterator iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				Object val = params.get(key);
				// A one-element array such as {"7"} is stored as "7"; empty or longer arrays and
				// non-array values are stored unchanged.
				if (val instanceof String[] && ((String[]) val).length == 1) {
					// 如果只有1个值的String[]，就默认为String，方面使用
					parameters.put(key, ((String[]) val)[0]);
				} else {
					parameters.put(key, val);
				}
			}
		}
	}

	/**
	 * 设置参数值。
	 * 
	 * @param key
	 * @param value
	 */
	public void setParameterValue(String key, String value) {
		parameters.put(key, value);
	}

	/**
	 * 设置参数值。
	 * 
	 * @param key
	 * @param values
	 */
	public void setParameterValues(String key, String[] values) {
		parameters.put(key, values);
	}

	/**
	 * 获取参数值
	 * 
	 * @param key
	 * @return
	 */
	public String getParameterValue(String key) {
		return MapUtil.getString(parameters, key);
	}

	/**
	 * 获取参数值
	 * 
	 * @param key
	 * @return
	 */
	public String[] getParameterValues(String key) {
		if (parameters != null) {
			Object values = parameters.get(key);
			if (values != null) {
				// The stored array itself is returned, so writing into it changes the parameter.
				if (values instanceof String[]) {
					// 如果是String[]，直接返回
					return (String[]) values;
				} else {
					// 否则，生成String[]
					if (!StringUtil.isEmpty(values.toString())) {
						return new String[] { values.toString() };
					} else {
						return new String[] { "" };
					}
				}
			}
		}
		// Reached only when the key is absent or mapped to null.
		return null;
	}

	/**
	 * 获取全部参数Map
	 * 
	 * @return
	 */
	public Map<?, ?> getParameters() {
		// This is the live internal map, so changes made through it skip the setters and are seen
		// by every getter.
		return parameters;
	}

	/**
	 * 获取全部参数Map< String, String >
	 * 
	 * @return
	 */
	public Map<String, String> getMap() {
		// A new map is built on each call, with one entry per key and each value read back through
		// getParameterValue.
		Map<String, String> map = new HashMap<String, String>();
		Iterator iterator = parameters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			map.put(key, getParameterValue(key));
		}
		return map;
	}

	/*********************************************************************************************
	 * 
	 * 以下为私有参数区域
	 * 
	 *********************************************************************************************/

	/**
	 * 导入数据主键
	 */
	private String importDataId = null;
	/**
	 * 导入数据所属表名
	 */
	private String importTableName = null;

	public String getImportDataId() {
		return importDataId;
	}

	public String getImportTableName() {
		return importTableName;
	}

	/*********************************************************************************************
	 * 
	 * 以下为webservice参数区域
	 * 
	 *********************************************************************************************/

	public static final String KEY_WebServiceParameterStringData = "WebServiceParameterStringData";

	public static final String KEY_WebServiceParameterifCode = "WebServiceParameterifCode";

	public static final String KEY_WebServiceParameterifEvent = "WebServiceParameterifEvent";

	/*********************************************************************************************
	 * 
	 * 以下为标准web service日志输出区域
	 * 
	 *********************************************************************************************/

	/**
	 * webservice调用日志编号的参数键
	 */
	public static final String KEY_WS_LOG_ID = "WS_LOG_ID";

	/**
	 * Reads the payload entry stored under its fixed key constant.
	 */
	public String getWebServiceParameter() {
		return MapUtil.getString(parameters, KEY_WebServiceParameterStringData);
	}

	public String getWebServiceIfCode() {
		return MapUtil.getString(parameters, KEY_WebServiceParameterifCode);
	}

	public String getWebServiceIfEvent() {
		return MapUtil.getString(parameters, KEY_WebServiceParameterifEvent);
	}

}
