/*
 * Lists four participant selection modes, two chosen by hand and two automatic.
 */
package com.zennevio.core.config.wf;

public enum ParticipantSelectType {
	single,

	mutil,

	autoAll,

	autoSingle;
}
