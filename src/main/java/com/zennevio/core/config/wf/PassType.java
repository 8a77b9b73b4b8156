package com.zennevio.core.config.wf;

public enum PassType {
	// 人数
	persions,

	// 百分比
	percent,

	// 第一个
	first;
}
