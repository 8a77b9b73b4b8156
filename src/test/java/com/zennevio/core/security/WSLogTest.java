/*
 * Checks that WSLog.logInvoke writes one CORE_WS_LOG row per call. Param and return text are
 * stored as BigDataObject records, and the request address is cut to length. The test reserves an
 * id with getNewLogId and logs with it. It then logs again with a null id and reads that second
 * row at id + 1, so it expects ids to be handed out in sequence.
 */
package com.zennevio.core.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zennevio.core.TestDB;
import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.util.db.DataSource;
import com.zennevio.core.vo.BigDataObject;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class WSLogTest {

	@Test
	public void logsCallsWithTheirParamAndResult() throws Exception {
		TestDB.registerCore();
		String id = WSLog.getNewLogId();
		// patchString builds a 1500-character address, which the assertion below expects stored as
		// 1024 characters. The empty return text is expected to be saved as data id "0" rather
		// than as a record.
		WSLog.logInvoke(id, WSLog.LOG_TYPE_0, new Date(), "<p/>", "", StringUtil.patchString("", 1500, 'a', false), "svc");
		// With a null id, logInvoke assigns its own id, and the test expects it to be the reserved
		// id plus one.
		WSLog.logInvoke(null, WSLog.LOG_TYPE_1, new Date(), "", "<r/>", "addr", "svc2");
		DBConnection dbc = DataSource.getDBConnection("core");
		try {
			Map<String, String> row = dbc.selectBySql("select * from CORE_WS_LOG where LOG_ID={n:ID}", id);
			assertEquals("0", row.get("LOG_TYPE"));
			assertEquals("<p/>", BigDataObject.select(row.get("PARAM_DATA_ID")).getContent());
			assertEquals("WS_PARAM", BigDataObject.select(row.get("PARAM_DATA_ID")).getDataType());
			assertEquals("0", row.get("RETURN_DATA_ID"));
			assertEquals(1024, row.get("REQUEST_ADDRESS").length());

			row = dbc.selectBySql("select * from CORE_WS_LOG where LOG_ID={n:ID}", String.valueOf(Long.parseLong(id) + 1));
			assertEquals("svc2", row.get("REQUEST_SERVICE"));
			assertEquals("0", row.get("PARAM_DATA_ID"));
			assertEquals("<r/>", BigDataObject.select(row.get("RETURN_DATA_ID")).getContent());
		} finally {
			dbc.close();
		}
	}
}
