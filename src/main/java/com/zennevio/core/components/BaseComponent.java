/*
 * Abstract base that stores a database connection for subclasses to use.
 */
package com.zennevio.core.components;

import com.zennevio.core.util.db.DBConnection;

public abstract class BaseComponent {

	/**
	 * 数据库连接
	 */
	protected DBConnection dbc = null;

	public BaseComponent(DBConnection dbc) {
		this.dbc = dbc;
	}
}
