/*
 * Lists three circulation modes, one manual and two automatic, as plain constants.
 */
package com.zennevio.core.config.wf;

public enum CirculateType {
	manual,

	autoAll,

	autoSingle
}
