/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Code93;

public class Code93Encoder extends BarcodeEncoder {

	public static Code93Encoder getInstance() {
		return new Code93Encoder();
	}

	private Code93Encoder() {
		super(() -> new Code93());
	}
}
