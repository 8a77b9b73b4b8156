/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

public class Code11 extends BarcodeStrategy {

	public Code11() {
		super(() -> new uk.org.okapibarcode.backend.Code11());
	}
}
