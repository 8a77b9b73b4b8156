/*
 * 桩代码（stub）：org.jbarcode 库的替身，按格式（gif、png、jpg、jpeg）和宽高写出图像。
 */
package org.jbarcode.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import barcodestubs.SymbolImage;

public class ImageUtil {

	public static void encodeAndWrite(BufferedImage image, String format, OutputStream out, int width, int height) throws IOException {
		SymbolImage.write(image, format, out, width, height);
	}
}
