/*
 * Builds a User for an active account from the core user, role, company, department and employee
 * tables, and drops the database tables named with a user's temp prefix. getUser reads the user
 * row and its active company, department and employee rows, then adds the ancestor chains and
 * descendant ids of that company and department. Hierarchy walks use Oracle CONNECT BY queries or
 * repeated single-row lookups, chosen by the connection's DBType. The static helpers open their
 * own core connections and close them in finally blocks.
 */
package com.zennevio.core.components;

import com.zennevio.core.consts.Tables;
import com.zennevio.core.security.Log;
import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.util.db.DBConnectionFactory;
import com.zennevio.core.util.db.DBType;
import com.zennevio.core.util.db.DataSource;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserComponent extends BaseComponent {

	public UserComponent(DBConnection dbc) {
		super(dbc);
	}

	/**
	 * paramName is a condition fragment with a placeholder, appended after "U.", and paramValue
	 * fills that placeholder. The method returns null when no active user matches, or when the
	 * user's company, department or employee has no active latest row (is_last=1, state=1).
	 */
	private User getUser(String paramName, String paramValue) throws Exception {
		// 查询人员信息
		Map<String, String> val = dbc.selectBySql(new StringBuilder()
				.append("select (select R.ROLE_NAME from ").append(Tables.CORE_ROLE)
				.append(" R where U.MAIN_ROLE_CODE=R.ROLE_CODE) MAIN_ROLE_NAME,")
				.append(" U.*").append(" from ").append(Tables.CORE_USER).append(" U")
				.append(" where U.STATE=1 and U.").append(paramName).toString(), paramValue);
		if (val == null) {
			return null;
		}
		// 获取用户所在部门所属公司
		Map<String, String> company = dbc.selectBySql(new StringBuilder().append("select * from ")
				.append(Tables.CORE_COMPANY).append(" where is_last=1 and state=1").append(" and company_id=")
				.append(val.get("COMPANY_ID")).toString());
		if (company == null) {
			return null;
		}
		// 查询人员所在部门
		Map<String, String> department = dbc.selectBySql(new StringBuilder().append("select * from ")
				.append(Tables.CORE_DEPARTMENT).append(" where is_last=1 and state=1").append(" and dep_id=")
				.append(val.get("DEP_ID")).toString());
		if (department == null) {
			return null;
		}
		// 查询人员信息
		Map<String, String> employee = dbc.selectBySql(new StringBuilder().append("select * from ")
				.append(Tables.CORE_EMPLOYEE).append(" where is_last=1 and state=1").append(" and emp_id=")
				.append(val.get("EMP_ID")).toString());
		if (employee == null) {
			return null;
		}

		User user = new User(val);
		// 设置人员所在部门所属公司
		user.setCompany(company);
		// 设置人员所在部门
		user.setDepartment(department);
		// 设置人员信息
		user.setEmployee(employee);
		// 设置父级公司
		List<Map<String, String>> parentCompany = new ArrayList<Map<String, String>>();
		// Any non-Oracle database walks upward one query per level, starting from the user's own
		// company and stopping when P_COMPANY_ID matches no active row. Oracle does the same walk
		// in one CONNECT BY query, also starting at the own company.
		if (dbc.getDBType() != DBType.oracle) {
			parentCompany.add(company);
			String P_COMPANY_ID = company.get("P_COMPANY_ID");
			while (true) {
				Map<String, String> m = dbc.selectBySql(new StringBuilder().append("select * from ")
						.append(Tables.CORE_COMPANY).append(" where is_last=1 and state=1")
						.append(" and company_id={n:COMPANY_ID}").toString(), P_COMPANY_ID);
				if (m == null) {
					break;
				}
				parentCompany.add(m);
				P_COMPANY_ID = m.get("P_COMPANY_ID");
			}
		} else {
			parentCompany = dbc.queryBySql(new StringBuilder().append("select * from (select * from ")
					.append(Tables.CORE_COMPANY).append(" where is_last=1 and state=1)").append(" c connect by prior")
					.append(" c.P_COMPANY_ID=c.company_id start with c.company_id={n:COMPANY_ID}").toString(),
					user.getCompanyId());
		}
		// Index 0 is always the user's own company, so it is skipped and the rest is reversed to
		// run from the top down. Example: [C3 own, C2, C1 root] becomes [C1, C2], and a company
		// with no parent gives an empty list.
		List<Map<String, String>> parentCompany2 = new ArrayList<Map<String, String>>();
		if (parentCompany.size() > 1) {
			for (int i = parentCompany.size() - 1; i > 0; i--) {
				parentCompany2.add(parentCompany.get(i));
			}
		}
		// 上级单位信息
		user.setParentCompany(parentCompany2);
		// 设置父级部门
		List<Map<String, String>> parentDepartment = new ArrayList<Map<String, String>>();
		// Unlike the company walk, only MySQL and Sybase loop here; every other type, Oracle
		// included, uses CONNECT BY. The reversal below gives the same top-down ancestor list
		// without the own department.
		if (dbc.getDBType() == DBType.mysql || dbc.getDBType() == DBType.sybase) {
			parentDepartment.add(department);
			String P_DEP_ID = department.get("P_DEP_ID");
			while (true) {
				Map<String, String> m = dbc.selectBySql(new StringBuilder().append("select * from ")
						.append(Tables.CORE_DEPARTMENT).append(" where is_last=1 and state=1")
						.append(" and dep_id={n:DEP_ID}").toString(), P_DEP_ID);
				if (m == null) {
					break;
				}
				parentDepartment.add(m);
				P_DEP_ID = m.get("P_DEP_ID");
			}
		} else {
			parentDepartment = dbc.queryBySql(new StringBuilder().append("select * from (select * from ")
					.append(Tables.CORE_DEPARTMENT).append(" where is_last=1 and state=1) c").append(" connect by")
					.append(" prior c.P_DEP_ID=c.dep_id start with c.dep_id={n:DEP_ID}").toString(),
					user.getDepartmentId());
		}
		List<Map<String, String>> parentDepartment2 = new ArrayList<Map<String, String>>();
		if (parentDepartment.size() > 1) {
			for (int i = parentDepartment.size() - 1; i > 0; i--) {
				parentDepartment2.add(parentDepartment.get(i));
			}
		}
		// 上级部门信息
		user.setParentDepartment(parentDepartment2);

		// 设置下级单位
		List<String> lowerCompanyIds = new ArrayList<String>();
		// Collects every descendant company id, not just direct children, and the user's own id is
		// not included. MySQL and Sybase recurse through getLowerCompDepByPid, while other types
		// use one CONNECT BY query that starts from rows whose parent is the user's company.
		if (dbc.getDBType() == DBType.mysql || dbc.getDBType() == DBType.sybase) {
			getLowerCompDepByPid(user.getCompanyId(),
					new StringBuilder().append("select company_id from ").append(Tables.CORE_COMPANY)
							.append(" where is_last=1 and state=1").append(" and p_company_id={n:COMPANY_ID}")
							.toString(),
					lowerCompanyIds);
		} else {
			lowerCompanyIds = dbc.queryDataBySql(new StringBuilder().append("select company_id from ")
					.append(Tables.CORE_COMPANY).append(" where is_last=1 and state=1").append(" connect by prior")
					.append(" company_id=p_company_id start with p_company_id={n:P_COMPANY_ID}").toString(),
					user.getCompanyId());
		}
		user.setLowerCompanyIds(lowerCompanyIds);

		// 设置下级部门
		List<String> lowerDepIds = new ArrayList<String>();
		if (dbc.getDBType() == DBType.mysql || dbc.getDBType() == DBType.sybase) {
			getLowerCompDepByPid(user.getDepartmentId(),
					new StringBuilder().append("select dep_id from ").append(Tables.CORE_DEPARTMENT)
							.append(" where is_last=1 and state=1").append(" and p_dep_id={n:DEP_ID}").toString(),
					lowerDepIds);
		} else {
			lowerDepIds = dbc.queryDataBySql(new StringBuilder().append("select dep_id from ")
					.append(Tables.CORE_DEPARTMENT).append(" where is_last=1 and state=1").append(" connect by prior")
					.append(" dep_id=p_dep_id start with p_dep_id={n:P_DEP_ID}").toString(),
					user.getDepartmentId());
		}
		user.setLowerDepIds(lowerDepIds);
		// Login time is taken when the profile is built, as a java.sql.Date, and dropUserTempTable
		// later writes it to the log.
		user.setLoginTime(new Date(System.currentTimeMillis()));
		return user;
	}

	/**
	 * 递归方式获取下级单位部门
	 * 
	 * @param pid
	 * @param sql
	 * @param res
	 * @throws Exception
	 */
	private void getLowerCompDepByPid(String pid, String sql, List<String> res) throws Exception {
		// The search is depth-first: each child id is added before its own children are queried
		// with the same sql, which must have one placeholder for the parent id. Example: parent A
		// with children B and C, where B has child D, gives [B, D, C].
		List<String> lst = dbc.queryDataBySql(sql, pid);
		for (String s : lst) {
			res.add(s);
			getLowerCompDepByPid(s, sql, res);
		}
	}

	/**
	 * 通过登录帐号获取用户信息
	 * 
	 * @param loginId
	 *            登录帐号
	 * @return
	 */
	public User getUserByLoginId(String loginId) throws Exception {
		// The fragment is completed by getUser into "U.LOGIN_ID=..." with loginId bound to the
		// placeholder.
		return getUser("LOGIN_ID={LOGIN_ID}", loginId);
	}

	/**
	 * 通过用户ID获取用户信息
	 * 
	 * @param userId
	 *            用户id
	 * @return
	 */
	public User getUserByUserId(String userId) throws Exception {
		return getUser("USER_ID={n:USER_ID}", userId);
	}

	/**
	 * 通过用户ID获取用户信息
	 * 
	 * @param userId
	 *            用户id
	 * @return
	 */
	public static User getUser(String userId) throws Exception {
		// The connection is closed in finally, so it is released even when the lookup throws or
		// returns null.
		DBConnection dbc = DataSource.getDBConnection(DataSource.CORE_DATASOURCE);
		try {
			UserComponent uc = new UserComponent(dbc);
			return uc.getUser("USER_ID={n:USER_ID}", userId);
		} finally {
			dbc.close();
		}
	}

	/**
	 * 根据用户的登录情况清理临时表
	 * @param user
	 */
	public static void dropUserTempTable(User user) {
		if (user == null) {
			return;
		}
		// 遍历名为core的数据源
		int cnt = DataSource.getDataSourceCount();
		// All registered data sources are scanned, and only those whose name equals
		// CORE_DATASOURCE are processed. Each gets its own connection and its own error handling.
		for(int i=0;i<cnt;i++){
			DBConnectionFactory dbf = DataSource.getDataSourceByIndex(i);
			if (dbf == null || !DataSource.CORE_DATASOURCE.equals(dbf.getDSName())) {
				continue;
			}
			DBConnection dbc2 = dbf.getDBConnection();
			ResultSet rs = null;
			try {
				Log.info("drop temp talbe USER_ID:" + user.getUserId() + " LOGIN_TIME:"
						+ (user.getLoginTime() == null ? "null" : StringUtil.dateToString(user.getLoginTime()))
						+ " LAST_ACTIVE_TIME:"
						+ (user.getLastActiveTime() == null ? "null" : StringUtil.dateToString(user.getLastActiveTime())));
				// The prefix is upper-cased before use. A prefix that is empty, contains "%", or
				// does not start with TEMP_ ends the whole method, not just this iteration, and
				// finally still closes this connection.
				String TABLE_NAME = user.getTempTableNamePrefix().toUpperCase();
				if (StringUtil.isEmpty(TABLE_NAME) || (TABLE_NAME.indexOf("%") >= 0) || !TABLE_NAME.startsWith("TEMP_")) {
					return;
				}
				List<Map<String, String>> lst = new ArrayList<>();
				if (dbc2.getDBType() != DBType.oracle) {
					// JDBC metadata returns tables and views in the connection's catalog and
					// current user's schema whose names start with the prefix, where "%" is the
					// metadata wildcard.
					rs = dbc2.getConnection().getMetaData().getTables(dbc2.getConnection().getCatalog(),
							dbc2.getConnection().getMetaData().getUserName(), TABLE_NAME + "%",
							new String[] { "TABLE", "VIEW" });
					while (rs.next()) {
						Map<String, String> m = new HashMap<>();
						m.put("TABLE_NAME", StringUtil.null2blank(rs.getString("TABLE_NAME")).toUpperCase());
						lst.add(m);
					}
				} else {
					// Oracle instead reads the current user's tables from tabs, matching the
					// upper-cased name against the prefix followed by '%'.
					lst = dbc2.queryBySql("select table_name  from tabs where upper(table_name) like {TABLE_NAME}||'%'",
							TABLE_NAME);
				}
				for (Map<String, String> m : lst) {
					// Each matched table is truncated and then dropped. The first statement that
					// throws jumps to the catch below, so the tables after it in this data source
					// are left as they are.
					dbc2.updateBySql("truncate table " + m.get("TABLE_NAME"));
					dbc2.updateBySql("drop table " + m.get("TABLE_NAME"));
				}
			} catch (Exception e) {
				// Errors are only logged, so the caller never sees a failure, and the loop goes on
				// to the next data source.
				Log.exception(e);
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e2) {
					}
				}
				dbc2.close();
			}
		}
	}
}
