/*
 * Static logging helpers over one java.util.logging logger named com.zennevio.core: debug logs at
 * FINE, exception at SEVERE, and logBigData warns only when a row count passes 10000.
 */
package com.zennevio.core.security;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志输出
 */
public class Log {

	private static final Logger logger = Logger.getLogger("com.zennevio.core");

	/**
	 * 查询结果行数上限，超过即视为数据量过多
	 */
	public static final int BIG_DATA_ROWS = 10000;

	public static void info(String msg) {
		logger.info(msg);
	}

	public static void debug(String msg) {
		logger.fine(msg);
	}

	public static void debug(Exception ex) {
		logger.log(Level.FINE, ex.getMessage(), ex);
	}

	public static void exception(Exception ex) {
		logger.log(Level.SEVERE, ex.getMessage(), ex);
	}

	public static void exception(String msg) {
		logger.severe(msg);
	}

	/**
	 * 结果行数超过上限时记录日志
	 * @param size 当前行数
	 * @param info 日志内容
	 * @return 超过上限为true
	 */
	public static boolean logBigData(int size, String info) {
		// Exactly 10000 rows is still within the limit; 10001 logs the warning and returns true.
		if (size <= BIG_DATA_ROWS) {
			return false;
		}
		logger.warning(info);
		return true;
	}
}
