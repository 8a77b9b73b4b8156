/*
 * Checks DataDictionaryObject against a table definition in XML: field sorting, a round trip
 * through toElement and fromElement, deep cloning, and the standard SQL document it generates. One
 * test runs the generated insert, select and update statements on a real table. The others inspect
 * the statement text, including the database-specific query variants and the fallback to a
 * physical delete.
 */
package com.zennevio.core.config.dd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennevio.core.TestDB;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.util.db.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

public class DataDictionaryObjectTest {

	/**
	 * ID and VER together form the primary key, NAME has no type and so takes the default string
	 * type, and OLD is marked not in use; the tests below rely on all three.
	 */
	private static final String XML = "<table id='T_DDO' name='测试' seqField='VER'><comment>说明</comment><fields>"
			+ "<field id='ID' type='number' primary='true' title='编号'/>"
			+ "<field id='VER' type='number' primary='true'/>"
			+ "<field id='NAME' queryType='like' length='40'><comment>名称</comment></field>"
			+ "<field id='AMOUNT' type='number' queryType='between' precision='2'/>"
			+ "<field id='BIRTH' type='datetime' queryType='between'/>"
			+ "<field id='TAGS' queryType='in'/>"
			+ "<field id='STATE' type='number'/>"
			+ "<field id='OLD' using='false'/>"
			+ "</fields></table>";

	private static DataDictionaryObject load(String xml) throws Exception {
		DataDictionaryObject ddo = new DataDictionaryObject();
		ddo.fromElement(DocumentHelper.parseText(xml).getRootElement());
		return ddo;
	}

	private static String sql(Document doc, String id) {
		return doc.selectSingleNode("/sqls/sql[@id='" + id + "']").getStringValue();
	}

	private static List<String> ids(List<DataDictionaryField> fields) {
		List<String> res = new ArrayList<String>();
		for (DataDictionaryField f : fields) {
			res.add(f.getId());
		}
		return res;
	}

	@Test
	public void roundTripsCloneAndSort() throws Exception {
		DataDictionaryObject ddo = load(XML);
		List<String> sorted = ids(ddo.sortFields());
		// The two primary key fields come first in any order, and the rest follow alphabetically,
		// except OLD, the one unused field, which is placed last.
		assertEquals(new HashSet<String>(Arrays.asList("ID", "VER")), new HashSet<String>(sorted.subList(0, 2)));
		assertEquals(Arrays.asList("AMOUNT", "BIRTH", "NAME", "STATE", "TAGS", "OLD"), sorted.subList(2, 8));

		Element ele = DocumentHelper.createElement("table");
		ddo.toElement(ele);
		DataDictionaryObject back = load(ele.asXML());
		assertEquals("测试", back.getName());
		assertEquals("说明", back.getComment());
		assertEquals("VER", back.getSeqField());
		DataDictionaryField name = back.getFields().get("NAME");
		assertEquals(ColumnQueryType.like, name.getQueryType());
		// NAME had no type attribute, so string is the type it reads back with.
		assertEquals(ColumnType.string, name.getType());
		assertEquals(40, name.getLength());
		assertEquals("名称", name.getComment());
		assertEquals(2, back.getFields().get("AMOUNT").getPrecision());
		assertEquals("编号", back.getFields().get("ID").getTitle());
		assertTrue(back.getFields().get("ID").isPrimary());
		assertEquals(false, back.getFields().get("OLD").isUsing());

		// The clone keeps the same field ids but holds new field objects.
		DataDictionaryObject copy = ddo.clone();
		assertEquals(ddo.getFields().keySet(), copy.getFields().keySet());
		assertNotSame(ddo.getFields().get("ID"), copy.getFields().get("ID"));
		assertEquals(ColumnType.datetime, copy.getFields().get("BIRTH").getType());
	}

