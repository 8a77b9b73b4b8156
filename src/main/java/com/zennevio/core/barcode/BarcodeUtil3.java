/*
 * Renders a linear barcode with barcodelib's Linear and writes it to a stream or a file. getImage
 * maps codeType names to the library's numeric type codes, sets the data, bar sizes, margins,
 * resolution, text and checksum options, picks an image format code from imgType and renders into
 * os; getImageFile wraps it with a FileOutputStream that it closes itself. Failures are logged,
 * not thrown.
 */
package com.zennevio.core.barcode;

import com.barcodelib.barcode.Linear;
import com.zennevio.core.security.Log;

import java.awt.Font;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 条形码例子(barcodelib version)
 */
public class BarcodeUtil3 {
	/**
	 * 获取条形码图片
	 * @param os 生成的图片输出流
	 * @param code 条码内容
	 * @param codeType 条码类型 Code39/Code93/...
	 * @param imgType 图像类型 gif/png/jpg/jpeg
	 * @param pixelX 一个模块(module)的基本像素（点）个数 条码的X方向尺寸（单位 象素）,必须大于0
	 * @param pixelY Y尺寸 条码的Y方向尺寸（单位 象素）,必须大于0
	 * @param showText 是否加载条码
	 * @param showCheckDigit 是否加载校验位
	 */
	public static void getImage(
			OutputStream os,
			String code,
			String codeType,
			String imgType,
			float pixelX,
			float pixelY,
			boolean showText,
			boolean showCheckDigit ) {
		try {
			Linear barcode = new Linear();
			// 条码类型编号
			if ("Code39".equalsIgnoreCase(codeType)) {
		         barcode.setType(3);
		     } else if ("Code93".equalsIgnoreCase(codeType)) {
		    	 barcode.setType(5);
		     } else if ("Code11".equalsIgnoreCase(codeType)) {
		    	 barcode.setType(1);
		     } else if ("UPCA".equalsIgnoreCase(codeType)) {
		    	 barcode.setType(40);
		     } else if ("UPCE".equalsIgnoreCase(codeType)) {
		    	 barcode.setType(43);
		     } else if ("Code128".equalsIgnoreCase(codeType)) {
		    	 barcode.setType(22);
		     } else if ("Code39Ext".equalsIgnoreCase(codeType)) {
			     barcode.setType(4);
		     } else if ("EAN13".equalsIgnoreCase(codeType)) {
			     barcode.setType(10);
		     } else if ("Codabar".equalsIgnoreCase(codeType)) {
			     barcode.setType(0);
		     } else if ("EAN8".equalsIgnoreCase(codeType)) {
			     barcode.setType(7);
		     } else if ("MSIPlessey".equalsIgnoreCase(codeType)) {
			     barcode.setType(31);
		     } else if ("PostNet".equalsIgnoreCase(codeType)) {
			     barcode.setType(38);
		     } else if ("Interleaved2of5".equalsIgnoreCase(codeType)) {
			     barcode.setType(19);
		     }
			 barcode.setData(code);
		     barcode.setN(3.0F);
		     barcode.setUOM(0);
		     // pixelX and pixelY are passed straight through; both are documented to need values
		     // above 0, and nothing here checks that.
		     barcode.setX(pixelX);
		     barcode.setY(pixelY);
		     // All four margins are set to zero, so no extra space is requested around the bars.
		     barcode.setLeftMargin(0.0F);
		     barcode.setRightMargin(0.0F);
		     barcode.setTopMargin(0.0F);
		     barcode.setBottomMargin(0.0F);
		     barcode.setResolution(72);
		     barcode.setShowText(showText);
		     barcode.setTextFont(new Font("Arial", Font.PLAIN, 12));
		     barcode.setRotate(0);
		     barcode.setAddCheckSum(showCheckDigit);
		     // 图像格式编号
		     if ("gif".equals(imgType)) {
		    	 barcode.setImageFormat(0);
		     } else if ("png".equals(imgType)) {
		    	 barcode.setImageFormat(2);
		     } else if ("jpg".equals(imgType) || "jpeg".equals(imgType)) {
		    	 barcode.setImageFormat(1);
		     }
		     // imgType was compared case-sensitively above, so "PNG" or "GIF" sets no format and
		     // Linear's default is used; "jpg" and "jpeg" select the same code. Output goes
		     // straight to os, which is left open.
		     barcode.renderBarcode(os);	
		} catch (Exception e) {
			Log.exception(e);
		}
	}
	
	/**
	 * 获取条形码图片文件
	 * @param filePath 生成的图片文件路径
	 * @param code 条码内容
	 * @param codeType 条码类型
	 * @param imgType 图像类型 gif/png/jpg/jpeg
	 * @param pixelX 一个模块(module)的基本像素（点）个数 条码的X方向尺寸（单位 象素）,必须大于0
	 * @param pixelY Y尺寸 条码的Y方向尺寸（单位 象素）,必须大于0
	 * @param showText 是否显示条码
	 * @param showCheckDigit 是否显示校验位
	 */
	public static void getImageFile(
			String filePath,
			String code,
			String codeType,
			String imgType,
			float pixelX,
			float pixelY,
			boolean showText,
			boolean showCheckDigit ) { 
		FileOutputStream fos = null;
		try {
			// As in BarcodeUtil, the file is created or truncated first, so a failed render can
			// leave an empty file behind.
			fos = new FileOutputStream(filePath);
			getImage(fos, code, codeType, imgType, pixelX, pixelY, showText, showCheckDigit);
		} catch (Exception e) {
			Log.exception(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {}
			}
		}			
	}
}
