/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Code128;

public class Code128Encoder extends BarcodeEncoder {

	public static Code128Encoder getInstance() {
		return new Code128Encoder();
	}

	private Code128Encoder() {
		super(() -> new Code128());
	}
}
