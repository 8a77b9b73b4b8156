/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Code3Of9Extended;

public class Code39ExtEncoder extends BarcodeEncoder {

	public static Code39ExtEncoder getInstance() {
		return new Code39ExtEncoder();
	}

	private Code39ExtEncoder() {
		super(() -> new Code3Of9Extended());
	}
}
