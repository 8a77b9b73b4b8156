/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

import uk.org.okapibarcode.backend.Code3Of9;

public class Code3of9 extends BarcodeStrategy {

	public Code3of9() {
		super(() -> new Code3Of9());
	}
}
