/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

public class Code128 extends BarcodeStrategy {

	public Code128() {
		super(() -> new uk.org.okapibarcode.backend.Code128());
	}
}
