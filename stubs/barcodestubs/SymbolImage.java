/*
 * 桩代码（stub）：下面三个条码库的替身共用的绘制方法，它们都不能从任何仓库获得：
 * org.jbarcode、jbarcodebean、com.barcodelib.barcode。
 * 条码的编码和绘制交给 okapibarcode。
 */
package barcodestubs;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import uk.org.okapibarcode.backend.Code3Of9;
import uk.org.okapibarcode.backend.Code3Of9Extended;
import uk.org.okapibarcode.backend.Code93;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.backend.MsiPlessey;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.backend.Upc;
import uk.org.okapibarcode.graphics.Color;
import uk.org.okapibarcode.output.Java2DRenderer;

public class SymbolImage {

	/**
	 * 编码并绘制条码
	 * @param checkDigit 可选校验位的条码加上校验位，必有校验位的条码显示校验位
	 */
	public static BufferedImage paint(Symbol symbol, String code, boolean showText, boolean checkDigit) {
		if (symbol instanceof Code3Of9) {
			((Code3Of9) symbol).setCheckDigit(checkDigit ? Code3Of9.CheckDigit.MOD43 : Code3Of9.CheckDigit.NONE);
		} else if (symbol instanceof Code3Of9Extended) {
			((Code3Of9Extended) symbol).setCheckDigit(checkDigit ? Code3Of9Extended.CheckDigit.MOD43 : Code3Of9Extended.CheckDigit.NONE);
		} else if (symbol instanceof MsiPlessey) {
			((MsiPlessey) symbol).setCheckDigit(checkDigit ? MsiPlessey.CheckDigit.MOD10 : MsiPlessey.CheckDigit.NONE);
		} else if (symbol instanceof Upc) {
			((Upc) symbol).setShowCheckDigit(checkDigit);
		} else if (symbol instanceof Code93) {
			((Code93) symbol).setShowCheckDigits(checkDigit);
		}
		symbol.setHumanReadableLocation(showText ? HumanReadableLocation.BOTTOM : HumanReadableLocation.NONE);
		symbol.setQuietZoneHorizontal(10);
		symbol.setQuietZoneVertical(5);
		symbol.setContent(code);
		BufferedImage image = new BufferedImage(symbol.getWidth(), symbol.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		new Java2DRenderer(g, 1, Color.WHITE, Color.BLACK).render(symbol);
		g.dispose();
		return image;
	}

	/**
	 * 缩放到指定宽高（不大于0时不缩放）并按格式写出
	 */
	public static void write(BufferedImage image, String format, OutputStream os, int width, int height) throws IOException {
		if (width > 0 && height > 0) {
			BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = scaled.createGraphics();
			g.drawImage(image, 0, 0, width, height, null);
			g.dispose();
			image = scaled;
		}
		if (!ImageIO.write(image, "jpg".equalsIgnoreCase(format) ? "jpeg" : format, os)) {
			throw new IOException("不支持的图像格式：" + format);
		}
	}
}
