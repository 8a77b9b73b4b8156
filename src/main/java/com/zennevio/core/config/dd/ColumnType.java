/*
 * Enumerates the three value kinds a column can take: string, number and datetime.
 */
package com.zennevio.core.config.dd;

/**
 * 字段类型
 * 
 */
public enum ColumnType {
	string,
	number,
	datetime;
}
