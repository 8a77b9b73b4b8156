/*
 * Seeds the core organisation tables once, then checks how UserComponent builds a user: its role,
 * company, department and employee rows, ancestor chains, descendant ids, and the cases where it
 * returns null. The last test installs a DBMethodInf so temp table names follow the current user.
 * It then checks that dropping one user's tables keeps those of a user whose id only shares a
 * prefix. tearDown clears that DBMethodInf and the thread state for later test classes.
 */
package com.zennevio.core.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zennevio.core.ResourcePool;
import com.zennevio.core.TestDB;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.util.db.DBMethodInf;
import com.zennevio.core.util.db.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class UserComponentTest {

	@BeforeAll
	public static void setUp() throws Exception {
		TestDB.registerCore();
		DBConnection dbc = DataSource.getDBConnection("core");
		try {
			// Rows are deleted first, so the fixed ids do not collide with rows left by earlier
			// runs.
			for (String t : new String[] { "CORE_ROLE", "CORE_USER", "CORE_COMPANY", "CORE_DEPARTMENT", "CORE_EMPLOYEE" }) {
				dbc.updateBySql("delete from " + t);
			}
			dbc.updateBySql("insert into CORE_ROLE values ('R1','管理员')");
			// 公司 1 <- 2 <- 3 <- 4，3 <- 5(停用)；部门 10 <- 11 <- 12 <- 13
			dbc.updateBySql("insert into CORE_COMPANY values (1,null,'C1',1,1),(2,1,'C2',1,1),(3,2,'C3',1,1),(4,3,'C4',1,1),(5,3,'C5',1,0),(6,null,'C6',1,0)");
			// In the company rows above and the department rows here, the second value is the
			// parent id and the last is 0 for a disabled row, as for companies 5 and 6 and
			// department 14.
			dbc.updateBySql("insert into CORE_DEPARTMENT values (10,null,1,'D10',1,1),(11,10,1,'D11',1,1),(12,11,3,'D12',1,1),(13,12,3,'D13',1,1),(14,null,1,'D14',1,0)");
			dbc.updateBySql("insert into CORE_EMPLOYEE values (100,'E100',1,1),(101,'E101',1,0)");
			// Each user except 1000 breaks one rule: 1001 is itself disabled, 1002 is in disabled
			// company 6, 1003 in disabled department 14, 1004 has disabled employee 101, and 1005
			// points to employee 999, which does not exist.
			dbc.updateBySql("insert into CORE_USER values (1000,'alice','Alice','R1',3,12,100,1),(1001,'bob','Bob','R1',3,12,100,0)"
					+ ",(1002,'carol','Carol','R1',6,12,100,1),(1003,'dave','Dave','R1',3,14,100,1),(1004,'erin','Erin','R1',3,12,101,1),(1005,'frank','Frank','R1',3,12,999,1)");
		} finally {
			dbc.close();
		}
	}

	@AfterAll
	public static void tearDown() {
		DataSource.setDBM(null);
		ResourcePool.removeAllThreadLocal();
	}

	private static List<String> ids(List<Map<String, String>> rows, String key) {
		List<String> res = new ArrayList<String>();
		for (Map<String, String> m : rows) {
			res.add(m.get(key));
		}
		return res;
	}

	@Test
	public void loadsUserWithCompanyAndDepartmentTrees() throws Exception {
		DBConnection dbc = DataSource.getDBConnection("core");
		try {
			User u = new UserComponent(dbc).getUserByLoginId("alice");
			assertEquals("1000", u.getUserId());
			assertEquals("管理员", u.getUserParameter("MAIN_ROLE_NAME"));
			assertEquals("C3", u.getCompany().get("COMPANY_NAME"));
			assertEquals("D12", u.getDepartment().get("DEP_NAME"));
			assertEquals("E100", u.getEmployee().get("EMP_NAME"));
			// Ancestors are listed from the root down, so company 3's chain gives 1 then 2;
			// disabled company 5 is left out of the lower ids, leaving only 4.
			assertEquals(Arrays.asList("1", "2"), ids(u.getParentCompany(), "COMPANY_ID"));
			assertEquals(Arrays.asList("10", "11"), ids(u.getParentDepartment(), "DEP_ID"));
			assertEquals(Arrays.asList("4"), u.getLowerCompanyIds());
			assertEquals(Arrays.asList("13"), u.getLowerDepIds());
			assertNotNull(u.getLoginTime());
			assertEquals("alice", new UserComponent(dbc).getUserByUserId("1000").getUserParameter("login_id"));
		} finally {
			dbc.close();
		}
		// getUser is called after dbc is closed, so it does not depend on the caller's connection.
		assertEquals("Alice", UserComponent.getUser("1000").getUserParameter("USER_NAME"));
	}

	@Test
	public void disabledOrIncompleteUsersAreNull() throws Exception {
		for (String id : new String[] { "1001", "1002", "1003", "1004", "1005", "9999" }) {
			assertNull(UserComponent.getUser(id), id);
		}
	}

	@Test
	public void dropsOnlyThatUsersTempTables() throws Exception {
		DataSource.setDBM(new DBMethodInf() {
			public String getSqlParamDAC(String varName) {
				return " 1=1 ";
			}
			public String getSqlParamSys(String varName) {
				return null;
			}
			public String getTempTableNamePrefix() {
				return ResourcePool.getCurrentUser().getTempTableNamePrefix();
			}
			public void onNewDBConnection(DBConnection dbc) {
			}
		});
		User u12 = new User(Collections.singletonMap("USER_ID", "12"));
		User u123 = new User(Collections.singletonMap("USER_ID", "123"));
		DBConnection dbc = DataSource.getDBConnection("core");
		try {
			ResourcePool.setCurrentUser(u12);
			// The prefix comes from the current user, so tables made under user 12 start with
			// TEMP_12, and the one made under user 123 also starts with TEMP_12, which the like
			// pattern with its escaped underscore matches too.
			String t1 = dbc.createTempTable("A", "(A int)", true, false);
			dbc.createTempTable("B", "(A int)", true, false);
			ResourcePool.setCurrentUser(u123);
			String t3 = dbc.createTempTable("A", "(A int)", true, false);
			assertEquals("TEMP_12UA", t1);

			// A null user drops nothing, so all three tables remain.
			UserComponent.dropUserTempTable(null);
			assertEquals(3, dbc.countBySql("select * from information_schema.tables where table_schema=database() and table_name like 'TEMP\\_12%'"));
			// Dropping for user 12 must leave user 123's table even though its name shares the
			// TEMP_12 start.
			UserComponent.dropUserTempTable(u12);
			assertEquals(Arrays.asList(t3), dbc.queryDataBySql("select table_name from information_schema.tables where table_schema=database() and table_name like 'TEMP\\_12%'"));
			dbc.dropTempTable(t3);
		} finally {
			dbc.close();
		}
	}
}
