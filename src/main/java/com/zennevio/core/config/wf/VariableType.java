/*
 * Declares four value kinds for extension fields, including a boolean kind.
 */
package com.zennevio.core.config.wf;

/**
 * 扩展字段类型
 * 
 */
public enum VariableType {
	string,
	
	number,
	
	datetime,
	
	bool;
}
