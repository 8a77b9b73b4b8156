/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Ean;

public class EAN8Encoder extends BarcodeEncoder {

	public static EAN8Encoder getInstance() {
		return new EAN8Encoder();
	}

	private EAN8Encoder() {
		super(() -> new Ean(Ean.Mode.EAN8));
	}
}
