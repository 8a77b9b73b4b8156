/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Code11;

public class Code11Encoder extends BarcodeEncoder {

	public static Code11Encoder getInstance() {
		return new Code11Encoder();
	}

	private Code11Encoder() {
		super(() -> new Code11());
	}
}
