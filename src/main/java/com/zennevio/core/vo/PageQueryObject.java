/*
 * Holds one page of query results as row maps together with the totals needed to page through
 * them. Nothing is computed here: rowCount, pageRows, pageCount and pageIndex are stored exactly
 * as set, so the caller must keep them consistent with each other and with data. A new object
 * reports zeros and an empty data list.
 */
package com.zennevio.core.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分页查询对象
 */
public class PageQueryObject implements Serializable {

	private static final long serialVersionUID = 5368273412309947611L;

	/** 总行数 */
	private int rowCount = 0;
	/** 每页行数 */
	private int pageRows = 0;
	/** 总页数 */
	private int pageCount = 0;
	/** 当前页码 */
	private int pageIndex = 0;
	/** 当前页数据 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getPageRows() {
		return pageRows;
	}

	public void setPageRows(int pageRows) {
		this.pageRows = pageRows;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public List<Map<String, String>> getData() {
		return data;
	}

	public void setData(List<Map<String, String>> data) {
		this.data = data;
	}
}
