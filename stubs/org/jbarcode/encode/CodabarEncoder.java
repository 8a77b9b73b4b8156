/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Codabar;

public class CodabarEncoder extends BarcodeEncoder {

	public static CodabarEncoder getInstance() {
		return new CodabarEncoder();
	}

	private CodabarEncoder() {
		super(() -> new Codabar());
	}
}
