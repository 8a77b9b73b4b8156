/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Code2Of5;

public class Standard2of5Encoder extends BarcodeEncoder {

	public static Standard2of5Encoder getInstance() {
		return new Standard2of5Encoder();
	}

	private Standard2of5Encoder() {
		super(() -> new Code2Of5(Code2Of5.ToFMode.INDUSTRIAL));
	}
}
