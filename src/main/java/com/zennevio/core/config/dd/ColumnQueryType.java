package com.zennevio.core.config.dd;

public enum ColumnQueryType {
	auto,
	/** 等于 */
	equal,

	/** 包含 */
	like,
	
	/** 以...开始 */
	startWith,
	
	/** 以...结束 */
	endWith,

	/** 在两者之间 */
	between,
	in;
}
