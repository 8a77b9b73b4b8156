/*
 * Registers one shared core data source for tests, built from the JDBC property keys that callers
 * name when they call props. registerCore is synchronized and scans the registered factories for
 * the one it made, so repeated calls from several test classes add it only once.
 */
package com.zennevio.core;

import com.zennevio.core.util.db.DataSource;
import com.zennevio.core.util.db.DirectFactory;

import java.util.Properties;

/**
 * 测试用：README 测试命令准备的 MariaDB 上的 core 数据源
 */
public class TestDB {

	public static final String DRIVER = "com.mysql.cj.jdbc.Driver";
	public static final String URL = "jdbc:mysql://127.0.0.1:3306/zennevio?useInformationSchema=true";

	private static DirectFactory core = null;

	public static Properties props(String driverKey, String urlKey, String userKey, String pwdKey) {
		Properties props = new Properties();
		props.setProperty(driverKey, DRIVER);
		props.setProperty(urlKey, URL);
		props.setProperty(userKey, "zennevio");
		props.setProperty(pwdKey, "zennevio");
		return props;
	}

	/**
	 * 注册 core 数据源（已注册时不再注册）
	 */
	public static synchronized void registerCore() {
		// The comparison is by identity, so a core data source registered by other code does not
		// count as already present.
		for (int i = 0; i < DataSource.getDataSourceCount(); i++) {
			if (DataSource.getDataSourceByIndex(i) == core) {
				return;
			}
		}
		core = new DirectFactory("core", DataSource.CORE_DATASOURCE, "");
		core.setProperties(props("jdbc.driver", "jdbc.url", "jdbc.username", "jdbc.password"));
		core.init();
		DataSource.addDBConnectionFactory(core);
	}
}
