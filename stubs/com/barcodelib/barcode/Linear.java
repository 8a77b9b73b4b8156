/*
 * 桩代码（stub）：com.barcodelib.barcode 库的替身（不能从任何仓库获得），只有 BarcodeUtil3 调用的成员；
 * 编码和绘制交给 okapibarcode。尺寸单位只支持像素（UOM 0），不旋转；
 * 宽窄比、边距和分辨率不起作用，条码四周留固定的空白。
 */
package com.barcodelib.barcode;

import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;

import barcodestubs.SymbolImage;
import uk.org.okapibarcode.backend.Codabar;
import uk.org.okapibarcode.backend.Code11;
import uk.org.okapibarcode.backend.Code128;
import uk.org.okapibarcode.backend.Code2Of5;
import uk.org.okapibarcode.backend.Code3Of9;
import uk.org.okapibarcode.backend.Code3Of9Extended;
import uk.org.okapibarcode.backend.Code93;
import uk.org.okapibarcode.backend.Ean;
import uk.org.okapibarcode.backend.MsiPlessey;
import uk.org.okapibarcode.backend.Postnet;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.backend.Upc;

public class Linear {

	private static final String[] IMAGE_FORMATS = { "gif", "jpg", "png" };

	private int type = -1;
	private String data = "";
	private float x = 1;
	private float y = 50;
	private boolean showText = true;
	private Font textFont = null;
	private boolean addCheckSum = false;
	private int imageFormat = 0;

	public void setType(int type) {
		this.type = type;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setN(float n) {
	}

	public void setUOM(int uom) {
	}

	/**
	 * 模块宽度（像素）
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * 条高度（像素）
	 */
	public void setY(float y) {
		this.y = y;
	}

	public void setLeftMargin(float margin) {
	}

	public void setRightMargin(float margin) {
	}

	public void setTopMargin(float margin) {
	}

	public void setBottomMargin(float margin) {
	}

	public void setResolution(int resolution) {
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public void setTextFont(Font textFont) {
		this.textFont = textFont;
	}

	public void setRotate(int rotate) {
	}

	public void setAddCheckSum(boolean addCheckSum) {
		this.addCheckSum = addCheckSum;
	}

	/**
	 * @param imageFormat 0 gif，1 jpg，2 png
	 */
	public void setImageFormat(int imageFormat) {
		this.imageFormat = imageFormat;
	}

	public void renderBarcode(OutputStream os) throws IOException {
		Symbol symbol = newSymbol();
		symbol.setModuleWidth(Math.max(1, Math.round(x)));
		symbol.setBarHeight(Math.max(1, Math.round(y)));
		if (textFont != null) {
			symbol.setFont(textFont);
		}
		SymbolImage.write(SymbolImage.paint(symbol, data, showText, addCheckSum), IMAGE_FORMATS[imageFormat], os, 0, 0);
	}

	private Symbol newSymbol() {
		switch (type) {
		case 0: return new Codabar();
		case 1: return new Code11();
		case 3: return new Code3Of9();
		case 4: return new Code3Of9Extended();
		case 5: return new Code93();
		case 7: return new Ean(Ean.Mode.EAN8);
		case 10: return new Ean(Ean.Mode.EAN13);
		case 19: return new Code2Of5(Code2Of5.ToFMode.INTERLEAVED);
		case 22: return new Code128();
		case 31: return new MsiPlessey();
		case 38: return new Postnet();
		case 40: return new Upc(Upc.Mode.UPCA);
		case 43: return new Upc(Upc.Mode.UPCE);
		default: throw new IllegalArgumentException("不支持的条码类型：" + type);
		}
	}
}
