package com.zennevio.core.consts;

/**
 * 序列名（非oracle时对应序列表中SEQ列的值）
 */
public class Sequences {
	/** webservice调用日志序列 */
	public static final String SEQ_CORE_WS_LOG = "SEQ_CORE_WS_LOG";
	/** 公共流水号序列 */
	public static final String SEQ_COMMON_BASE = "SEQ_COMMON_BASE";
}
