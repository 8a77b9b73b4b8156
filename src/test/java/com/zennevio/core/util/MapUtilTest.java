/*
 * Pins down MapUtil's map and list helpers: copy modes, building an XML tree from a flat list,
 * sorting, cloning and getString. The helpers m and ids build string maps and pull the ID
 * attributes out of dom4j element lists, so results compare as plain lists.
 */
package com.zennevio.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

public class MapUtilTest {

	/**
	 * Builds a HashMap from alternating key and value arguments; an odd count throws on the last
	 * key.
	 */
	private static Map<String, String> m(String... kv) {
		Map<String, String> res = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			res.put(kv[i], kv[i + 1]);
		}
		return res;
	}

	/**
	 * Casts each entry to a dom4j Element, since elements and selectNodes return untyped lists
	 * here.
	 */
	private static List<String> ids(List<?> elements) {
		List<String> res = new ArrayList<String>();
		for (Object o : elements) {
			res.add(((Element) o).attributeValue("ID"));
		}
		return res;
	}

	@Test
	public void copyMapModes() {
		Map<String, String> from = m("A", "1", "B", "", "C", "3");
		Map<String, String> to = m("A", "x", "B", "y", "C", "");
		// Mode 0 copies every value, including the empty B.
		MapUtil.copyMap(from, to, 0);
		assertEquals(m("A", "1", "B", "", "C", "3"), to);
		to = m("A", "x", "B", "y", "C", "");
		// Mode 1 skips empty source values, so B keeps y.
		MapUtil.copyMap(from, to, 1);
		assertEquals(m("A", "1", "B", "y", "C", "3"), to);
		to = m("A", "x", "B", "y", "C", "");
		// Mode 2 only fills target keys that are empty, so only C changes, to 3.
		MapUtil.copyMap(from, to, 2);
		assertEquals(m("A", "x", "B", "y", "C", "3"), to);
	}

	@Test
	public void list2XmlBuildsSortedTree() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(m("ID", "1", "PID", "", "SORT", "10"));
		list.add(m("ID", "2", "PID", "", "SORT", "9"));
		list.add(m("ID", "3", "PID", "1", "SORT", "2"));
		list.add(m("ID", "4", "PID", "1", "SORT", "10"));
		list.add(m("ID", "5", "PID", "4", "SORT", "1"));
		// Rows with an empty PID become roots. By default SORT orders numerically, so 9 comes
		// before 10, giving roots 2,1 and children 3 (SORT 2) before 4 (SORT 10); row 5 nests
		// under 4. Each call gets a clone, so list itself is passed on to the later calls.
		Document doc = MapUtil.list2Xml(MapUtil.cloneListMap(list), "ID", "PID", "SORT", "node", "nodes");
		assertEquals(Arrays.asList("2", "1"), ids(doc.getRootElement().elements()));
		assertEquals(Arrays.asList("3", "4"), ids(doc.selectNodes("/nodes/node[@ID='1']/node")));
		assertEquals(Arrays.asList("5"), ids(doc.selectNodes("//node[@ID='4']/node")));
		// Passing false gives roots 1,2 and children 4,3, the reverse of the default at both
		// levels.
		doc = MapUtil.list2Xml(MapUtil.cloneListMap(list), "ID", "PID", "SORT", "node", "nodes", false);
		assertEquals(Arrays.asList("1", "2"), ids(doc.getRootElement().elements()));
		assertEquals(Arrays.asList("4", "3"), ids(doc.selectNodes("/nodes/node[@ID='1']/node")));
		doc = MapUtil.list2Xml(MapUtil.cloneListMap(list), "ID", "PID", "SORT", "node", "nodes", true, false);
		assertEquals(Arrays.asList("1", "2"), ids(doc.getRootElement().elements()));
		// A null list yields a document with an empty root element, and a null SORT name is
		// accepted.
		assertEquals(0, MapUtil.list2Xml(null, "ID", "PID", null, "node", "nodes").getRootElement().elements().size());

		// sortList reorders list in place. The expected order 9,2,10,10,1 is a descending
		// comparison of the values as text.
		MapUtil.sortList(list, "SORT", false, false);
		assertEquals(Arrays.asList("9", "2", "10", "10", "1"), Arrays.asList(list.get(0).get("SORT"), list.get(1).get("SORT"),
				list.get(2).get("SORT"), list.get(3).get("SORT"), list.get(4).get("SORT")));
	}

	@Test
	public void clonesAndGetString() {
		Map<String, String> src = m("A", "1");
		// cloneMap returns a different map object with the same entries.
		Map<String, String> copy = MapUtil.cloneMap(src);
		assertNotSame(src, copy);
		assertEquals(src, copy);
		List<String> l = Arrays.asList("a", "b");
		assertEquals(l, MapUtil.cloneList(l));
		assertNull(MapUtil.cloneList(null));
		// cloneListMap copies the maps themselves, not only the list that holds them.
		List<Map<String, String>> lm = MapUtil.cloneListMap(Arrays.asList(src));
		assertNotSame(src, lm.get(0));
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("S", new String[] { "x", "y" });
		// A String[] value is joined with commas. A missing key gives "", while a null map gives
		// null.
		assertEquals("x,y", MapUtil.getString(p, "S"));
		assertEquals("", MapUtil.getString(p, "none"));
		assertNull(MapUtil.getString(null, "S"));
	}
}
