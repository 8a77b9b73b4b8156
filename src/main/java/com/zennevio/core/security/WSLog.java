/*
 * Writes one row per web service call into the core log table, using a connection from the core
 * data source. logInvoke uses getNewLogId for a fresh sequence ID when none is given, stores the
 * request and response bodies as big data objects, and trims address and service to the column
 * limits before the insert. Both methods log their exceptions and do not throw them.
 */
package com.zennevio.core.security;

import com.zennevio.core.consts.Sequences;
import com.zennevio.core.consts.Tables;
import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.util.db.DataSource;
import com.zennevio.core.vo.BigDataObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 类描述：对象WSLog，记录webservice服务的调用日志
 */
public class WSLog {

	public static final String LOG_TYPE_0 = "0";// 调用webservice
	public static final String LOG_TYPE_1 = "1";// 调用本系统webservice服务
	/**
	 * Byte limits applied to the address and service values just before the insert, so longer
	 * values are cut to fit the columns.
	 */
	public static int COLUMN_LENGTH_REQUEST_ADDRESS = 1024;
	public static int COLUMN_LENGTH_REQUEST_SERVICE = 1024;

	/**
	 * 功能描述：记录webservices服务日志信息
	 */
	public static void logInvoke(String log_id, String logType, Date date,
			String param, String result, String address, String service) {
		DBConnection dbc = null;
		PreparedStatement stmt = null;
		try {
			if (StringUtil.isEmpty(log_id)) {
				log_id = getNewLogId();
			}
			dbc = DataSource.getDBConnection(DataSource.CORE_DATASOURCE);
			String sql = new StringBuilder("insert into ")
					.append(Tables.CORE_WS_LOG)
					.append("(LOG_ID,LOG_TYPE,LOG_TIME,PARAM_DATA_ID,RETURN_DATA_ID,REQUEST_ADDRESS,REQUEST_SERVICE) ")
					.append(" values(?,?,?,?,?,?,?)").toString();
			stmt = dbc.prepareStatement(sql);

			stmt.setString(1, log_id);
			stmt.setString(2, logType);
			stmt.setTimestamp(3, new Timestamp(date.getTime()));
			// An empty body is recorded as data ID "0" and no big data object is saved for it. The
			// response below follows the same rule.
			if(StringUtil.isEmpty(param)){
				stmt.setString(4, "0");
			}else{
				stmt.setString(4, BigDataObject.save(param, "WS_PARAM", null, null).getDataId());
			}
			if(StringUtil.isEmpty(result)){
				stmt.setString(5, "0");	
			}else{
				stmt.setString(5, BigDataObject.save(result, "WS_RETURN", null, null).getDataId());
			}
			
			stmt.setString(6,StringUtil.limitBytes(address, COLUMN_LENGTH_REQUEST_ADDRESS));
			stmt.setString(7,StringUtil.limitBytes(service, COLUMN_LENGTH_REQUEST_SERVICE));
			stmt.executeUpdate();
		} catch (Exception ex) {
			Log.exception(ex);
		} finally {
			// The statement is closed before the connection it came from. A failure while closing
			// it is ignored, so the connection is still released.
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			if (dbc != null) {
				dbc.close();
			}
		}
	}

	/**
	 * @return 日志ID
	 */
	public static String getNewLogId() {
		DBConnection dbc = null;
		String log_id = null;
		try {
			dbc = DataSource.getDBConnection(DataSource.CORE_DATASOURCE);
			log_id = dbc.getSequence(Sequences.SEQ_CORE_WS_LOG);
		} catch (Exception ex) {
			Log.exception(ex);
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		// Null when the sequence could not be read, since the exception is only logged.
		return log_id;
	}

}
