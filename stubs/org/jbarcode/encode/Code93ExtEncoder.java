/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Code93;

public class Code93ExtEncoder extends BarcodeEncoder {

	public static Code93ExtEncoder getInstance() {
		return new Code93ExtEncoder();
	}

	private Code93ExtEncoder() {
		super(() -> new Code93());
	}
}
