/*
 * Checks MathUtil rounding and number formatting, and that its main method runs without throwing.
 */
package com.zennevio.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class MathUtilTest {

	@Test
	public void roundsAndFormats() {
		// 2.345 rounds away from zero to 2.35 for either sign, and a negative scale returns the
		// value as given.
		assertEquals(2.35, MathUtil.roundDouble(2.345, 2));
		assertEquals(-2.35, MathUtil.roundDouble(-2.345, 2));
		assertEquals(2.345, MathUtil.roundDouble(2.345, -1));
		// format adds thousands separators; format2 does not, and it pads to the scale, so 1234.56
		// at scale 3 gives 1234.560.
		assertEquals("1,234,567.89", MathUtil.format(1234567.891, 2));
		assertEquals("1,235", MathUtil.format(1234.56, 0));
		assertEquals("1234.560", MathUtil.format2(1234.56, 3));
		assertEquals("0", MathUtil.format2(0.2, 0));
		MathUtil.main(new String[0]);
	}
}
