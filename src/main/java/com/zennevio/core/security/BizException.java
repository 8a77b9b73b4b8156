/*
 * Unchecked exception carrying only a business-rule message, so callers need not declare it.
 */
package com.zennevio.core.security;

/**
 * 业务异常
 */
public class BizException extends RuntimeException {

	private static final long serialVersionUID = 3210781587640412036L;

	public BizException(String message) {
		super(message);
	}
}