	@Test
	public void standardSqlsRunOnARealTable() throws Exception {
		TestDB.registerCore();
		Document doc = load(XML).getStandardSqls();
		DBConnection dbc = DataSource.getDBConnection("core");
		try {
			dbc.updateBySql("drop table if exists T_DDO");
			dbc.updateBySql("create table T_DDO (ID int, VER int, NAME varchar(40), AMOUNT decimal(10,2), BIRTH date, TAGS varchar(20), STATE int, OLD varchar(10))");
			Map<String, String> p = new HashMap<String, String>();
			p.put("ID", "1");
			p.put("VER", "1");
			p.put("NAME", "Alice");
			p.put("AMOUNT", "3.5");
			p.put("BIRTH", "2000-01-02");
			p.put("STATE", "1");
			// The generated statements take named parameters from the map, so one map serves
			// insert, select and update as its values change.
			assertEquals(1, dbc.updateBySql(sql(doc, "T_DDO.insert"), p));
			assertEquals("Alice", dbc.selectBySql(sql(doc, "T_DDO.select"), p).get("NAME"));
			p.put("NAME", "Bob");
			assertEquals(1, dbc.updateBySql(sql(doc, "T_DDO.updateAll"), p));
			p.put("VER", "2");
			// With VER changed to 2 no row matches, which shows update keys on both primary
			// fields, not only ID.
			assertEquals(0, dbc.updateBySql(sql(doc, "T_DDO.updateAll"), p));
			assertEquals("Bob", dbc.selectDataBySql("select NAME from T_DDO where ID=1"));
			p.put("STATE", "0");
			p.put("VER", "1");
			// Setting STATE to 0 through updateAll makes select return null, so select filters on
			// STATE.
			dbc.updateBySql(sql(doc, "T_DDO.updateAll"), p);
			assertNull(dbc.selectBySql(sql(doc, "T_DDO.select"), p));
		} finally {
			dbc.close();
		}

		// The query statement has one variant per database; a between field is split into a lower
		// bound on the field name and an upper bound on name_between, and the datetime upper bound
		// uses a strict less-than.
		String query = doc.selectSingleNode("/sqls/sql[@id='T_DDO.query']/statement[@proxy='mysql']").getStringValue();
		for (String part : new String[] { "select * from T_DDO where {dac:T_DDO}", "NAME like CONCAT('%',{NAME},'%')", "AMOUNT >= {n:AMOUNT}",
				"AMOUNT <= {n:AMOUNT_between}", "BIRTH < {dt[1]:BIRTH_between}", "TAGS in ({p:TAGS})", "ID={n:ID}", " limit {n:__rownum} " }) {
			assertTrue(query.contains(part), part);
		}
		assertTrue(doc.selectSingleNode("/sqls/sql[@id='T_DDO.query']/statement[@proxy='oracle']").getStringValue().contains("NAME like '%'||{NAME}||'%'"));
		String delete = sql(doc, "T_DDO.delete");
		// With a STATE field and no physicalDelete, delete becomes an update setting STATE to 0
		// and ends with the ID condition, while update names both key fields.
		assertTrue(delete.startsWith("update T_DDO set STATE=0") && delete.endsWith("ID={n:ID}"), delete);
		assertTrue(sql(doc, "T_DDO.update").endsWith("ID={n:ID} and VER={n:VER}"));
	}

	@Test
	public void physicalDeleteAndMissingPrimaryKey() throws Exception {
		Document doc = load("<table id='T2' physicalDelete='true'><fields><field id='ID' primary='true'/><field id='A'/></fields></table>").getStandardSqls();
		// The parameter is {ID} rather than {n:ID} because this ID has no number type.
		assertEquals("delete from T2ID={ID}", sql(doc, "T2.delete"));
		// 没有STATE字段时无法逻辑删除，物理删除
		doc = load("<table id='T5'><fields><field id='ID' primary='true'/><field id='A'/></fields></table>").getStandardSqls();
		assertEquals("delete from T5ID={ID}", sql(doc, "T5.delete"));
		doc = load("<table id='T3'><fields><field id='A'/></fields></table>").getStandardSqls();
		// A table without a primary key gets only two statements and no select; a table with no
		// fields gets none.
		assertEquals(2, doc.getRootElement().elements().size());
		assertNull(doc.selectSingleNode("/sqls/sql[@id='T3.select']"));
		assertEquals(0, load("<table id='T4'/>").getStandardSqls().getRootElement().elements().size());
	}
}
