/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

public class Code93 extends BarcodeStrategy {

	public Code93() {
		super(() -> new uk.org.okapibarcode.backend.Code93());
	}
}
