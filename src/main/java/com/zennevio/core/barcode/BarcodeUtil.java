/*
 * Renders a barcode with JBarcode and writes it in a chosen image format to a stream or a file.
 * getImage picks an encoder by case-insensitive codeType name, pairs it with the same width-coded
 * bar painter and baseline text painter every time, applies the text and check-digit flags, builds
 * the image and hands it to ImageUtil to encode at the requested size. getImageFile opens a
 * FileOutputStream on the path, delegates to getImage and closes the stream. Failures are logged
 * rather than thrown, so callers get no exception back.
 */
package com.zennevio.core.barcode;

import com.zennevio.core.security.Log;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jbarcode.JBarcode;
import org.jbarcode.encode.CodabarEncoder;
import org.jbarcode.encode.Code11Encoder;
import org.jbarcode.encode.Code128Encoder;
import org.jbarcode.encode.Code39Encoder;
import org.jbarcode.encode.Code39ExtEncoder;
import org.jbarcode.encode.Code93Encoder;
import org.jbarcode.encode.Code93ExtEncoder;
import org.jbarcode.encode.EAN13Encoder;
import org.jbarcode.encode.EAN8Encoder;
import org.jbarcode.encode.Interleaved2of5Encoder;
import org.jbarcode.encode.MSIPlesseyEncoder;
import org.jbarcode.encode.PostNetEncoder;
import org.jbarcode.encode.Standard2of5Encoder;
import org.jbarcode.encode.UPCAEncoder;
import org.jbarcode.encode.UPCEEncoder;
import org.jbarcode.paint.BaseLineTextPainter;
import org.jbarcode.paint.WidthCodedPainter;
import org.jbarcode.util.ImageUtil;

/**
 * 条形码例子(Java version)
 * 调用方法:
 *     ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
 *     BarcodeUtil.getImage(byteArrayOutputStream, "S01125", "Code39", "gif", 90, 40, true, false);
 */
public class BarcodeUtil {
	/**
	 * 获取条形码图片
	 * @param os 生成的图片输出流
	 * @param code 条码内容
	 * @param codeType 条码类型 Code39/Code93/...
	 * @param imgType 图像类型 gif/png/jpg/jpeg
	 * @param width 宽度
	 * @param height 高度
	 * @param showText 是否加载条码
	 * @param showCheckDigit 是否加载校验位
	 */
	public static void getImage(
			OutputStream os,
			String code,
			String codeType,
			String imgType,
			int width,
			int height,
			boolean showText,
			boolean showCheckDigit ) {
		try {
			JBarcode jBarcode = null;
			// Names are matched ignoring case, so "code39" and "CODE39" both select the Code39
			// encoder; only the encoder differs between branches.
			if ("Code39".equalsIgnoreCase(codeType)) {
		         jBarcode = new JBarcode(Code39Encoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("Code93".equalsIgnoreCase(codeType)) {
		    	 jBarcode = new JBarcode(Code93Encoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("Code11".equalsIgnoreCase(codeType)) {
		     	 jBarcode = new JBarcode(Code11Encoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("UPCA".equalsIgnoreCase(codeType)) {
		    	 jBarcode = new JBarcode(UPCAEncoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("UPCE".equalsIgnoreCase(codeType)) {
		    	jBarcode = new JBarcode(UPCEEncoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("Code128".equalsIgnoreCase(codeType)) {
		    	jBarcode = new JBarcode(Code128Encoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("Code39Ext".equalsIgnoreCase(codeType)) {
			   jBarcode = new JBarcode(Code39ExtEncoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("EAN13".equalsIgnoreCase(codeType)) {
			   jBarcode = new JBarcode(EAN13Encoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("Codabar".equalsIgnoreCase(codeType)) {
			   jBarcode = new JBarcode(CodabarEncoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("EAN8".equalsIgnoreCase(codeType)) {
			   jBarcode = new JBarcode(EAN8Encoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("Code93Ext".equalsIgnoreCase(codeType)) {
			   jBarcode = new JBarcode(Code93ExtEncoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("MSIPlessey".equalsIgnoreCase(codeType)) {
			   jBarcode = new JBarcode(MSIPlesseyEncoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("Standard2of5".equalsIgnoreCase(codeType)) {
			   jBarcode = new JBarcode(Standard2of5Encoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("PostNet".equalsIgnoreCase(codeType)) {
			   jBarcode = new JBarcode(PostNetEncoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     } else if ("Interleaved2of5".equalsIgnoreCase(codeType)) {
			   jBarcode = new JBarcode(Interleaved2of5Encoder.getInstance(), WidthCodedPainter.getInstance(), BaseLineTextPainter.getInstance());
		     }
			 
			// An unmatched or null codeType leaves jBarcode null, so this call throws; the catch
			// logs it and nothing is written to os.
			jBarcode.setShowText(showText);
			jBarcode.setShowCheckDigit(showCheckDigit);
		    // Any exception from encoding content the chosen encoder cannot handle also ends in
		    // the catch below and is only logged.
		    BufferedImage image = jBarcode.createBarcode(code);
		    // ImageUtil receives the image with width, height and imgType, encodes it and writes
		    // it to os; getImage neither flushes nor closes os, which stays the caller's job.
		    ImageUtil.encodeAndWrite(image, imgType, os, width, height);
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
	 * @param width 宽度
	 * @param height 高度
	 * @param showText 是否显示条码
	 * @param showCheckDigit 是否显示校验位
	 */
	public static void getImageFile(
			String filePath,
			String code,
			String codeType,
			String imgType,
			int width,
			int height,
			boolean showText,
			boolean showCheckDigit ) { 
		FileOutputStream fos = null;
		try {
			// The file is created or truncated before encoding, so a getImage that fails before
			// writing leaves an empty file at filePath.
			fos = new FileOutputStream(filePath);
			getImage(fos, code, codeType, imgType, width, height, showText, showCheckDigit);
		} catch (Exception e) {
			Log.exception(e);
		} finally {
			// Closed in finally so the file handle is released even when getImage fails; an error
			// while closing is ignored.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {}
			}
		}			
	}
}
