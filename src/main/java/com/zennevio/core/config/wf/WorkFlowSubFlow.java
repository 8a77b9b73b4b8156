/*
 * A workflow node type whose clone fills a new WorkFlowSubFlow through WorkFlowNode.copyTo, so the
 * copy keeps this subclass type.
 */
package com.zennevio.core.config.wf;

/**
 * 子流程节点
 */
public class WorkFlowSubFlow extends WorkFlowNode {

	private static final long serialVersionUID = -5527310982745603312L;

	@Override
	public WorkFlowSubFlow clone() {
		WorkFlowSubFlow res = new WorkFlowSubFlow();
		this.copyTo(res);
		return res;
	}
}
