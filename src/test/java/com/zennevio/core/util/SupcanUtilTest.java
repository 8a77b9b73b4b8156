/*
 * Checks how SupcanUtil parses grid XML into lists of string maps. It covers plain and checked
 * rows, and the newRow, modifiedRow and deletedRow sections of a change set, keyed by the data
 * element's key attribute. A second test feeds in a document with an external entity and expects
 * the referenced file's content not to appear.
 */
package com.zennevio.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class SupcanUtilTest {

	@Test
	public void readsSelectedAllNewModifiedAndDeletedRows() {
		// Only the row with CHECK_BOX 1 counts as selected. Nested markup inside a field is
		// flattened to its text, so NAME reads "ax".
		String rows = "<data><row><CHECK_BOX>1</CHECK_BOX><ID>1</ID><NAME>a<b>x</b></NAME></row><row><CHECK_BOX>0</CHECK_BOX><ID>2</ID></row></data>";
		List<Map<String, String>> selected = SupcanUtil.getSelectedRows(rows);
		assertEquals(1, selected.size());
		assertEquals("ax", selected.get(0).get("NAME"));
		assertEquals(2, SupcanUtil.getRows(rows).size());

		// The data key attribute lists the key column names, and each row's key attribute supplies
		// their values in the same order.
		String changes = "<data key='K1,K2'><newRow><row><NAME>n</NAME></row></newRow>"
				+ "<modifiedRow><row key='1,2'><CHECK_BOX isModified='true'>1</CHECK_BOX><NAME isModified='false'>m</NAME></row>"
				+ "<row key='3'><NAME>m2</NAME></row></modifiedRow><deletedRow><row key='5,6'/></deletedRow></data>";
		assertEquals("n", SupcanUtil.getNewRows(changes).get(0).get("NAME"));
		List<Map<String, String>> modified = SupcanUtil.getModifiedRows(changes);
		// Of the two modified rows only key='3' is expected back, and its single key value leaves
		// K2 as an empty string.
		assertEquals(1, modified.size());
		assertEquals("3", modified.get(0).get("K1"));
		assertEquals("", modified.get(0).get("K2"));
		assertEquals("m2", modified.get(0).get("NAME"));
		// The key '5,6' is split across K1 and K2.
		Map<String, String> deleted = SupcanUtil.getDeteledRows(changes).get(0);
		assertEquals("5", deleted.get("K1"));
		assertEquals("6", deleted.get("K2"));
		// 空文本没有行；解析出错时抛出，不当作没有改动
		assertTrue(SupcanUtil.getRows("").isEmpty());
		assertTrue(SupcanUtil.getDeteledRows(null).isEmpty());
		// broken lacks its closing tags, so it is not well-formed XML.
		String broken = "<data key='K1'><newRow><row><NAME>n</NAME></row>";
		assertThrows(RuntimeException.class, () -> SupcanUtil.getNewRows(broken));
		assertThrows(RuntimeException.class, () -> SupcanUtil.getModifiedRows(broken));
		assertThrows(RuntimeException.class, () -> SupcanUtil.getDeteledRows(broken));
	}

	@Test
	public void externalEntitiesAreNotExpanded() throws Exception {
		// A temp file with known content gives the entity something to resolve to.
		File secret = Files.createTempFile("secret", ".txt").toFile();
		Files.write(secret.toPath(), "SECRET".getBytes());
		String xml = "<!DOCTYPE data [<!ENTITY x SYSTEM '" + secret.toURI() + "'>]><data><row><ID>&x;</ID></row></data>";
		List<Map<String, String>> rows = SupcanUtil.getRows(xml);
		// The test passes either when the DOCTYPE yields no rows or when &x; is left unexpanded;
		// it fails only if the file's text shows up.
		assertTrue(rows.isEmpty() || !"SECRET".equals(rows.get(0).get("ID")));
	}
}
