/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Code2Of5;

public class Interleaved2of5Encoder extends BarcodeEncoder {

	public static Interleaved2of5Encoder getInstance() {
		return new Interleaved2of5Encoder();
	}

	private Interleaved2of5Encoder() {
		super(() -> new Code2Of5(Code2Of5.ToFMode.INTERLEAVED));
	}
}
