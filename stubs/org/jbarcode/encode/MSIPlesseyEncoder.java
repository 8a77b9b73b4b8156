/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.MsiPlessey;

public class MSIPlesseyEncoder extends BarcodeEncoder {

	public static MSIPlesseyEncoder getInstance() {
		return new MSIPlesseyEncoder();
	}

	private MSIPlesseyEncoder() {
		super(() -> new MsiPlessey());
	}
}
