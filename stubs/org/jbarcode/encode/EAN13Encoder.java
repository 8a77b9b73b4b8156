/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Ean;

public class EAN13Encoder extends BarcodeEncoder {

	public static EAN13Encoder getInstance() {
		return new EAN13Encoder();
	}

	private EAN13Encoder() {
		super(() -> new Ean(Ean.Mode.EAN13));
	}
}
