/*
 * Checks DataSource routing across Direct, C3P0 and DBCP connection factories, each registered
 * with a key, a data source name and an optional condition. All of them point at the same test
 * database. A different wait_timeout session variable in each URL lets route tell which factory
 * served a connection. closeAll in tearDown removes every factory.
 */
package com.zennevio.core.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennevio.core.TestDB;

import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

public class DataSourceTest {

	@AfterAll
	public static void tearDown() {
		DataSource.closeAll();
	}

	/**
	 * DBCPFactory reads DBCP's own property names, while the others use jdbc.-prefixed names. The
	 * URL is then replaced with the test URL plus the suffix before init and registration.
	 */
	private static DBConnectionFactory init(DBConnectionFactory f, String urlSuffix) {
		f.setProperties(f instanceof DBCPFactory ? TestDB.props("driverClassName", "url", "username", "password")
				: TestDB.props("jdbc.driver", "jdbc.url", "jdbc.username", "jdbc.password"));
		f.getProperties().setProperty(f instanceof DBCPFactory ? "url" : "jdbc.url", TestDB.URL + urlSuffix);
		f.init();
		DataSource.addDBConnectionFactory(f);
		return f;
	}

	/**
	 * 从所选路由的连接上读出会话变量wait_timeout，以区分路由
	 */
	private static String route(String name, Object params) throws Exception {
		// params are what the factories' conditions are evaluated against.
		DBConnection dbc = DataSource.getDBConnection(name, params, null);
		try {
			assertEquals(DBType.mysql, dbc.getDBType());
			return dbc.getDSName() + ":" + dbc.selectDataBySql("select @@wait_timeout");
		} finally {
			dbc.close();
		}
	}

	@Test
	public void threeFactoriesServeMariaDBAndRoutesChooseByCondition() throws Exception {
		// Two factories share the name people and split on age: {n:age}<=20 goes to k1 and >20 to
		// k2. k3 has no condition.
		init(new DirectFactory("k1", "people", "{n:age}<=20"), "&sessionVariables=wait_timeout=111");
		init(new C3P0Factory("k2", "people", "{n:age}>20"), "&sessionVariables=wait_timeout=222");
		init(new DBCPFactory("k3", "pool", ""), "&sessionVariables=wait_timeout=333");
		for (int i = 0; i < DataSource.getDataSourceCount(); i++) {
			assertEquals(DBType.mysql, DataSource.getDataSourceByIndex(i).getDBType());
		}

		assertEquals("people:111", route("people", Collections.singletonMap("age", "3")));
		assertEquals("people:222", route("people", Collections.singletonMap("age", "30")));
		assertEquals("pool:333", route("pool", null));
		// 没有数据源、没有成立的路由
		assertNull(DataSource.getDBConnection("nothing"));
		// age "x" satisfies neither numeric condition, and people has no unconditioned factory, so
		// null is returned.
		assertNull(DataSource.getDBConnection("people", Collections.singletonMap("age", "x"), null));
		// 条件路由成立时先于缺省路由
		init(new DirectFactory("k4", "stock", ""), "&sessionVariables=wait_timeout=444");
		// k5 wins for qty 800 although it was registered after k4, and qty 100 fails its
		// condition, falling back to k4.
		init(new DirectFactory("k5", "stock", "{n:qty}>=500"), "&sessionVariables=wait_timeout=555");
		assertEquals("stock:555", route("stock", Collections.singletonMap("qty", "800")));
		assertEquals("stock:444", route("stock", Collections.singletonMap("qty", "100")));

		// Lookup by key skips conditions; k2 shows wait_timeout 222.
		DBConnection byKey = DataSource.getDBConnectionByKey("k2");
		assertEquals("222", byKey.selectDataBySql("select @@wait_timeout"));
		byKey.close();
		assertNull(DataSource.getDBConnectionByKey("none"));
	}

	@Test
	public void openConnectionsAreTrackedUntilClosed() throws Exception {
		TestDB.registerCore();
		DBConnection dbc = DataSource.getDBConnection("core");
		// Each open connection is listed under its UID until close removes it.
		assertTrue(DataSource.getUsingDBConnection().containsKey(dbc.getUID()));
		dbc.close();
		assertFalse(DataSource.getUsingDBConnection().containsKey(dbc.getUID()));
	}

	@Test
	public void dbcpPoolClosesAndResets() throws Exception {
		DBConnectionFactory dbcp = init(new DBCPFactory("k6", "pool2", ""), "");
		// After closePool, getDBConnection returns null until resetPool.
		dbcp.closePool();
		assertNull(dbcp.getDBConnection());
		dbcp.resetPool();
		DBConnection dbc = dbcp.getDBConnection();
		assertNotNull(dbc);
		dbc.close();

		// closeAll also closes this pool and removes every data source, so none is left, even by
		// name.
		DataSource.closeAll();
		assertNull(dbcp.getDBConnection());
		assertNull(DataSource.getDBConnection("pool2"));
		assertEquals(0, DataSource.getDataSourceCount());
	}
}
