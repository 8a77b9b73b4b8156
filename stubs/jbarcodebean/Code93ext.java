/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

import uk.org.okapibarcode.backend.Code93;

public class Code93ext extends BarcodeStrategy {

	public Code93ext() {
		super(() -> new Code93());
	}
}
