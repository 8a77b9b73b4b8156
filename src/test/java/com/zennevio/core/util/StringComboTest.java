/*
 * Checks that StringCombo steps through every way to pick count items from a comma-separated list,
 * in lexicographic order. The helper all records each step as "chosen:remaining".
 */
package com.zennevio.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

public class StringComboTest {

	private static List<String> all(String values, int count) {
		StringCombo sc = new StringCombo(values, count);
		List<String> res = new ArrayList<String>();
		// next advances and returns false once no combination remains; current and left read the
		// step it moved to.
		while (sc.next()) {
			res.add(sc.current() + ":" + sc.left());
		}
		return res;
	}

	@Test
	public void enumeratesEveryCombination() {
		assertEquals(Arrays.asList("a:b,c", "b:a,c", "c:a,b"), all("a,b,c", 1));
		assertEquals(Arrays.asList("a,b:c,d", "a,c:b,d", "a,d:b,c", "b,c:a,d", "b,d:a,c", "c,d:a,b"), all("a,b,c,d", 2));
		// Choosing every item yields a single step with nothing left.
		assertEquals(Arrays.asList("a,b,c:"), all("a,b,c", 3));
	}

	@Test
	public void mainPrintsTheDemo() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// main prints to System.out, so output is captured in buf and the original stream is
		// restored in finally.
		System.setOut(new PrintStream(buf));
		try {
			StringCombo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		List<String> lines = Arrays.asList(buf.toString().split("\\R"));
		// The demo output, split on any line break, must have 28 lines. The second line is the
		// first three-item pick, a,b,c, with d,e left.
		assertEquals(3 + 10 + 10 + 5, lines.size());
		assertEquals("a,b,c : d,e", lines.get(1));
		assertTrue(lines.contains("e : a,b,c,d"));
	}
}
