/*
 * Database kinds recognised by the factories; oracle is their default.
 */
package com.zennevio.core.util.db;

public enum DBType {
	oracle,sqlserver,sybase,mysql
}
