/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Upc;

public class UPCAEncoder extends BarcodeEncoder {

	public static UPCAEncoder getInstance() {
		return new UPCAEncoder();
	}

	private UPCAEncoder() {
		super(() -> new Upc(Upc.Mode.UPCA));
	}
}
