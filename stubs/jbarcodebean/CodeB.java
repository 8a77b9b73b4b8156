/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

import uk.org.okapibarcode.backend.Code128;

public class CodeB extends BarcodeStrategy {

	public CodeB() {
		super(() -> new Code128(Code128.CodeSet.B));
	}
}
