/*
 * 桩代码（stub）：jbarcodebean 库的替身（不能从任何仓库获得），只有 BarcodeUtil2 调用的成员；
 * 编码和绘制交给 okapibarcode，输出GIF图像。
 */
package jbarcodebean;

import java.io.IOException;
import java.io.OutputStream;

import barcodestubs.SymbolImage;

public class JBarcodeBean {

	private BarcodeStrategy codeType = null;
	private boolean showText = true;
	private boolean checkDigit = false;
	private String code = "";
	private int width = 0;
	private int height = 0;

	public void setCodeType(BarcodeStrategy codeType) {
		this.codeType = codeType;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public void setCheckDigit(boolean checkDigit) {
		this.checkDigit = checkDigit;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void gifEncode(OutputStream os) throws IOException {
		SymbolImage.write(SymbolImage.paint(codeType.newSymbol(), code, showText, checkDigit), "gif", os, width, height);
	}
}
