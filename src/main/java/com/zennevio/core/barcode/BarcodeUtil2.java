package com.zennevio.core.barcode;

import com.zennevio.core.security.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;

import jbarcodebean.BarcodeStrategy;
import jbarcodebean.JBarcodeBean;

/**
 * 条形码例子(JAR Bean version)
 */
public class BarcodeUtil2 {
	/**
	 * 获取条形码图片(gif格式)
	 * @param os 生成的图片输出流
	 * @param code 条码内容
	 * @param codeType 条码类型 Code3of9/Code93/Code93ext/Code11/Code128/CodeA/CodeB/CodeC/CodeNW/Codabar/DeutschesIom/ExtendedCode3of9/UPCA/UPCE
	 * @param width 宽度
	 * @param height 高度
	 * @param showText 是否加载条码
	 * @param showCheckDigit 是否加载校验位
	 */
	public static void getImage(
			OutputStream os,
			String code,
			String codeType,
			int width,
			int height,
			boolean showText,
			boolean showCheckDigit ) {
		try {
			JBarcodeBean jBarcodeBean = new JBarcodeBean();
			// codeType is a simple class name looked up in the jbarcodebean package by reflection,
			// so it is case-sensitive. It must name a BarcodeStrategy with a no-argument
			// constructor; any other name throws and is only logged.
			jBarcodeBean.setCodeType((BarcodeStrategy)Class.forName("jbarcodebean."+codeType).newInstance());
			jBarcodeBean.setShowText(showText);
			jBarcodeBean.setCheckDigit(showCheckDigit);
			jBarcodeBean.setCode(code);
			jBarcodeBean.setSize(width, height);
			// Output is always GIF; no other format can be chosen.
			jBarcodeBean.gifEncode(os);
		} catch (Exception e) {
			Log.exception(e);
		}
	}
	
	/**
	 * 获取条形码图片文件(gif格式)
	 * @param filePath 生成的图片文件路径
	 * @param code 条码内容
	 * @param codeType 条码类型 Code3of9/Code93/Code93ext/Code11/Code128/CodeA/CodeB/CodeC/CodeNW/Codabar/DeutschesIom/ExtendedCode3of9/UPCA/UPCE
	 * @param width 宽度
	 * @param height 高度
	 * @param showText 是否显示条码
	 * @param showCheckDigit 是否显示校验位
	 */
	public static void getImageFile(
			String filePath,
			String code,
			String codeType,
			int width,
			int height,
			boolean showText,
			boolean showCheckDigit ) { 
		// getImage catches its own exceptions, so the catch below mainly sees failures opening
		// filePath.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			getImage(fos, code, codeType, width, height, showText, showCheckDigit);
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
