/*
 * 桩代码（stub）：org.jbarcode 库的替身（不能从任何仓库获得），只有 BarcodeUtil 调用的成员；
 * 编码和绘制交给 okapibarcode。
 */
package org.jbarcode;

import java.awt.image.BufferedImage;

import org.jbarcode.encode.BarcodeEncoder;
import org.jbarcode.paint.BaseLineTextPainter;
import org.jbarcode.paint.WidthCodedPainter;

import barcodestubs.SymbolImage;

public class JBarcode {

	private final BarcodeEncoder encoder;
	private boolean showText = true;
	private boolean showCheckDigit = true;

	/**
	 * The painter and text painter are ignored here, unlike JBarcode, which draws with them.
	 */
	public JBarcode(BarcodeEncoder encoder, WidthCodedPainter painter, BaseLineTextPainter textPainter) {
		this.encoder = encoder;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public void setShowCheckDigit(boolean showCheckDigit) {
		this.showCheckDigit = showCheckDigit;
	}

	public BufferedImage createBarcode(String code) {
		return SymbolImage.paint(encoder.newSymbol(), code, showText, showCheckDigit);
	}
}
