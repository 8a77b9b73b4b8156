/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

import uk.org.okapibarcode.backend.Code128;

public class CodeA extends BarcodeStrategy {

	public CodeA() {
		super(() -> new Code128(Code128.CodeSet.A));
	}
}
