package com.zennevio.core.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zennevio.core.TestDB;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DBConnectionTest {

	@BeforeAll
	public static void setUp() {
		TestDB.registerCore();
	}

	@Test
	public void queriesWithNamedParameters() throws Exception {
		DBConnection dbc = DataSource.getDBConnection("core");
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("A", "x'y");
			param.put("B", "41");
			Map<String, String> row = dbc.selectBySql("select {A} S, {n:B}+1 N", param);
			assertEquals("x'y", row.get("S"));
			assertEquals("42", row.get("N"));
			assertEquals(DBType.mysql, dbc.getDBType());
		} finally {
			dbc.close();
		}
	}
}
