/*
 * Reads table and column metadata through DBUtil from a T_META table created once before all
 * tests. The table's comments, default, key and column types are chosen so that each
 * DataDictionaryField property has a value to check.
 */
package com.zennevio.core.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennevio.core.TestDB;
import com.zennevio.core.config.dd.ColumnType;
import com.zennevio.core.config.dd.DataDictionaryField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DBUtilTest {

	@BeforeAll
	public static void setUp() throws Exception {
		TestDB.registerCore();
		DBConnection dbc = DataSource.getDBConnection("core");
		try {
			dbc.updateBySql("drop table if exists T_META");
			// The comments supply the titles checked below; PRICE and CREATED have none.
			dbc.updateBySql("create table T_META (ID bigint not null comment '编号', NAME varchar(40) default 'n' comment '名称',"
					+ " PRICE decimal(12,3), CREATED datetime, primary key (ID)) comment '元数据'");
		} finally {
			dbc.close();
		}
	}

	@Test
	public void readsTablesAndColumns() throws Exception {
		// The partial name T_MET is enough to find T_META, so table names are not matched exactly.
		List<Map<String, String>> tables = DBUtil.getTableWithComment("T_MET");
		assertEquals(1, tables.size());
		assertEquals("T_META", tables.get(0).get("TABLE_NAME"));
		assertEquals("元数据", tables.get(0).get("COMMENTS"));
		// getTableComment is expected to return T_META itself, unlike the COMMENTS value above.
		assertEquals("T_META", DBUtil.getTableComment("T_META"));

		Map<String, DataDictionaryField> cols = new HashMap<String, DataDictionaryField>();
		for (DataDictionaryField f : DBUtil.getTableColumns("T_META")) {
			cols.put(f.getId(), f);
		}
		assertEquals(4, cols.size());
		DataDictionaryField id = cols.get("ID");
		assertTrue(id.isPrimary());
		assertFalse(id.isNullable());
		// bigint maps to number, varchar to string with its length, decimal to number with its
		// scale as the precision, and datetime to datetime.
		assertEquals(ColumnType.number, id.getType());
		assertEquals("编号", id.getTitle());
		DataDictionaryField name = cols.get("NAME");
		assertFalse(name.isPrimary());
		assertEquals(ColumnType.string, name.getType());
		assertEquals(40, name.getLength());
		// contains rather than equals allows for the default coming back with quotes around it.
		assertTrue(name.getDefaultValue().contains("n"));
		assertEquals(ColumnType.number, cols.get("PRICE").getType());
		assertEquals(3, cols.get("PRICE").getPrecision());
		assertEquals(ColumnType.datetime, cols.get("CREATED").getType());
		// Without a comment, the title falls back to the column name.
		assertEquals("CREATED", cols.get("CREATED").getTitle());

		DBConnection dbc = DataSource.getDBConnection("core");
		try {
			// The overload that takes a connection returns the same four columns.
			assertEquals(4, DBUtil.getTableColumns(dbc, "T_META").size());
		} finally {
			dbc.close();
		}
	}
}
