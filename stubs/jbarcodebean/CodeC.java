/*
 * 桩代码（stub）：jbarcodebean 库的替身，见 BarcodeStrategy。
 */
package jbarcodebean;

import uk.org.okapibarcode.backend.Code128;

public class CodeC extends BarcodeStrategy {

	public CodeC() {
		super(() -> new Code128(Code128.CodeSet.C));
	}
}
