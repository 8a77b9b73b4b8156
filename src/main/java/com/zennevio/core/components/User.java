/*
 * Holds one user's row from the user table as a column-name-to-value map, plus separately set maps
 * for that user's company, department and employee, lists of upper-level companies and
 * departments, IDs of lower-level ones, and login and last-active times. Column lookups upper-case
 * the requested name, so the row's keys must be stored in upper case to be found. The no-argument
 * constructor leaves an empty row, so every ID getter returns null for it.
 */
package com.zennevio.core.components;

import com.zennevio.core.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户，包含用户表的一行及其公司、部门、员工信息
 */
public class User implements Serializable {

	private static final long serialVersionUID = -1539403564958214077L;

	/** 用户表的一行 */
	private Map<String, String> userInfo = new HashMap<String, String>();
	private Map<String, String> company = null;
	private Map<String, String> department = null;
	private Map<String, String> employee = null;
	/** 上级公司、部门 */
	private List<Map<String, String>> parentCompany = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> parentDepartment = new ArrayList<Map<String, String>>();
	/** 全部下级公司、部门编号 */
	private List<String> lowerCompanyIds = new ArrayList<String>();
	private List<String> lowerDepIds = new ArrayList<String>();
	private Date loginTime = null;
	private Date lastActiveTime = null;

	/**
	 * 匿名用户
	 */
	public User() {
	}

	/**
	 * @param userInfo 用户表的一行
	 */
	public User(Map<String, String> userInfo) {
		// The map is kept as given, not copied; a null map here makes every getter below throw
		// NullPointerException.
		this.userInfo = userInfo;
	}

	/**
	 * 用户表中该列的值
	 */
	public String getUserParameter(String name) {
		// name must not be null; asking for "user_id" looks up the key USER_ID, so lookups ignore
		// case only if the stored keys are upper case.
		return userInfo.get(name.toUpperCase());
	}

	public String getUserId() {
		return userInfo.get("USER_ID");
	}

	public String getCompanyId() {
		return userInfo.get("COMPANY_ID");
	}

	public String getDepartmentId() {
		return userInfo.get("DEP_ID");
	}

	/**
	 * 本用户的临时表名前缀
	 */
	public String getTempTableNamePrefix() {
		// For USER_ID 42 this gives TEMP_42U; with no user ID it gives TEMP_U, the same prefix for
		// every such user.
		return new StringBuilder("TEMP_").append(StringUtil.null2blank(getUserId())).append("U").toString();
	}

	public Map<String, String> getCompany() {
		return company;
	}

	public void setCompany(Map<String, String> company) {
		this.company = company;
	}

	public Map<String, String> getDepartment() {
		return department;
	}

	public void setDepartment(Map<String, String> department) {
		this.department = department;
	}

	public Map<String, String> getEmployee() {
		return employee;
	}

	public void setEmployee(Map<String, String> employee) {
		this.employee = employee;
	}

	public List<Map<String, String>> getParentCompany() {
		// Getters hand out the live lists, so a caller that adds to them changes this user's
		// state.
		return parentCompany;
	}

	public void setParentCompany(List<Map<String, String>> parentCompany) {
		this.parentCompany = parentCompany;
	}

	public List<Map<String, String>> getParentDepartment() {
		return parentDepartment;
	}

	public void setParentDepartment(List<Map<String, String>> parentDepartment) {
		this.parentDepartment = parentDepartment;
	}

	public List<String> getLowerCompanyIds() {
		return lowerCompanyIds;
	}

	public void setLowerCompanyIds(List<String> lowerCompanyIds) {
		this.lowerCompanyIds = lowerCompanyIds;
	}

	public List<String> getLowerDepIds() {
		return lowerDepIds;
	}

	public void setLowerDepIds(List<String> lowerDepIds) {
		this.lowerDepIds = lowerDepIds;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public Date getLastActiveTime() {
		return lastActiveTime;
	}
}
