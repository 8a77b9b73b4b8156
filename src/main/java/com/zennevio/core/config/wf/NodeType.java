/*
 * Defines the three kinds of flow node: normal, start and end.
 */
package com.zennevio.core.config.wf;

/**
 * 流程节点类型
 * 
 */
public enum NodeType {
	normal,

	start,

	end
}
