/*
 * 桩代码（stub）：org.jbarcode 库的替身。条码文字画在条码下方，绘制由 okapibarcode 完成。
 */
package org.jbarcode.paint;

public class BaseLineTextPainter {

	public static BaseLineTextPainter getInstance() {
		return new BaseLineTextPainter();
	}
}
