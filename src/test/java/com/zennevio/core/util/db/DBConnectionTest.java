/*
 * Exercises DBConnection against the MySQL-type database registered as "core". It covers
 * named-parameter markers, batch updates, transactions, paging, label conversion, sequences,
 * failure reporting, temp tables and the row limit. setUp gives each test a fresh connection and a
 * newly created T_DBC table. tearDown removes the DBMethodInf hook and the thread-local state some
 * tests install, then closes the connection.
 */
package com.zennevio.core.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennevio.core.ResourcePool;
import com.zennevio.core.TestDB;
import com.zennevio.core.components.User;
import com.zennevio.core.security.BizException;
import com.zennevio.core.util.StringUtil;
import com.zennevio.core.vo.PageQueryObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DBConnectionTest {

	/**
	 * Connection for the current test, replaced in each setUp.
	 */
	private DBConnection dbc = null;

	@BeforeEach
	public void setUp() throws Exception {
		TestDB.registerCore();
		dbc = DataSource.getDBConnection("core");
		// Dropping first means each test starts from an empty table, whatever the previous one
		// left.
		dbc.updateBySql("drop table if exists T_DBC");
		dbc.updateBySql("create table T_DBC (ID int primary key, NAME varchar(50), AMOUNT decimal(10,2), BIRTH date, UPDATED datetime)");
	}

	@AfterEach
	public void tearDown() {
		// Clears the hook that loginSysAndSysdateValues installs, so other tests resolve markers
		// and temp table names without it.
		DataSource.setDBM(null);
		ResourcePool.removeAllThreadLocal();
		dbc.close();
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Inserts IDs from..to inclusive, each named N plus its ID.
	 */
	private void insert(int from, int to) throws SQLException {
		List<Map> rows = new ArrayList<Map>();
		for (int i = from; i <= to; i++) {
			rows.add(row("ID", "" + i, "NAME", "N" + i));
		}
		// The statement template is applied once per map. {n:ID} goes in as a number, {NAME} as a
		// quoted string.
		dbc.batchUpdateBySql("insert into T_DBC (ID,NAME) values ({n:ID},{NAME})", rows);
	}

	@Test
	public void queriesWithNamedParameters() throws Exception {
		Map<String, String> param = row("A", "x'y", "B", "41");
		// The quote in x'y survives the round trip, and {n:B}+1 giving 42 shows that B was
		// inserted as a number.
		Map<String, String> row = dbc.selectBySql("select {A} S, {n:B}+1 N", param);
		assertEquals("x'y", row.get("S"));
		assertEquals("42", row.get("N"));
		assertEquals(DBType.mysql, dbc.getDBType());
	}

	@Test
	public void templateMarkersBindTheirValues() throws Exception {
		Map<String, String> p = row("ID", "1", "NAME", "Alice", "AMOUNT", "12.5", "BIRTH", "2000-02-28", "UPDATED", "2024-05-06 07:08:09");
		assertEquals(1, dbc.updateBySql("insert into T_DBC values ({n:ID},{NAME},{n:AMOUNT},{dt:BIRTH},{dt:UPDATED})", p));
		// getLastSQL shows the statement with values inlined. Each {dt:} becomes STR_TO_DATE,
		// using a date-only or a date-time pattern to match its value.
		assertEquals("insert into T_DBC values (1,'Alice',12.5,STR_TO_DATE('2000-02-28','%Y-%m-%d'),STR_TO_DATE('2024-05-06 07:08:09','%Y-%m-%d %H:%i:%S'))", dbc.getLastSQL());
		Map<String, String> r = dbc.selectBySql("select * from T_DBC where ID={n:ID}", "1");
		assertEquals("Alice", r.get("NAME"));
		// decimal(10,2) is read back as text with its full scale, so 12.5 reads 12.50.
		assertEquals("12.50", r.get("AMOUNT"));
		assertEquals("2000-02-28", r.get("BIRTH"));
		assertEquals("2024-05-06 07:08:09", r.get("UPDATED"));

		// {dt[N]:} 加N天；sql内的日期、%like%、数值、字符串
		assertEquals("2000-03-01", dbc.selectDataBySql("select {dt[2]:BIRTH}", p).substring(0, 10));
		// The markers here carry literals rather than keys. The %like% form wraps lic in wildcards
		// so it matches inside Alice, while n and s bind 1 as a number and Alice as a string.
		assertEquals("1", dbc.selectDataBySql("select ID from T_DBC where BIRTH={dt:'2000-02-28'} and NAME like {sql[3#%like%]:lic} and ID={sql[1#n]:1} and NAME={sql[5#s]:Alice}"));
		// {p:} 原样替换；{sql[isnull]}
		assertEquals("Alice", dbc.selectDataBySql("select NAME from {p:T} where ID in ({p:IDS}) and UPDATED{sql[isnotnull]} and AMOUNT{sql[isnull]} is false", row("T", "T_DBC", "IDS", "0,1")));
		// ? 与 List 参数
		assertEquals("23", dbc.selectDataBySql("select concat(?,?)", Arrays.asList("2", "3")));
		// A single String argument binds the one ?.
		assertEquals(Arrays.asList("1"), dbc.queryDataBySql("select ID from T_DBC where NAME=?", "Alice"));
		// 空参数为 null
		assertNull(dbc.selectDataBySql("select {n:MISSING}", p));
	}

	@Test
	public void loginSysAndSysdateValues() throws Exception {
		Map<String, String> info = row("USER_ID", "7", "LOGIN_ID", "alice");
		ResourcePool.setCurrentUser(new User(info));
		// The hook supplies the {dac:} filter text, {sys.} values and the temp table prefix; here
		// dac yields ID>0 and sys.name yields sys-name.
		DataSource.setDBM(new DBMethodInf() {
			public String getSqlParamDAC(String varName) {
				return "ID>0";
			}
			public String getSqlParamSys(String varName) {
				return "sys-" + varName;
			}
			public String getTempTableNamePrefix() {
				return "TEMP_X";
			}
			public void onNewDBConnection(DBConnection dbc) {
			}
		});
		insert(1, 1);
		// {login.LOGIN_ID} reads the user set on ResourcePool for this thread.
		Map<String, String> r = dbc.selectBySql("select {login.LOGIN_ID} L, {sys.name} S, {dt:sysdate} D, count(*) C from T_DBC where {dac:T_DBC}");
		assertEquals("alice", r.get("L"));
		assertEquals("sys-name", r.get("S"));
		// Only the first ten characters of {dt:sysdate}, its date part, are compared with
		// getSysdate.
		assertEquals(StringUtil.getSysdate(), r.get("D").substring(0, 10));
		assertEquals("1", r.get("C"));
	}

	@Test
	public void batchCountAndTransactions() throws Exception {
		insert(1, 3);
		// countBySql counts the rows the select returns, and ID<=9 matches all three.
		assertEquals(3, dbc.countBySql("select * from T_DBC where ID<={n:ID}", "9"));
		assertEquals(3, dbc.queryBySql("select * from T_DBC order by ID").size());
		dbc.beginTransaction();
		dbc.updateBySql("delete from T_DBC");
		// The rolled-back delete leaves all three rows; the single-row delete and the commit that
		// follows leave two.
		dbc.rollbackTransaction();
		assertEquals(3, dbc.countBySql("select * from T_DBC"));
		dbc.updateBySql("delete from T_DBC where ID=1");
		dbc.commitTransaction();
		assertEquals(2, dbc.countBySql("select * from T_DBC"));

		// 批量返回各行影响之和；行参数里的 {dt[N]:} 也加N天
		List<Map> rows = Arrays.asList(row("ID", "2", "B", "2024-01-04"), row("ID", "3", "B", "2024-01-04"));
		// The return value is the sum over both maps, 1 + 1 = 2, and each row's B is moved two
		// days, from 2024-01-04 to 2024-01-06.
		assertEquals(2, dbc.batchUpdateBySql("update T_DBC set BIRTH={dt[2]:B} where ID={n:ID}", rows));
		assertEquals(Arrays.asList("2024-01-06", "2024-01-06"), dbc.queryDataBySql("select BIRTH from T_DBC"));
	}

	@Test
	public void pageQueryHoldsIndexInRange() throws Exception {
		insert(1, 25);
		// 25 rows at 10 per page give 3 pages, and page 3 holds IDs 21–25.
		PageQueryObject pqo = dbc.pageQueryBySql("select ID from T_DBC order by ID", 3, 10);
		assertEquals(25, pqo.getRowCount());
		assertEquals(3, pqo.getPageCount());
		assertEquals(3, pqo.getPageIndex());
		assertEquals(5, pqo.getData().size());
		assertEquals("21", pqo.getData().get(0).get("ID"));
		// ID>3 leaves 22 rows, which is 3 pages. Page 9 is out of range, so the index is held at
		// 3, which holds IDs 24 and 25.
		pqo = dbc.pageQueryBySql("select ID from T_DBC where ID>{n:ID} order by ID", 9, 10, "3");
		assertEquals(3, pqo.getPageIndex());
		assertEquals(Arrays.asList("24", "25"), Arrays.asList(pqo.getData().get(0).get("ID"), pqo.getData().get(1).get("ID")));
		// An empty result gives 0 pages.
		assertEquals(0, dbc.pageQueryBySql("select ID from T_DBC where ID<0", 1, 10).getPageCount());
		assertEquals(5, dbc.pageQueryBySql("select ID from T_DBC order by ID", 2, 5).getData().size());
		// 按非主键排序分页
		dbc.updateBySql("update T_DBC set AMOUNT=100-ID");
		assertEquals("15", dbc.pageQueryBySql("select ID from T_DBC order by AMOUNT", 2, 10).getData().get(0).get("ID"));
	}

	@Test
	public void convertListAddsLabels() throws Exception {
		insert(1, 3);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(row("F", "1"));
		list.add(row("F", "2,3"));
		list.add(row("F", "9"));
		list.add(row("F", ""));
		// Each F value is split on commas, and every code is looked up in the query's CODE column.
		// The matching NAMEs are joined with commas into F_label. An unknown or empty code gives
		// "".
		dbc.convertListBySql("F", "select ID CODE, NAME from T_DBC", list);
		assertEquals("N1", list.get(0).get("F_label"));
		assertEquals("N2,N3", list.get(1).get("F_label"));
		assertEquals("", list.get(2).get("F_label"));
		assertEquals("", list.get(3).get("F_label"));

		list.clear();
		list.add(row("F", "1", "G", "N1"));
		list.add(row("F", "1", "G", "N2"));
		// With two fields, a row must match both CODE and code2 before NAME is used. Row 2 pairs
		// F=1 with G=N2, which no result row has, so its label is empty.
		dbc.convertListBySql("F,G", "select ID CODE, NAME code2, concat('L', ID) NAME from T_DBC", list);
		assertEquals("L1", list.get(0).get("F_label"));
		assertEquals("", list.get(1).get("F_label"));
	}

	@Test
	public void sequencesReserveCounts() throws Exception {
		// Sequence names match regardless of case. Reserving 3 returns the first of the block
		// (first + 1), so the next call gets first + 4.
		long first = Long.parseLong(dbc.getSequence("seq_common_base"));
		assertEquals(first + 1, Long.parseLong(dbc.getSequence("SEQ_COMMON_BASE", 3)));
		assertEquals(first + 4, Long.parseLong(dbc.getSequence("SEQ_COMMON_BASE")));
		// A count of 0 is rejected with an SQLException.
		assertThrows(SQLException.class, () -> dbc.getSequence("SEQ_COMMON_BASE", 0));

		// 并发取号不重号
		Set<String> seqs = ConcurrentHashMap.newKeySet();
		// Four threads share the single dbc and take 25 numbers each. 100 distinct values show
		// that no number was given out twice; a failing thread would leave fewer than 100.
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 25; i++) {
					try {
						seqs.add(dbc.getSequence("SEQ_COMMON_BASE"));
					} catch (SQLException e) {
						throw new RuntimeException(e);
					}
				}
			});
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(100, seqs.size());
	}

	@Test
	public void failuresReachTheCallerAndStatementsAreClosed() throws Exception {
		insert(1, 4);
		// 读取中途出错时抛出，不返回截断的列表
		Statement st = dbc.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		// With fetch size Integer.MIN_VALUE the MySQL driver streams rows. The scalar subquery
		// returns two rows for ID 3, so the error comes mid-read, after earlier rows were already
		// read.
		st.setFetchSize(Integer.MIN_VALUE);
		ResultSet rs = st.executeQuery("select ID, if(ID=3,(select 1 union select 2),ID) X from T_DBC order by ID");
		assertThrows(SQLException.class, () -> dbc.resultSet2List(rs));
		st.close();
		// 提交失败时抛出
		DBConnection other = DataSource.getDBConnection("core");
		other.beginTransaction();
		other.updateBySql("delete from T_DBC");
		// Killing the other session from dbc makes its commit fail, so its delete never lands and
		// all four rows remain.
		dbc.updateBySql("kill " + other.selectDataBySql("select connection_id()"));
		assertThrows(SQLException.class, other::commitTransaction);
		other.close();
		assertEquals(4, dbc.countBySql("select * from T_DBC"));
		// 查询后关闭语句：服务端预编译语句数不变
		String count = "select VARIABLE_VALUE from information_schema.GLOBAL_STATUS where VARIABLE_NAME='PREPARED_STMT_COUNT'";
		// This second connection uses server-side prepared statements. A query method that left
		// its statement open would raise the global PREPARED_STMT_COUNT.
		DBConnection sp = new DBConnection(TestDB.DRIVER, TestDB.URL + "&useServerPrepStmts=true", "zennevio", "zennevio");
		// The counter is read on dbc so that reading it adds nothing to sp's statements.
		String before = dbc.selectDataBySql(count);
		sp.queryBySql("select 1");
		sp.selectBySql("select 1");
		sp.queryDataBySql("select 1");
		sp.pageQueryBySql("select 1", 1, 10);
		assertEquals(before, dbc.selectDataBySql(count));
		sp.close();
	}

	@Test
	public void tempTablesAreCreatedRefilledAndDropped() throws Exception {
		insert(1, 2);
		// Returns the name with the TEMP_ prefix, since tearDown has cleared the hook that set
		// TEMP_X. With true,false the table holds the select's rows; with false,true it is
		// emptied; repeating true,false reloads it, now with 3 rows.
		String t = dbc.createTempTable("DBC1", "as select * from T_DBC", true, false);
		assertEquals("TEMP_DBC1", t);
		assertEquals(2, dbc.countBySql("select * from " + t));
		dbc.updateBySql("insert into T_DBC (ID) values (3)");
		dbc.createTempTable("DBC1", "as select * from T_DBC", false, true);
		assertEquals(0, dbc.countBySql("select * from " + t));
		dbc.createTempTable("DBC1", "as select * from T_DBC", true, false);
		assertEquals(3, dbc.countBySql("select * from " + t));
		// A column list in place of an as-select creates an empty table with those columns.
		t = dbc.createTempTable("DBC2", "(A int, B varchar(10))", true, false);
		dbc.updateBySql("insert into " + t + " values (1,'b')");
		assertEquals("b", dbc.selectDataBySql("select B from " + t));
		dbc.dropTempTable(t);
		dbc.dropTempTable("TEMP_DBC1");
		// The backslash makes _ literal in LIKE, so only tables named TEMP_DBC… count, and both
		// drops must leave none.
		assertEquals(0, dbc.countBySql("select * from information_schema.tables where table_schema=database() and table_name like 'TEMP\\_DBC%'"));
	}

	@Test
	public void tooManyRowsThrowUnlessAllowed() throws Exception {
		// seq_1_to_10001 is a MariaDB sequence table with 10001 rows. queryBySql rejects that many
		// rows with a BizException until setExBigData(false) lifts the check.
		BizException ex = assertThrows(BizException.class, () -> dbc.queryBySql("select seq from seq_1_to_10001"));
		assertTrue(ex.getMessage().startsWith("查询结果超过了10001"));
		dbc.setExBigData(false);
		assertEquals(10001, dbc.queryBySql("select seq from seq_1_to_10001").size());
	}
}
