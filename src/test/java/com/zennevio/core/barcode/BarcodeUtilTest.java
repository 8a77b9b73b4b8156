/*
 * Renders barcodes with four utility classes. Each image is decoded with ZXing, or, where ZXing
 * has no reader for the symbology, only checked to load with ImageIO. The CODES table drives the
 * first and third tests, and BarcodeUtil2 gets its own table because it takes different type
 * names. Every utility must write nothing for an unknown type name. The size, check digit and text
 * options are tested by comparing image dimensions or decoded text.
 */
package com.zennevio.core.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class BarcodeUtilTest {

	/**
	 * 码制、内容、ZXing读出的内容（ZXing不能读的码制为null；扩展Code39读出的是扩展编码）
	 */
	private static final String[][] CODES = {
			{ "Code39", "S01125", "S01125" }, { "Code93", "AB-12", "AB-12" }, { "Code128", "Hello-128", "Hello-128" },
			{ "Code39Ext", "ab12", "+A+B12" }, { "Code93Ext", "ab12", "ab12" }, { "EAN13", "123456789012", "1234567890128" },
			{ "EAN8", "1234567", "12345670" }, { "UPCA", "01234567890", "012345678905" }, { "UPCE", "0123456", "01234565" },
			{ "Codabar", "A123456B", "123456" }, { "Interleaved2of5", "123456", "123456" },
			{ "Code11", "123-45", null }, { "MSIPlessey", "12345", null }, { "Standard2of5", "12345", null }, { "PostNet", "12345", null } };

	/**
	 * 读图像（四周加白边），返回ZXing读出的内容
	 */
	static String decode(byte[] image) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
		assertNotNull(img);
		// The 40 pixel white margin on every side gives the reader a quiet zone that a tightly
		// cropped barcode may lack; the canvas is 80 pixels wider and taller to hold it.
		BufferedImage framed = new BufferedImage(img.getWidth() + 80, img.getHeight() + 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = framed.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, framed.getWidth(), framed.getHeight());
		g.drawImage(img, 40, 40, null);
		g.dispose();
		// Any decode failure maps to null, so check's assertEquals reports the mismatch with the
		// type name instead of failing with an exception.
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(framed))),
					Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private static void check(String[] code, byte[] image) throws Exception {
		// A null expected text marks a type ZXing cannot read, so only a loadable image is
		// required.
		if (code[2] == null) {
			assertNotNull(ImageIO.read(new ByteArrayInputStream(image)), code[0]);
		} else {
			assertEquals(code[2], decode(image), code[0]);
		}
	}

	@Test
	public void jbarcodeWritesEachTypeAndFormat() throws Exception {
		for (String[] code : CODES) {
			for (String format : new String[] { "gif", "png", "jpg" }) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// Zero width and height are passed for every type and format; the explicit 600 by
				// 150 call after the loop checks that a given width is honoured.
				BarcodeUtil.getImage(os, code[1], code[0], format, 0, 0, true, false);
				check(code, os.toByteArray());
			}
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		BarcodeUtil.getImage(os, "S01125", "Code39", "png", 600, 150, true, false);
		assertEquals(600, ImageIO.read(new ByteArrayInputStream(os.toByteArray())).getWidth());
		assertEquals("S01125", decode(os.toByteArray()));
		os.reset();
		// 加校验位：S01125 的 MOD43 校验位是 "."
		BarcodeUtil.getImage(os, "S01125", "Code39", "png", 0, 0, true, true);
		assertEquals("S01125.", decode(os.toByteArray()));
		os.reset();
		BarcodeUtil.getImage(os, "123", "Nope", "png", 0, 0, true, false);
		assertEquals(0, os.size());
		File f = Files.createTempFile("bc", ".png").toFile();
		// The file is read back from disk and decoded, so the path variant must produce an image
		// that decodes to the same text as the stream variant.
		BarcodeUtil.getImageFile(f.getPath(), "Hello-128", "Code128", "png", 0, 0, false, false);
		assertEquals("Hello-128", decode(Files.readAllBytes(f.toPath())));
	}

	@Test
	public void jbarcodeBeanWritesGifForEachStrategy() throws Exception {
		String[][] codes = { { "Code3of9", "S01125", "S01125" }, { "ExtendedCode3of9", "ab12", "+A+B12" }, { "Code93", "AB-12", "AB-12" },
				{ "Code93ext", "ab12", "ab12" }, { "Code128", "Hello", "Hello" }, { "CodeA", "HELLO", "HELLO" }, { "CodeB", "hello", "hello" },
				{ "CodeC", "123456", "123456" }, { "Codabar", "A123B", "123" }, { "UPCA", "01234567890", "012345678905" },
				{ "UPCE", "0123456", "01234565" }, { "Code11", "123-45", null } };
		for (String[] code : codes) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			BarcodeUtil2.getImage(os, code[1], code[0], 0, 0, true, false);
			// The first three bytes must be the GIF signature, so BarcodeUtil2 writes GIF whatever
			// the strategy.
			assertTrue(new String(os.toByteArray(), 0, 3, "ISO-8859-1").equals("GIF"), code[0]);
			check(code, os.toByteArray());
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		BarcodeUtil2.getImage(os, "123", "CodeNW", 0, 0, true, false);
		assertEquals(0, os.size());
	}

	@Test
	public void barcodelibWritesEachTypeAndFormat() throws Exception {
		for (String[] code : CODES) {
			if ("Code93Ext".equals(code[0]) || "Standard2of5".equals(code[0])) {
				continue;
			}
			for (String format : new String[] { "gif", "png", "jpeg" }) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				BarcodeUtil3.getImage(os, code[1], code[0], format, 2, 60, true, false);
				check(code, os.toByteArray());
			}
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The first numeric argument scales the width: at 3 the image must be more than twice,
		// though not necessarily three times, as wide as at 1.
		BarcodeUtil3.getImage(os, "S01125", "Code39", "png", 3, 80, false, false);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(os.toByteArray()));
		os.reset();
		BarcodeUtil3.getImage(os, "S01125", "Code39", "png", 1, 80, false, false);
		assertTrue(img.getWidth() > 2 * ImageIO.read(new ByteArrayInputStream(os.toByteArray())).getWidth());
		os.reset();
		BarcodeUtil3.getImage(os, "S01125", "Code39", "png", 2, 60, true, true);
		assertEquals("S01125.", decode(os.toByteArray()));
		os.reset();
		BarcodeUtil3.getImage(os, "123", "Nope", "png", 2, 60, true, false);
		assertEquals(0, os.size());
	}

	@Test
	public void barcode4jWritesCode39AndCode128() throws Exception {
		for (String type : new String[] { "Code39", "Code128" }) {
			for (String format : new String[] { "png", "jpg" }) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// BarcodeUtil4 takes a single size number, 150 here, and both png and jpg output
				// must decode to the input text.
				BarcodeUtil4.getImage(os, "ABC123", type, format, 150, true, false);
				assertEquals("ABC123", decode(os.toByteArray()), type + format);
			}
		}
		// 不显示文字时图像只有条码
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// With the text flag off the image must be shorter, which shows the readable text is drawn
		// only when asked for.
		BarcodeUtil4.getImage(os, "ABC123", "Code128", "png", 150, false, false);
		int height = ImageIO.read(new ByteArrayInputStream(os.toByteArray())).getHeight();
		os.reset();
		BarcodeUtil4.getImage(os, "ABC123", "Code128", "png", 150, true, false);
		assertTrue(height < ImageIO.read(new ByteArrayInputStream(os.toByteArray())).getHeight());
		os.reset();
		BarcodeUtil4.getImage(os, "ABC123", "Nope", "png", 150, true, false);
		assertEquals(0, os.size());
	}
}
