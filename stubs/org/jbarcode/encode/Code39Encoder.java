/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Code3Of9;

public class Code39Encoder extends BarcodeEncoder {

	public static Code39Encoder getInstance() {
		return new Code39Encoder();
	}

	private Code39Encoder() {
		super(() -> new Code3Of9());
	}
}
