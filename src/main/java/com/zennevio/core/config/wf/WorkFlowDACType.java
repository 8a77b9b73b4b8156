package com.zennevio.core.config.wf;

public enum WorkFlowDACType {
	/** 不开启自定义权限 */
	none,

	/** 通过开始节点或发起人配置 */
	starter,

	/** 通过登录人配置 */
	login;
}
