/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

import uk.org.okapibarcode.backend.Upc;

public class UPCA extends BarcodeStrategy {

	public UPCA() {
		super(() -> new Upc(Upc.Mode.UPCA));
	}
}
