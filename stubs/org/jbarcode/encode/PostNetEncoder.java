/*
 * 桩代码（stub）：org.jbarcode 库的替身，见 BarcodeEncoder。
 */
package org.jbarcode.encode;

import uk.org.okapibarcode.backend.Postnet;

public class PostNetEncoder extends BarcodeEncoder {

	public static PostNetEncoder getInstance() {
		return new PostNetEncoder();
	}

	private PostNetEncoder() {
		super(() -> new Postnet());
	}
}
