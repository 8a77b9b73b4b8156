/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

public class Codabar extends BarcodeStrategy {

	public Codabar() {
		super(() -> new uk.org.okapibarcode.backend.Codabar());
	}
}
