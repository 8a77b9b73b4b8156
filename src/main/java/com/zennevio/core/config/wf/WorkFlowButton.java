/*
 * Adds to ButtonBean one protected flag, false by default, for whether batch clicking is allowed.
 */
package com.zennevio.core.config.wf;

import com.zennevio.core.vo.bean.ButtonBean;

public class WorkFlowButton extends ButtonBean {
	private static final long serialVersionUID = 4984154970882133368L;

	/** 是否允许批量点击 */
	protected boolean batch = false;

}
