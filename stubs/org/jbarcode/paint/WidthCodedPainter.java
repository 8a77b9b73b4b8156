/*
 * 桩代码（stub）：org.jbarcode 库的替身。条码按模块宽度绘制，绘制由 okapibarcode 完成。
 */
package org.jbarcode.paint;

public class WidthCodedPainter {

	public static WidthCodedPainter getInstance() {
		return new WidthCodedPainter();
	}
}
