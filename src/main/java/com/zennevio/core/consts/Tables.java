package com.zennevio.core.consts;

/**
 * 核心数据表名
 */
public class Tables {
	/** 角色表 */
	public static final String CORE_ROLE = "CORE_ROLE";
	/** 用户表 */
	public static final String CORE_USER = "CORE_USER";
	/** 公司表 */
	public static final String CORE_COMPANY = "CORE_COMPANY";
	/** 部门表 */
	public static final String CORE_DEPARTMENT = "CORE_DEPARTMENT";
	/** 员工表 */
	public static final String CORE_EMPLOYEE = "CORE_EMPLOYEE";
	/** 序列表（非oracle时使用SEQ、MAX_ID列） */
	public static final String CORE_SEQUENCE = "CORE_SEQUENCE";
	/** webservice调用日志表 */
	public static final String CORE_WS_LOG = "CORE_WS_LOG";
	/** 大数据表 */
	public static final String CORE_BIG_DATA = "CORE_BIG_DATA";
	/** 系统大数据表 */
	public static final String CORE_SYSTEM_BIG_DATA = "CORE_SYSTEM_BIG_DATA";
}
