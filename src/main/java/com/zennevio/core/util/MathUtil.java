/*
 * Static helpers that round a double half-up to a given number of decimals, or turn it into text
 * with a fixed number of decimals, with or without grouping separators. main only prints
 * BigDecimal conversions to the console.
 */
package com.zennevio.core.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MathUtil {

	/**
	 * 功能描述：按指定小数位数四舍五入
	 */
	public static double roundDouble(double v, int scale) {
		// A negative scale returns v unchanged.
		if (scale < 0) {
			return v;
		}

		// Going through Double.toString keeps the short decimal form, so 2.675 rounds to 2.68
		// rather than following its binary expansion.
		BigDecimal b = new BigDecimal(Double.toString(v));
		BigDecimal one = new BigDecimal("1");
		// Dividing by one at the given scale applies HALF_UP, e.g. 1.25 with scale 1 gives 1.3.
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 功能描述：带三位分隔
	 */
	public static String format(double v, int scale) {
		// Scale 2 builds ###,##0.00, so 1234.5 prints as 1,234.50 (default-locale symbols,
		// DecimalFormat's HALF_EVEN rounding).
		String m = "###,##0";
		if( scale>0 ) {
			m=m + ".";
			for (int i = 0; i < scale; i++) {
				m = m + "0";
			}
		}
		
		DecimalFormat df = new DecimalFormat(m);
		return df.format(v);
	}
	
	/**不带三位分隔
	 * @param v
	 * @param scale
	 * @return
	 */
	public static String format2(double v, int scale) {
		// Scale 2 builds 0.00, so 1234.5 prints as 1234.50; scale 0 or less gives an integer.
		String m = "0";
		if( scale>0 ) {
			m=m + ".";
			for (int i = 0; i < scale; i++) {
				m = m + "0";
			}
		}
		
		DecimalFormat df = new DecimalFormat(m);
		return df.format(v);
	}
	
	public static void main(String[] args) {
		System.out.println(new BigDecimal("1.02856E+7"));
		System.out.println(new BigDecimal(new BigDecimal("1.02856E+7").toPlainString()));
		System.out.println(new BigDecimal(Double.toString(Double.parseDouble("1.02856E+7"))));
		System.out.println(new BigDecimal(1.02856E07));
		System.out.println(new BigDecimal("185581.92"));
		System.out.println(new BigDecimal(Double.toString(Double.parseDouble("185581.92"))));
		System.out.println(new BigDecimal(185581.92));
		System.out.println(new BigDecimal(StringUtil.parseDouble("185581.92", 0)));
		System.out.println(StringUtil.parseDouble("185581.92", 0));
		System.out.println(new BigDecimal(new BigDecimal(Double.toString(StringUtil.parseDouble("185581.92", 0))).toPlainString()));
		
		String s="";
		System.out.println(s.split(",").length);
	}
}
