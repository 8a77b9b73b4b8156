package com.zennevio.core.barcode;

import com.zennevio.core.security.Log;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.impl.code39.Code39Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

/**
 * 条形码例子(barcode4j version)
 */
public class BarcodeUtil4 {
	/**
	 * 获取条形码图片
	 * @param os 生成的图片输出流
	 * @param code 条码内容
	 * @param codeType 条码类型 Code39/Code128
	 * @param imgType 图像类型 gif/png/jpg/jpeg
	 * @param resolution 分辨率(越大越宽)150
	 * @param showText 是否加载条码
	 * @param showCheckDigit 是否加载校验位
	 */
	public static void getImage(
			OutputStream os,
			String code,
			String codeType,
			String imgType,
			int resolution,
			boolean showText,
			boolean showCheckDigit ) {
		try {
		    AbstractBarcodeBean bean = null;
		    // Only Code39 and Code128 are handled. Code39 gets a wide-to-narrow ratio of 3, shows
		    // its start/stop characters, and shows the checksum only when showCheckDigit is set.
		    // Code128 ignores showCheckDigit.
		    if ("Code39".equalsIgnoreCase(codeType)) {
		    	bean = new Code39Bean();
		        ((Code39Bean)bean).setWideFactor(3);
		        ((Code39Bean)bean).setDisplayStartStop(true);
		        ((Code39Bean)bean).setDisplayChecksum(showCheckDigit);
		    } else if ("Code128".equalsIgnoreCase(codeType)) {
		    	bean = new Code128Bean();
		    }
		    // No quiet zone, so the image holds no blank margin beside the bars.
		    bean.doQuietZone(false);
		    // When showText is true, the text keeps the bean's default placement.
		    if (!showText) bean.setMsgPosition(HumanReadablePlacement.HRP_NONE);
		    // The MIME type is "image/" plus imgType, with "jpg" turned into "jpeg" since
		    // image/jpg is not a MIME type; any other value is used unchanged. Resolution is in
		    // dpi; the image is 1-bit black and white, without antialiasing or rotation.
		    BitmapCanvasProvider canvas = new BitmapCanvasProvider(os, "image/" + ("jpg".equalsIgnoreCase(imgType) ? "jpeg" : imgType), resolution, BufferedImage.TYPE_BYTE_BINARY, false, 0);
		    bean.generateBarcode(canvas, code);
		    // finish() must follow generateBarcode, because it encodes and writes the image to os.
		    canvas.finish();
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
	 * @param resolution 分辨率(越大越宽)150
	 * @param showText 是否显示条码
	 * @param showCheckDigit 是否显示校验位
	 */
	public static void getImageFile(
			String filePath,
			String code,
			String codeType,
			String imgType,
			int resolution,
			boolean showText,
			boolean showCheckDigit ) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			getImage(fos, code, codeType, imgType, resolution, showText, showCheckDigit);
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
	
	/**
	 * Writes a 150 dpi Code128 PNG with text and checksum to a fixed local path.
	 */
	public static void main(String[] args) throws Exception{
		getImageFile("E:\\temp\\aaa.png", "HSA6104XX130900425", "Code128", "png", 150, true, true);
	}
}
