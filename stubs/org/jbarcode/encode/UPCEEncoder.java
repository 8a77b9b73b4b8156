/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Upc;

public class UPCEEncoder extends BarcodeEncoder {

	public static UPCEEncoder getInstance() {
		return new UPCEEncoder();
	}

	private UPCEEncoder() {
		super(() -> new Upc(Upc.Mode.UPCE));
	}
}
