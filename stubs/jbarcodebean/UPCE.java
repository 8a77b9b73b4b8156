/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

import uk.org.okapibarcode.backend.Upc;

public class UPCE extends BarcodeStrategy {

	public UPCE() {
		super(() -> new Upc(Upc.Mode.UPCE));
	}
}
