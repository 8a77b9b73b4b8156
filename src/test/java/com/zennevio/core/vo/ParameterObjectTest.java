/*
 * Checks that ParameterObject turns a request-style map of String arrays and plain strings into
 * string parameters, and that it moves the __import_ keys and the three web service keys out to
 * their own getters.
 */
package com.zennevio.core.vo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ParameterObjectTest {

	@Test
	public void requestParametersBecomeStringsAndPrivateKeysAreTakenOut() {
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("ONE", new String[] { "1" });
		// Several values are joined with commas by getParameterValue and getMap, while
		// getParameterValues returns the array.
		req.put("MANY", new String[] { "a", "b" });
		req.put("__import_data_id", new String[] { "88" });
		// The import id comes as an array and the table name as a plain string, and both are read
		// back.
		req.put("__import_table_name", "T_X");
		req.put(ParameterObject.KEY_WebServiceParameterStringData, "<x/>");
		req.put(ParameterObject.KEY_WebServiceParameterifCode, "C1");
		req.put(ParameterObject.KEY_WebServiceParameterifEvent, "E1");
		ParameterObject po = new ParameterObject(req);
		assertEquals("88", po.getImportDataId());
		assertEquals("T_X", po.getImportTableName());
		// Keys taken out are gone from getParameters.
		assertNull(po.getParameters().get("__import_data_id"));
		assertEquals("1", po.getParameters().get("ONE"));
		assertEquals("a,b", po.getParameterValue("MANY"));
		assertArrayEquals(new String[] { "a", "b" }, po.getParameterValues("MANY"));
		assertArrayEquals(new String[] { "1" }, po.getParameterValues("ONE"));
		assertNull(po.getParameterValues("NONE"));
		assertEquals("a,b", po.getMap().get("MANY"));
		assertEquals("<x/>", po.getWebServiceParameter());
		assertEquals("C1", po.getWebServiceIfCode());
		assertEquals("E1", po.getWebServiceIfEvent());
		po.setParameterValue("NEW", "");
		// Setting "" gives a one-element array, unlike the null returned for the absent NONE.
		assertArrayEquals(new String[] { "" }, po.getParameterValues("NEW"));
	}
}
