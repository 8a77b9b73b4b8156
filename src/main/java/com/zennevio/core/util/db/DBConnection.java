/*
 * Wraps one JDBC connection and runs SQL written in a brace-marker template language, returning
 * rows as maps of upper-cased column labels to strings. prepareStatement first pastes {p:} values
 * into the text, then processSql rewrites {dac:}, {sql[...]} and typed {dt:}/{n:} markers into
 * named placeholders. Those are swapped for "?" and bound with values that value() resolves from a
 * Map, List or single object, or from built-in sysdate, login. and sys. names. Every query, count
 * and paging helper funnels through queryResultSetBySql or updateBySql, and dbType picks the
 * dialect for paging, date literals and code conversion. The lastSQL fields and lastUUID are
 * overwritten on each call, so log lines describe only the latest statement.
 */
package com.zennevio.core.util.db;

import com.zennevio.core.ResourcePool;
import com.zennevio.core.components.User;
import com.zennevio.core.consts.Tables;
import com.zennevio.core.security.BizException;
import com.zennevio.core.security.Log;
import com.zennevio.core.util.DateUtil;
import com.zennevio.core.util.MapUtil;
import com.zennevio.core.util.StringUtil;
import com.zennevio.core.vo.PageQueryObject;
import com.zennevio.core.vo.ThreadObject;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 数据库连接
 * 提供基本的增删改查功能
 * 标记"{}"内为参数（需替换），类型为dt日期、n数值、其他字符串
 * n:A 数值不用单引号
 * dt:A 日期不用单引号
 * {p:A} A为参数名 使用传入的参数对象中的A参数来替换sql中的当前{}中内容
 * {dac:A} A为dac规则key 使用配置环境类的dac来替换sql中的当前{}中内容
 * {sql[A#B]:C} A为内容长度，B为%like%表示内容前后加%，为n表示内容作为数值处理，
 * 				为s表示内容作为字符串处理 C为内容
 */
public class DBConnection {
    /** 数据库连接 */
    private Connection conn = null;
    /**
     * Set once by the constructor, when this wrapper is built.
     */
    private Date createTime = null;

    /**
     * Stored for callers only: nothing in this class reads it apart from its getter.
     */
    private ThreadObject to = null;

    /**
     * Random id from StringUtil.getUUID, created in both constructors, that identifies this
     * wrapper instance.
     */
    private String uid = "";
    /**
     * Set only by the Connection constructor and left empty by the driver/URL one. getSequence
     * compares it with DataSource.CORE_DATASOURCE to decide whether to borrow the core connection.
     */
    private String dsName = "";

    public String getDSName() {
        return dsName;
    }

    /**
     * Returns the display text, with values inlined and quoted, not the "?" text that was actually
     * prepared. That text is kept in lastSQL1.
     */
    public String getLastSQL() {
        return lastSQL;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getUID() {
        return uid;
    }

    public ThreadObject getThreadObject() {
        return to;
    }

    public void setThreadObject(ThreadObject to) {
        this.to = to;
    }

    /**
     * When false, every {dac:key} marker becomes " 1=1 ", so the row filter is dropped and the
     * surrounding WHERE stays valid.
     */
    private boolean dac = true;

    public boolean isDAC() {
        return dac;
    }

    public void setDAC(boolean dac) {
        this.dac = dac;
    }

    /**
     * Gates every Log.debug call here: SQL text, execution time and row or update counts.
     */
    private boolean debugLog = true;
    
    public boolean isDebugLog() {
        return debugLog;
    }
    
    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }
    
    /**
     * When true, resultSet2List asks Log.logBigData after each row and aborts the read with a
     * BizException once it answers true.
     */
    private boolean exBigData = true;
    
    public boolean isExBigData() {
        return exBigData;
    }
    
    public void setExBigData(boolean exBigData) {
        this.exBigData = exBigData;
    }

    /**
     * Oracle is the fallback: the driver constructor changes it only for sybase, mysql or
     * sqlserver driver names. Any dialect not handled by name gets ROWNUM paging, to_date literals
     * and sequence nextval.
     */
    private DBType dbType = DBType.oracle;

    public DBType getDBType() {
        return dbType;
    }

    /**
     * 数据库连接
     * 
     * @param conn
     * @param dbType
     * @param dsName
     */
    public DBConnection(Connection conn, DBType dbType, String dsName) {
        // Wraps a connection handed in by the caller and forces auto-commit on. A failure to set
        // auto-commit is swallowed, so the object is still built.
        this.dbType = dbType;
        this.dsName = dsName;
        this.conn = conn;
        createTime = new Date();
        uid = StringUtil.getUUID();
        try {
            this.conn.setAutoCommit(true);
        } catch (SQLException ex) {
        }
    }
    
    /**
     * 根据驱动、地址、用户名、密码创建数据库连接
     * 
     * @param driver
     * @param url
     * @param userName
     * @param pwd
     * @throws Exception
     */
    public DBConnection(String driver, String url, String userName, String pwd) throws Exception {
        // Loads the driver class, then picks the dialect from its name without regard to case,
        // testing sybase first, then mysql, then sqlserver. Any other name keeps oracle.
        Class.forName(driver);
        if (driver.toLowerCase().indexOf("sybase") >= 0)
            dbType = DBType.sybase;
        else if (driver.toLowerCase().indexOf("mysql") >= 0)
            dbType = DBType.mysql;
        else if (driver.toLowerCase().indexOf("sqlserver") >= 0)
            dbType = DBType.sqlserver;
        // The connection is opened directly and is not taken from DataSource, yet close() still
        // asks DataSource to remove it.
        conn = DriverManager.getConnection(url, userName, pwd);
        createTime = new Date();
        uid = StringUtil.getUUID();
        conn.setAutoCommit(true);
    }

    /**
     * 开始事务
     * 
     * @throws SQLException
     */
    public void beginTransaction() throws SQLException {
        // Only turns auto-commit off. commitTransaction and rollbackTransaction do not turn it
        // back on, so later statements on this connection stay inside a transaction until the
        // caller commits again.
        conn.setAutoCommit(false);
    }

    /**
     * 回滚事务
     */
    public void rollbackTransaction() {
        // Errors are logged and swallowed, so the caller cannot tell whether the rollback
        // happened.
        try {
            conn.rollback();
        } catch (Exception ex) {
            Log.exception(ex);
        }
    }

    /**
     * 提交事务
     * 
     * @throws SQLException
     */
    public void commitTransaction() throws SQLException {
        // Unlike rollback, a failed commit is logged and then rethrown to the caller.
        try {
            conn.commit();
        } catch (Exception ex) {
            Log.exception(ex);
            throw ex;
        }
    }

    public Connection getConnection() {
        return conn;
    }

    /**
     * Closes the connection only if it is still open, then deregisters this wrapper from
     * DataSource. If isClosed or close throws, the error is logged and the deregistration is
     * skipped.
     */
    public void close() {
        try {
            if (!conn.isClosed())
                conn.close();
            DataSource.removeUsingDBConnection(this);
        }
        catch (Exception ex) {
            Log.exception(ex);
        }
    }

    /**
     * 创建存储过程调用语句
     * 
     * @param sql
     * @return
     * @throws SQLException
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        // Passes the SQL straight to JDBC: no brace markers are processed for stored-procedure
        // calls.
        return conn.prepareCall(sql);
    }

    /**
     * 创建预编译语句
     * 
     * @param sql
     * @return
     * @throws SQLException
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // A null parameter still runs full marker processing. Built-in names resolve, and every
        // other marker becomes a literal null in the SQL.
        return prepareStatement(sql, null);
    }
    
    /**
     * 解析sql中的{}参数，参数名写入paramNames，sql内直接给出的值写入outParams
     */
    private String processSql(String sql,List<String> paramNames,Map<String,String> outParams) {
        // Marker names generated here start with "#P", a random number from 0 to 999 and "_", plus
        // a running count, for example "#P417_3". The prefix keeps them apart from caller
        // parameter names when they are looked up in outParams.
        String prefix = new StringBuilder("#P").append(new Random(System.currentTimeMillis()).nextInt(1000)).append("_").toString();
        String processedSql = sql;
        // Counts literal values taken from the SQL text, giving each its own generated name.
        int pcnt = 0;
        int startIdx = 0,endIdx = 0;
        //替换用户dac
        while (processedSql.indexOf("{dac:", startIdx) >= 0) {
            startIdx = processedSql.indexOf("{dac:", startIdx);
            endIdx = processedSql.indexOf("}", startIdx + 1);
            if (endIdx < 0)
                break;
            String dac = processedSql.substring(startIdx + 5, endIdx);
            dac = (!this.dac||DataSource.getDBM() == null) ? " 1=1 " : DataSource.getDBM().getSqlParamDAC(dac);
            processedSql = new StringBuilder().append(processedSql.substring(0, startIdx)).append(dac).append(processedSql.substring(endIdx + 1)).toString();
            // Moves the search start past the inserted rule text, so braces inside that text are
            // not read as another dac marker.
            startIdx += dac.length();
        }
        // These two fixed markers have no colon part, so they become plain SQL text before the
        // generic loop would parse them as parameters.
        processedSql = processedSql.replaceAll("\\{sql\\[isnotnull\\]\\}", " is not null ");
        processedSql = processedSql.replaceAll("\\{sql\\[isnull\\]\\}", " is null ");
        startIdx = 0;
        endIdx = 0;
        //循环获取参数
        while(processedSql.indexOf("{",startIdx)>0) {
            startIdx = processedSql.indexOf("{",startIdx);
            endIdx = processedSql.indexOf("}", startIdx);
            if (endIdx < 0) break;
            // Splits the marker text at the first colon: the part before it is the type, and the
            // part after it is the name. For "{dt[-1]:begin}" the type is "dt", the bracket
            // argument is "-1" and the name is "begin". With no colon, the whole text is the name
            // and the type is empty.
            String paramStr = processedSql.substring(startIdx+1, endIdx);
            String paramName = paramStr.substring(paramStr.indexOf(":") + 1);
            String paramType = "";
            String paramType2 = "";
            if (paramStr.indexOf(":")>0) paramType = paramStr.substring(0,paramStr.indexOf(":"));
            if (paramType.indexOf("[")>=0&&paramType.endsWith("]")) {
                paramType2 = paramType.substring(paramType.indexOf("[") + 1,paramType.length()-1);
                paramType = paramType.substring(0, paramType.indexOf("["));
            }
            //支持日期字符串
            if ("dt".equalsIgnoreCase(paramType)&&paramStr.indexOf("'")>0&&paramStr.endsWith("'")) {
                pcnt++;
                if (!StringUtil.isEmpty(paramType2))
                    paramName = new StringBuilder("dt[").append(paramType2).append("]:").append(prefix).append(pcnt).toString();
                else
                    paramName = new StringBuilder("dt:").append(prefix).append(pcnt).toString();
                // Extends the replaced span over the closing brace, which is not part of paramStr.
                endIdx++;
                outParams.put(paramName, paramStr.substring(paramStr.indexOf("'")+1,paramStr.length()-1));
            //sql内支持字符串
            } else if ("sql".equalsIgnoreCase(paramType)&&paramType2.indexOf("#")>0) {
                int length = StringUtil.parseInt(paramType2.substring(0,paramType2.indexOf("#")), 0);
                String kind = paramType2.substring(paramType2.indexOf("#")+1);
                String marker = new StringBuilder("{sql[").append(paramType2).append("]:").toString();
                // Worked example: for "{sql[3#n]:123}" the header "{sql[3#n]:" is 10 characters
                // long. endIdx becomes start+10+3+1 = start+14, which covers the closing brace,
                // and the text is the 3 characters "123". A length that cannot be parsed counts as
                // 0.
                endIdx=startIdx+marker.length()+length+1;
                String text = processedSql.substring(startIdx+marker.length(),endIdx-1);
                //支持%按文本类型前后加百分号
                if ("%like%".equals(kind)) {
                    pcnt++;
                    paramName = prefix+pcnt;
                    outParams.put(paramName, new StringBuilder("%").append(text).append("%").toString());
                //支持n按数值类型
                } else if ("n".equals(kind)) {
                    pcnt++;
                    paramName = new StringBuilder("n:").append(prefix).append(pcnt).toString();
                    outParams.put(paramName, text);
                //支持s按文本类型
                } else if ("s".equals(kind)) {
                    pcnt++;
                    paramName = prefix+pcnt;
                    outParams.put(paramName, text);
                } else {
                    startIdx = endIdx;
                    continue;
                }
            } else {
                // Ordinary markers such as {name}, {n:x} or {dt[1]:d} keep their full text as the
                // name, with the type prefix included, so callers parse the type again.
                paramName = paramStr;
                endIdx++;
            }

            // Names are appended in text order, which later becomes the order of the "?" bind
            // positions. A marker that appears twice is listed twice.
            paramNames.add(paramName);
            processedSql = new StringBuilder().append(processedSql.substring(0, startIdx)).append("{").append(paramName).append("}").append(processedSql.substring(endIdx)).toString();
            startIdx++;
        };
        return processedSql;
    }
    
    /**
     * Raw SQL exactly as the caller passed it, logged when execution fails.
     */
    private String lastSQL0 = null;
    /**
     * Text after marker processing, with bound values shown as "?" and null values as literal
     * null. This is the SQL that is actually prepared.
     */
    private String lastSQL1 = null;
    /**
     * Display form with values inlined: dates wrapped in the dialect's conversion function,
     * numbers bare, and everything else in single quotes.
     */
    private String lastSQL = null;

    /**
     * Short tag from newLastUUID, written into every log line of one execution so they can be
     * matched up.
     */
    private String lastUUID = null;

    /**
     * 创建预编译语句，替换sql中的参数
     * 
     * @param sql
     * @param param
     * @return
     * @throws SQLException
     */
    public PreparedStatement prepareStatement(String sql,Object param) throws SQLException {
        // All three texts start as the raw SQL, so a failure before processing still logs
        // something.
        lastSQL0 = sql;
        lastSQL1 = sql;
        lastSQL = sql;
        // Current user, used by value() to resolve login.* names.
        User user = ResourcePool.getCurrentUser();
        //处理sql
        String sqlText = sql.replaceAll("\r\n", "\n");
        // Counts parameters looked up through value(): {p:} substitutions and every marker whose
        // value is not written in the SQL. Zero allows the positional "?" fallback below.
        int cnt = 0;
        List params = new ArrayList();
        int startIdx = 0,endIdx = 0;
        //循环获取参数
        while(sqlText.indexOf("{p:")>=0) {
            startIdx = sqlText.indexOf("{p:",startIdx);
            endIdx = sqlText.indexOf("}", startIdx + 1);
            if (endIdx < 0) break;
            String varName = sqlText.substring(startIdx + 3, endIdx);
            Object val = value(varName, param, "",user);
            sqlText = new StringBuilder(sqlText.substring(0, startIdx)).append(val == null ? "null" : val.toString()).append(sqlText.substring(endIdx+ 1)).toString();
            cnt++;
        }
        List<String> paramNames = new ArrayList<String>();
        Map<String,String> outParams = new HashMap<String,String>();
        String processedSql = processSql(sqlText,paramNames,outParams);
        lastSQL1 = processedSql;
        lastSQL = processedSql;
        //循环获取参数
        for (String paramStr:paramNames) {
            String paramName = paramStr.substring(paramStr.indexOf(":") + 1);
            String paramType = "";
            String paramType2 = "";
            if (paramStr.indexOf(":")>0) paramType = paramStr.substring(0,paramStr.indexOf(":"));
            if (paramType.indexOf("[")>=0&&paramType.endsWith("]")) {
                paramType2 = paramType.substring(paramType.indexOf("[") + 1,paramType.length()-1);
                paramType = paramType.substring(0, paramType.indexOf("["));
            }
            Object val = null;
            // Values written in the SQL are converted by type here: dt through StringUtil.toDate,
            // n through BigDecimal, where unparsable text leaves null, and all others as plain
            // strings.
            if (outParams.containsKey(paramStr)) {
                if ("dt".equalsIgnoreCase(paramType)) 
                    val = StringUtil.toDate(outParams.get(paramStr));
                else if ("n".equalsIgnoreCase(paramType)) {
                    try {
                        val = new BigDecimal(new BigDecimal(outParams.get(paramStr)).toPlainString());
                    }
                    catch(Exception ex) {}
                }
                else
                    val = outParams.get(paramStr);
            } else {
                val = value(paramName, param, paramType, user);
                cnt++;
            }
            // A null value is not bound. Its marker becomes literal null in both the prepared and
            // the display text, so no "?" is added for it.
            if (val == null) {
                //处理sql
                lastSQL = lastSQL.replace(new StringBuilder("{").append(paramStr).append("}").toString(), "null");
                lastSQL1 = lastSQL1.replace(new StringBuilder("{").append(paramStr).append("}").toString(), "null");
            } else {
                //处理sql
                if ("dt".equalsIgnoreCase(paramType)) {
                    if (!StringUtil.isEmpty(paramType2))
                        val = DateUtil.addDays(((Date)val), StringUtil.parseInt(paramType2, 0));
                    String dt = StringUtil.dateToString((Date)val);
                    // Date text longer than ten characters is treated as carrying a time part and
                    // gets the datetime mask. MySQL uses STR_TO_DATE, Sybase a quoted string, and
                    // every other dialect to_date. This affects only the display text.
                    if (dt.length()>10) {
                        if (dbType==DBType.mysql) dt = new StringBuilder("STR_TO_DATE('").append(dt).append("','%Y-%m-%d %H:%i:%S')").toString();
                        else if (dbType==DBType.sybase) dt = new StringBuilder("'").append(dt).append("'").toString();
                        else dt = new StringBuilder("to_date('").append(dt).append("','yyyy-mm-dd hh24:mi:ss')").toString();
                    }
                    else {
                        if (dbType==DBType.mysql) dt = new StringBuilder("STR_TO_DATE('").append(dt).append("','%Y-%m-%d')").toString();
                        else if (dbType==DBType.sybase) dt = new StringBuilder("'").append(dt).append("'").toString();
                        else dt = new StringBuilder("to_date('").append(dt).append("','yyyy-mm-dd')").toString();
                    }
                    lastSQL = lastSQL.replace(new StringBuilder("{").append(paramStr).append("}").toString(), dt);
                } else if ("n".equalsIgnoreCase(paramType)) {
                    lastSQL = lastSQL.replace(new StringBuilder("{").append(paramStr).append("}").toString(), val.toString());
                } else {
                    lastSQL = lastSQL.replace(new StringBuilder("{").append(paramStr).append("}").toString(), new StringBuilder("'").append(val.toString()).append("'").toString());
                }
                // String.replace swaps every occurrence, so a repeated marker turns into several
                // "?" on its first pass. Its repeated entry in paramNames then adds the matching
                // extra value, which keeps the bind positions and the values aligned.
                lastSQL1 = lastSQL1.replace(new StringBuilder("{").append(paramStr).append("}").toString(), "?");
                //输出参数
                params.add(val);
            }
        }
        //没有参数，并且sql中有？号
        if (param!=null&&cnt==0&&lastSQL0.indexOf("?")>0) {
            if (param instanceof List) 
                params.addAll((List)param);
            else if (params.isEmpty()&&!(param instanceof Map))
                params.add(param);
        }
        
        //创建语句并设置参数
        PreparedStatement stmt = conn.prepareStatement(lastSQL1);
        for (int i=0;i<params.size();i++) {
            Object val = params.get(i);
            if (val == null) stmt.setNull(i + 1, Types.NULL);
            else if (val instanceof Date) stmt.setTimestamp(i + 1,new Timestamp(((Date)val).getTime()));
            else if (val instanceof BigDecimal) stmt.setBigDecimal(i + 1, (BigDecimal)val);
            else stmt.setString(i + 1, val.toString());
        }
        return stmt;
    }
    
    /**
     * Resolution order: sysdate and sysdatetime first, then login.* from the current user, then
     * sys.* from the DBM configuration, and only then param. Built-in names therefore ignore param
     * and the marker type, so sysdate yields a Date even in an untyped marker. login.* gives null
     * without a user, and sys.* gives null without a DBM.
     */
    private Object value(String name,Object param,String paramType,User user) {
        //系统内置参数
        if ("sysdate".equalsIgnoreCase(name)) return StringUtil.toDate(StringUtil.getSysdate());
        if ("sysdatetime".equalsIgnoreCase(name)) return StringUtil.toDate(StringUtil.getSysdatetime());
        //当前登录用户参数
        if (name.startsWith("login.")) return user!=null?user.getUserParameter(name.substring(6)):null;
        //配置文件系统参数
        if (name.startsWith("sys.")) 
            return DataSource.getDBM()!=null?DataSource.getDBM().getSqlParamSys(name.substring(4)):null;
        
        // A Map is read by key, and a missing key gives null. A List always gives its first
        // element, whatever the name. Any other object is itself the value for every name, which
        // is how dropTempTable passes a single String.
        Object val = param;
        if (param == null) return null;
        //判断是否存在name参数
        if (param instanceof Map) {
            if (!((Map)param).containsKey(name)) return null;
            val = ((Map)param).get(name);
        }
        else if (param instanceof List) {
            if (((List)param).isEmpty()) return null;
            val = ((List)param).get(0);
        }
        
        // dt accepts a String, which is parsed, or a Date. Any other type yields null.
        if ("dt".equalsIgnoreCase(paramType)) {
            Date dt = null;
            if (val instanceof String)
                dt = StringUtil.toDate((String)val);
            else if (val instanceof Date)
                dt = (Date)val;
            return dt;
        } else if ("n".equalsIgnoreCase(paramType)) {
            try {
                // Round-trips through toPlainString so exponent forms become plain digits, for
                // example "1E+3" becomes 1000. A failed parse returns null, as does a null value,
                // whose toString throws inside the try.
                return new BigDecimal(new BigDecimal(val.toString()).toPlainString());
            }
            catch(Exception ex) {
            }
            return null;
        } else {
            return val==null?null:val.toString();
        }
    }

    /**
     * 结果集转列表
     * 
     * @param rs
     *            结果集
     * @return 列表
     */
    public List<Map<String, String>> resultSet2List(ResultSet rs) throws SQLException {
        // Reads every remaining row through resultSet2Map2 but does not close the result set; the
        // query helpers close it and its statement.
        List<Map<String, String>> lst = new ArrayList<Map<String, String>>();
        Map<String, String> m = null;
        int size = 0;
        try {
            while (rs.next()) {
                m = resultSet2Map2(rs);
                size++;
                // Log.logBigData decides the row limit. When it answers true, a BizException stops
                // the read, and because only SQLException is caught below, it reaches the caller
                // without being logged here.
                if (exBigData && Log.logBigData(size, new StringBuilder("LAST SQL:").append(lastSQL).toString())) {
                    Log.info(new StringBuilder("SQL[").append(lastUUID).append("] resultSet count:").append(size).toString());
                    throw new BizException(new StringBuilder("查询结果超过了").append(size).append("，数据量过多！").toString());
                }
                else
                    lst.add(m);
            }
        }
        catch (SQLException ex) {
            Log.exception(ex);
            throw ex;
        }
        if (debugLog) Log.debug(new StringBuilder("SQL[").append(lastUUID).append("] resultSet count:").append(lst.size()).toString());
        return lst;
    }

    /**
     * 结果集转哈希表
     * 
     * @param rs
     *            结果集
     * @return 哈希表
     */
    public Map<String, String> resultSet2Map(ResultSet rs) {
        // Moves the cursor one row forward. It returns null for a null result set, for no further
        // row, or after a logged SQLException.
        try {
            if (rs == null||!rs.next())
                return null;
            else
                return resultSet2Map2(rs);
        }
        catch (SQLException ex) {
            Log.exception(ex);
            return null;
        }
    }

    /**
     * 结果集转哈希表2
     * 
     * @param rs
     *            结果集
     * @return 哈希表
     */
    public Map<String, String> resultSet2Map2(ResultSet rs) {
        // Converts the current row without moving the cursor. Keys are upper-cased column labels,
        // and SQL NULL becomes "". If an error occurs partway, it is logged and the partly filled
        // map is returned, or null if the metadata could not be read.
        Map<String, String> res = null;
        String val = null;
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int cnt = rs.getMetaData().getColumnCount();
            res = new HashMap<String, String>();
            for (int i = 1; i <= cnt; i++) {
                val = rs.getString(i);
                String key = String.valueOf(rsmd.getColumnLabel(i)).toUpperCase();
                if (val == null)
                    res.put(key, "");
                else {
                    int colType = rsmd.getColumnType(i);
                    // TIMESTAMP columns are read with getTimestamp. Every date or time value is
                    // then parsed by StringUtil.toDate and written back with dateToString, and a
                    // value that does not parse becomes "". If that parsing throws, the column is
                    // left out of the map.
                    if (colType == Types.DATE || colType == Types.TIME || colType == Types.TIMESTAMP) {
                        if (colType == Types.TIMESTAMP) {
                            Timestamp ts = rs.getTimestamp(i);
                            if (ts != null)
                                val = ts.toString();
                            else
                                val = "";
                        }
                        try {
                            Date dt = StringUtil.toDate(val.trim());
                            val = dt != null ? StringUtil.dateToString(dt) : "";
                            res.put(key, val);
                        }
                        catch (Exception ex) {
                        }
                    } else if (colType == Types.NUMERIC || colType == Types.DECIMAL || colType == Types.FLOAT || colType == Types.DOUBLE) {
                        // Adds the leading zero some drivers omit for fractions, for example ".5"
                        // becomes "0.5" and "-.25" becomes "-0.25".
                        if (val.charAt(0) == '.')
                            val = "0" + val;
                        else if (val.indexOf("-.") == 0)
                            val = "-0." + val.substring(2);
                        res.put(key, val);
                    } else {
                        res.put(key, val);
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.exception(ex);
        }
        return res;
    }

    /**
     * 获取查询结果
     * 
     * @param sql
     *            sql语句
     * @return 结果集
     */
    public List<Map<String, String>> queryBySql(String sql) throws SQLException {
        return queryBySql(sql, null);
    }

    /**
     * 
     * @param sql
     *            sql语句
     * @param param
     *            参数
     * @return
     * @throws SQLException
     */
    public List<Map<String, String>> queryBySql(String sql, Object param) throws SQLException {
        // Closes the result set and then its statement in finally, ignoring close errors, so they
        // are released even when the row-limit BizException is thrown.
        List<Map<String, String>> lst = new ArrayList<Map<String, String>>();
        ResultSet rs = null;
        try {
            rs = queryResultSetBySql(sql, param);
            lst = resultSet2List(rs);
        }
        finally {
            if (rs != null) {
                Statement stmt = null;
                try {
                    stmt = rs.getStatement();
                    rs.close();
                }
                catch (Exception ex) {
                }
                try {
                    if (stmt != null)
                        stmt.close();
                }
                catch (Exception ex) {
                }
            }
        }
        return lst;
    }

    /**
     * 获取查询纪录总数
     * 
     * @param sql
     *            sql语句
     * @return 纪录总数
     */
    public int countBySql(String sql) throws SQLException {
        return countBySql(sql, null);
    }

    /**
     * 
     * @param sql
     *            sql语句
     * @param param
     *            参数
     * @return
     * @throws SQLException
     */
    public int countBySql(String sql, Object param) throws SQLException {
        // For Sybase, an upper-case "ORDER BY" is lower-cased and everything from the last "order
        // by" on is cut. Mixed-case spellings are left untouched.
        if (dbType==DBType.sybase) {
            sql = sql.replaceAll("ORDER BY", "order by");
            if (sql.lastIndexOf("order by")!=-1)
                sql = sql.substring(0,sql.lastIndexOf("order by"));
        }
        // Counts the rows of the caller's query as a derived table. A result that cannot be
        // parsed, or a missing one, gives 0.
        sql = new StringBuilder("select count(1) cnt from (").append(sql).append(") a").toString();
        return StringUtil.parseInt(selectDataBySql(sql, param), 0);
    }

    /**
     * 分页查询Sql的数据
     * 
     * @param sql
     *            sql语句
     * @param pageIndex
     *            页码
     * @param pageRows
     *            每页行数
     * @return 分页查询对象
     */
    public PageQueryObject pageQueryBySql(String sql, int pageIndex, int pageRows) throws SQLException {
        return pageQueryBySql(sql, pageIndex, pageRows, null);
    }


    /**
     * 分页查询Sql的数据
     * 
     * @param sql
     *            sql语句
     * @param fromIndex
     *            开始索引 从0开始
     * @param maxRows
     *            最多行数
     * @return 结果集
     */
    public ResultSet limitQueryResultSetBySql(String sql, int fromIndex, int maxRows,Object param) throws SQLException {
        // A negative start becomes 0, and a row count of zero or less becomes 10.
        fromIndex = Math.max(0, fromIndex);
        if (maxRows <= 0) maxRows = 10;
        
        // MySQL appends "limit from,max". Other non-Sybase dialects nest the query with ROWNUM:
        // for from=20 and max=10 the inner filter keeps ROWNUM<=30 and the outer keeps
        // PAGE_QUERY_ROW_NUMBER>20, giving rows 21 to 30. That extra column appears in each
        // returned row.
        if (dbType==DBType.mysql) sql = new StringBuilder(sql).append(" limit ").append(fromIndex).append(",").append(maxRows).toString();
        else if (dbType==DBType.sybase) {
            return sybaseLimitQueryResultSetBySql(sql, null, fromIndex, maxRows, param);
        }
        else
            sql = new StringBuilder("select * from (")
                .append("select a.*,ROWNUM PAGE_QUERY_ROW_NUMBER from (").append(sql).append(") a where ROWNUM<=").append(fromIndex + maxRows)
                .append(") aa where PAGE_QUERY_ROW_NUMBER>").append(fromIndex)
                .toString();
        return queryResultSetBySql(sql, param);
    }

    /**
     * 对大数据量分页使用的函数
     * @param sql
     * @param orderBy
     * @param fromIndex
     * @param maxRows
     * @param param
     * @return
     * @throws SQLException
     */
    public ResultSet sybaseLimitQueryResultSetBySql(String sql,String orderBy, int fromIndex, int maxRows,Object param) throws SQLException {
        // Sybase paging through a temporary table. The caller's SQL must contain the marker
        // $datapageplaceholder$ where the select-into clause belongs; without it, the statement
        // runs unchanged and no table is filled.
        fromIndex = Math.max(0, fromIndex);
        if (maxRows <= 0) maxRows = 10;
        // Name is "#TEMP", the current millis and a random number from 0 to 999. Any existing
        // table of that name is dropped first, and a failure of that check is only logged.
        String temp = new StringBuilder("#TEMP").append(System.currentTimeMillis()).append(new Random(System.currentTimeMillis()).nextInt(1000)).toString();
        try {
            String res = selectDataBySql(new StringBuilder("select object_id('").append(temp).append("')").toString());
            if (!StringUtil.isEmpty(res)) updateBySql(new StringBuilder("drop table ").append(temp).toString());
        }
        catch(Exception ex) {
            Log.exception(ex);
        }
        // The marker becomes ",rowid=identity(12) into #TEMP...", so the select writes its rows
        // into the temporary table numbered 1, 2, 3 and so on.
        updateBySql(sql.replaceAll("\\$datapageplaceholder\\$", new StringBuilder(",rowid=identity(12) into ").append(temp).toString()), param);
        // Picks the window by identity column: from=20 and max=10 select rowid 21 to 30. orderBy
        // is appended as given, so it must include the words "order by".
        sql = new StringBuilder("select * from ").append(temp).append(" where rowid>").append(fromIndex).append(" and rowid<=").append(fromIndex+maxRows).toString();
        if (!StringUtil.isEmpty(orderBy)) sql = new StringBuilder(sql).append(" ").append(orderBy).toString();
        return queryResultSetBySql(sql, param);
    }

    /**
     * sybase使用的分页函数
     * 
     * @param sql
     *            sql语句
     * @param pageIndex
     *            页码
     * @param pageRows
     *            每页行数
     * @return 分页查询对象
     */
    public PageQueryObject sybasePageQueryBySql(String sql,String orderBy, int pageIndex, int pageRows,Object param) throws SQLException {
        // Same temporary-table method as sybaseLimitQueryResultSetBySql, but it builds a whole
        // page object. The row total is the update count of the select-into, so no separate count
        // query is needed.
        PageQueryObject pqo = new PageQueryObject();
        String temp = new StringBuilder("#TEMP").append(System.currentTimeMillis()).append(new Random(System.currentTimeMillis()).nextInt(1000)).toString();
        try {
            String res = selectDataBySql(new StringBuilder("select object_id('").append(temp).append("')").toString());
            if (!StringUtil.isEmpty(res)) updateBySql(new StringBuilder("drop table ").append(temp).toString());
        }
        catch(Exception ex) {
            Log.exception(ex);
        }
        pqo.setRowCount(updateBySql(sql.replaceAll("\\$datapageplaceholder\\$", new StringBuilder(",rowid=identity(12) into ").append(temp).toString()), param));
        if (pageRows<=0) pageRows = 10;
        pqo.setPageRows(pageRows);
        if (pqo.getRowCount() > 0) {
            // Ceiling division: 45 rows at 10 per page gives 4 + 1 = 5 pages. The page index is
            // then clamped into 1..pageCount, so page 9 becomes page 5 and page 0 becomes page 1.
            pqo.setPageCount(pqo.getRowCount() / pageRows + (pqo.getRowCount() % pageRows == 0 ? 0 : 1));
            pageIndex = Math.max(1, Math.min(pqo.getPageCount(), pageIndex));
            List<Map<String, String>> lst = new ArrayList<Map<String, String>>();
            ResultSet rs = null;
            try {
                // Page 5 of 10 rows selects rowid greater than 40 and at most 50.
                sql = new StringBuilder("select * from ").append(temp).append(" where rowid>").append((pageIndex-1)*pageRows).append(" and rowid<=").append((pageIndex-1)*pageRows+pageRows).toString();
                if (!StringUtil.isEmpty(orderBy)) sql = new StringBuilder(sql).append(" ").append(orderBy).toString();
                rs = queryResultSetBySql(sql, param);
                lst = resultSet2List(rs);
            }
            finally {
                if (rs != null) {
                    Statement stmt = null;
                    try {
                        stmt = rs.getStatement();
                        rs.close();
                    }
                    catch (Exception ex) {
                    }
                    try {
                        if (stmt != null)
                            stmt.close();
                    }
                    catch (Exception ex) {
                    }
                }
            }
            pqo.setData(lst);
            pqo.setPageIndex(pageIndex);
        }
        return pqo;
    }

    /**
     * 分页查询Sql的数据
     * 
     * @param sql
     *            sql语句
     * @param pageIndex
     *            页码
     * @param pageRows
     *            每页行数
     * @return 分页查询对象
     */
    public PageQueryObject pageQueryBySql(String sql, int pageIndex, int pageRows, Object param) throws SQLException {
        // Runs countBySql first and the paged query second, as two separate statements. When the
        // count is 0, only the row count and page size are set, and data and page index are left
        // unset.
        PageQueryObject pqo = new PageQueryObject();
        pqo.setRowCount(countBySql(sql, param));
        if (pageRows<=0) pageRows = 10;
        pqo.setPageRows(pageRows);
        if (pqo.getRowCount() > 0) {
            pqo.setPageCount(pqo.getRowCount() / pageRows + (pqo.getRowCount() % pageRows == 0 ? 0 : 1));
            pageIndex = Math.max(1, Math.min(pqo.getPageCount(), pageIndex));
            List<Map<String, String>> lst = new ArrayList<Map<String, String>>();
            ResultSet rs = null;
            try {
                // Offset is (pageIndex-1)*pageRows, for example page 3 of 20 rows starts at 40.
                rs = limitQueryResultSetBySql(sql, (pageIndex - 1) * pageRows, pageRows,param);
                lst = resultSet2List(rs);
            }
            finally {
                if (rs != null) {
                    Statement stmt = null;
                    try {
                        stmt = rs.getStatement();
                        rs.close();
                    }
                    catch (Exception ex) {
                    }
                    try {
                        if (stmt != null)
                            stmt.close();
                    }
                    catch (Exception ex) {
                    }
                }
            }
            pqo.setData(lst);
            pqo.setPageIndex(pageIndex);
        }
        return pqo;
    }

    /**
     * 查询第一条数据
     * 
     * @param sql
     *            sql语句
     * @return 结果集
     */
    public Map<String, String> selectBySql(String sql) throws SQLException {
        return selectBySql(sql, null);
    }
    
    /**
     * 查询第一条数据
     * 
     * @param sql
     *            sql语句
     * @return 结果集
     */
    public Map<String, String> selectBySql(String sql, Object param) throws SQLException {
        // Returns only the first row, or null when there is none. A failed query has already
        // closed its own statement in queryResultSetBySql, so rs is null and nothing is closed
        // here.
        Map<String, String> map = null;
        ResultSet rs = null;
        try {
            rs = queryResultSetBySql(sql, param);
            if (rs.next())
                map = resultSet2Map2(rs);
        }
        finally {
            if (rs != null) {
                Statement stmt = null;
                try {
                    stmt = rs.getStatement();
                    rs.close();
                }
                catch (Exception ex) {
                }
                try {
                    if (stmt != null)
                        stmt.close();
                }
                catch (Exception ex) {
                }
            }
        }
        return map;
    }

    /**
     * 查询第一条数据
     * 
     * @param sql
     *            sql语句
     * @return 结果集
     */
    public String selectDataBySql(String sql) throws SQLException {
        return selectDataBySql(sql, null);
    }
    
    /**
     * 查询第一条数据
     * 
     * @param sql
     *            sql语句
     * @return 结果集
     */
    public String selectDataBySql(String sql, Object param) throws SQLException {
        // Returns the first column of the first row as a string. It is null both when there is no
        // row and when that value is SQL NULL.
        String res = null;
        ResultSet rs = null;
        try {
            rs = queryResultSetBySql(sql, param);
            if (rs.next())
                res = rs.getString(1);
        }
        finally {
            if (rs != null) {
                Statement stmt = null;
                try {
                    stmt = rs.getStatement();
                    rs.close();
                }
                catch (Exception ex) {
                }
                try {
                    if (stmt != null)
                        stmt.close();
                }
                catch (Exception ex) {
                }
            }
        }
        return res;
    }

    /**
     * 获取查询结果
     * 
     * @param sql
     *            sql语句
     * @return 结果集
     */
    public List<String> queryDataBySql(String sql) throws SQLException {
        return queryDataBySql(sql, null);
    }
    
    /**
     * 获取查询结果
     * 
     * @param sql
     *            sql语句
     * @return 结果集
     */
    public List<String> queryDataBySql(String sql, Object param) throws SQLException {
        // Collects the first column of every row. The exBigData row limit used by resultSet2List
        // is not applied here.
        List<String> res = new ArrayList<String>();
        ResultSet rs = null;
        try {
            rs = queryResultSetBySql(sql, param);
            while (rs.next())
                res.add(rs.getString(1));
            if (debugLog) Log.debug(new StringBuilder("SQL[").append(lastUUID).append("] resultSet count:").append(res.size()).toString());
            return res;
        }
        finally {
            if (rs != null) {
                Statement stmt = null;
                try {
                    stmt = rs.getStatement();
                    rs.close();
                }
                catch (Exception ex) {
                }
                try {
                    if (stmt != null)
                        stmt.close();
                }
                catch (Exception ex) {
                }
            }
        }
    }

    /**
     * 转化List中的field字段
     * field是,分隔的，第一个字段为主字段对应sql返回的CODE，第二个字段为附加字段对应sql返回的CODE2
     * 
     * @param field
     *            要转化的字段
     * @param sql
     *            转化为显示的sql---至少返回字段CODE(主字段)，可选返回字段CODE2(附加字段)，NAME(结果描述)
     * @param list
     *            要转化的list
     */
    public void convertListBySql(String field, String sql, List<Map<String, String>> list) {
        convertListBySql(field, sql, list, null);
    }
    
    /**
     * 转化List中的field字段
     * field是,分隔的，第一个字段为主字段对应sql返回的CODE，第二个字段为附加字段对应sql返回的CODE2
     * 
     * @param field
     *            要转化的字段
     * @param sql
     *            转化为显示的sql---至少返回字段CODE(主字段)，可选返回字段CODE2(附加字段)，NAME(结果描述)
     * @param list
     *            要转化的list
     * @param param
     *            参数
     */
    public void convertListBySql(String field, String sql, List<Map<String, String>> list, Object param) {
        // CODE and CODE2 go into param2, a separate map filled from the caller's Map through
        // MapUtil.copyMap, so the caller's own map object does not receive these keys.
        Map<String, String> param2 = new HashMap<String,String>();
        if (param!=null&&param instanceof Map) {
            MapUtil.copyMap((Map) param, param2, 0);
        }
        // "A,B" names A as the field to label and B as the extra column matched against CODE2.
        // Without a comma, there is no extra field.
        String mainField = field;
        String subField = "";
        if (field.indexOf(",") > 0) {
            mainField = field.substring(0, field.indexOf(","));
            subField = field.substring(field.indexOf(",") + 1);
        }

        Map<String, String> temp = new HashMap<String, String>();
        
        // Filters the caller's lookup SQL on CODE, bound as a string. MySQL and Sybase convert
        // CODE to character first, so numeric codes compare with the string value.
        String querySql = new StringBuilder("select CODE,NAME from (").append(sql).append(") a where CODE={CODE}").toString();
        if (dbType == DBType.mysql)
            querySql = new StringBuilder("select CODE,NAME from (").append(sql).append(") a where convert(CODE,CHAR)={CODE}").toString();
        else if (dbType == DBType.sybase)
            querySql = new StringBuilder("select CODE,NAME from (").append(sql).append(") a where convert(VARCHAR,CODE)={CODE}").toString();
        // Checks the lower-cased lookup SQL for " code2" first and, if found, also filters CODE2.
        // Otherwise, if the extra field's name occurs in the SQL, that column is filtered against
        // the CODE2 value instead.
        if (sql.toLowerCase().indexOf(" code2") > 0) {
            querySql = new StringBuilder("select CODE,CODE2,NAME from (").append(sql).append(") a where CODE={CODE} and CODE2={CODE2}").toString();
            if (dbType == DBType.mysql)
                querySql = new StringBuilder("select CODE,CODE2,NAME from (").append(sql).append(") a where convert(CODE,CHAR)={CODE} and convert(CODE2,CHAR)={CODE2}").toString();
            else if (dbType == DBType.sybase)
                querySql = new StringBuilder("select CODE,CODE2,NAME from (").append(sql).append(") a where convert(VARCHAR,CODE)={CODE} and convert(VARCHAR,CODE2)={CODE2}").toString();
        } else if (!StringUtil.isEmpty(subField) && sql.toLowerCase().indexOf(subField.toLowerCase()) > 0) {
            querySql = new StringBuilder("select CODE,").append(subField).append(",NAME from (").append(sql).append(") a where CODE={CODE} and ").append(subField).append("={CODE2}").toString();
            if (dbType == DBType.mysql)
                querySql = new StringBuilder("select CODE,").append(subField).append(",NAME from (").append(sql).append(") a where convert(CODE,CHAR)={CODE} and convert(").append(subField).append(",CHAR)={CODE2}").toString();
            else if (dbType == DBType.sybase)
                querySql = new StringBuilder("select CODE,").append(subField).append(",NAME from (").append(sql).append(") a where convert(VARCHAR,CODE)={CODE} and convert(VARCHAR,").append(subField).append(")={CODE2}").toString();
        }

        for (Map<String, String> map : list) {
            String key = StringUtil.null2blank(map.get(mainField));
            String[] keys = new String[] { key };
            // A field value such as "1,3" is looked up code by code.
            if (key.indexOf(",") > 0) {
                keys = key.split(",");
            }
            String label = "";
            for (int i = 0; i < keys.length; i++) {

                if (!StringUtil.isEmpty(keys[i])) {
                    String key2 = StringUtil.null2blank(map.get(subField));
                    // Results are cached per "code,extra" pair, so repeated codes cost one query.
                    // A failed or empty lookup is cached as "".
                    if (!temp.containsKey(new StringBuilder(keys[i]).append(",").append(key2).toString())) {
                        param2.put("CODE", keys[i]);
                        param2.put("CODE2", key2);
                        Map<String, String> map2 = null;
                        try {
                            map2 = selectBySql(querySql,param2);
                        }
                        catch (Exception ex) {
                            Log.exception(ex);
                        }
                        temp.put(new StringBuilder(keys[i]).append(",").append(key2).toString(), map2 == null ? "" : map2.get("NAME"));
                    }
                    // Builds the label with a leading comma that is removed when stored: codes 1
                    // and 3 named X and Z store "X,Z" under "A_label". A single code with no match
                    // stores "". Only an empty or missing field value keeps the raw value.
                    label = new StringBuilder(label).append(",").append(temp.get(new StringBuilder(keys[i]).append(",").append(key2).toString())).toString();
                }
            }
            map.put(new StringBuilder(mainField).append("_label").toString(), StringUtil.isEmpty(label) ? key : label.substring(1));
        }
    }

    /**
     * 获取序列、迭代号
     * 
     * @param seq
     *            序列名（非oracle时使用序列表的SEQ、MAX_ID列）
     * @return 流水号
     * @throws SQLException
     */
    public String getSequence(String seq) throws SQLException {
        return getSequence(seq, 1);
    }

    /**
     * 获取序列、迭代号
     * 
     * @param seq
     *            序列名（非oracle时使用序列表的SEQ、MAX_ID列）
     * @param count
     *            占用数量
     * @return 流水号
     * @throws SQLException
     */
    public String getSequence(String seq, int count) throws SQLException {
        // A count of zero or less is rejected before any database work.
        if (count <= 0)
            throw new SQLException("序列占用必须大于0！");
        String res = "";
        DBConnection dbc = this;
        boolean useCoreDS = false;
        // Non-Oracle dialects always use the core data source's sequence table, and Oracle does
        // too when DataSource.isSeqUseCoreDS() is set and this is not the core source. A borrowed
        // connection is closed in finally.
        if (dbType != DBType.oracle || (DataSource.isSeqUseCoreDS() && !dsName.equals(DataSource.CORE_DATASOURCE))) {
            dbc = DataSource.getDBConnection(DataSource.CORE_DATASOURCE);
            useCoreDS = true;
        }
        try {
            // This tests this wrapper's dialect, not the borrowed connection's.
            if (dbType == DBType.oracle) {
                // For more than one value, CONNECT BY LEVEL draws count numbers from the sequence
                // and the first row is returned.
                if (count > 1)
                    res = dbc.queryDataBySql(new StringBuilder("SELECT ").append(seq).append(".nextval seq FROM DUAL CONNECT BY LEVEL<=").append(count).toString()).get(0);
                else
                    res = dbc.selectDataBySql(new StringBuilder("select ").append(seq).append(".nextval seq from dual").toString());
            } else {
                // 更新迭代号（在事务中更新并读取，行锁保证并发时不重号）
                dbc.beginTransaction();
                // Reserves a block inside a transaction: with MAX_ID at 100 and count 5, this
                // raises it to 101, reads "101" as the result, then adds 4 to reach 105. The
                // caller owns 101 to 105. If no row matches SEQ, nothing is updated and the result
                // is null.
                dbc.updateBySql((new StringBuilder("UPDATE ").append(Tables.CORE_SEQUENCE)).append(" SET MAX_ID= MAX_ID+").append(1).append(" WHERE SEQ='").append(seq.toUpperCase()).append("'").toString());
                res = dbc.selectDataBySql((new StringBuilder("select MAX_ID from ").append(Tables.CORE_SEQUENCE)).append(" where SEQ='").append(seq.toUpperCase()).append("'").toString());
                if (count > 1)
                    dbc.updateBySql((new StringBuilder("UPDATE ").append(Tables.CORE_SEQUENCE)).append(" SET MAX_ID= MAX_ID+").append(count-1).append(" WHERE SEQ='").append(seq.toUpperCase()).append("'").toString());
                dbc.commitTransaction();
            }
        }
        finally {
            if (useCoreDS)
                dbc.close();
        }
        return res;
    }

    /**
     * 获取查询结果
     * 
     * @param sql
     *            sql语句
     * @return 结果集
     */
    public ResultSet queryResultSetBySql(String sql) throws SQLException {
        return queryResultSetBySql(sql, null);
    }

    /**
     * 
     * @param sql
     *            sql语句
     * @param param
     *            参数
     * @return
     * @throws SQLException
     */
    public ResultSet queryResultSetBySql(String sql,Object param) throws SQLException {
        // New log tag for this execution. prepareStatement then refreshes the lastSQL fields used
        // in the logs.
        long startMillis = System.currentTimeMillis();
        lastUUID = newLastUUID();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = prepareStatement(sql, param);
            if (debugLog) Log.debug(new StringBuilder("SQL[").append(lastUUID).append("]:\r\n").append(lastSQL).toString());
            // Restarts the timer after preparing, so the logged time covers executeQuery alone.
            startMillis = System.currentTimeMillis();
            rs = stmt.executeQuery();
        }
        catch (Exception ex) {
            // On failure the statement is closed and the exception, raw SQL and prepared SQL are
            // logged. It is rethrown as a new SQLException with only the message, so the original
            // cause and SQL state are not carried.
            if (stmt != null) stmt.close();
            Log.exception(ex);
            Log.exception(new StringBuilder("SQL0[").append(lastUUID).append("]:\r\n").append(lastSQL0).toString());
            Log.exception(new StringBuilder("SQL1[").append(lastUUID).append("]:\r\n").append(lastSQL1).toString());
            // On success the statement stays open behind the result set, and the caller must close
            // both, as the query helpers here do through rs.getStatement().
            throw new SQLException(ex.getMessage());
        }
        long endMillis = System.currentTimeMillis();
        if (debugLog) Log.debug(new StringBuilder("SQL[").append(lastUUID).append("] executeQuery TimeMillis:").append(endMillis-startMillis).toString());
        return rs;
    }

    /**
     * 执行sql语句
     * 
     * @param sql
     *            sql语句
     * @return 影响结果
     */
    public int updateBySql(String sql) throws SQLException {
        return updateBySql(sql, null);
    }

    /**
     * 
     * @param sql
     *            sql语句
     * @param param
     *            参数
     * @return
     * @throws SQLException
     */
    public int updateBySql(String sql,Object param) throws SQLException {
        // Same preparation, logging and error wrapping as queryResultSetBySql, but the statement
        // is always closed and the update count is returned.
        int res = 0;
        long startMillis = System.currentTimeMillis();
        lastUUID = newLastUUID();
        PreparedStatement stmt = null;
        try {
            stmt = prepareStatement(sql, param);
            if (debugLog) Log.debug(new StringBuilder("SQL[").append(lastUUID).append("]:\r\n").append(lastSQL).toString());
            startMillis = System.currentTimeMillis();
            res = stmt.executeUpdate();
        }
        catch (Exception ex) {
            Log.exception(ex);
            Log.exception(new StringBuilder("SQL0[").append(lastUUID).append("]:\r\n").append(lastSQL0).toString());
            Log.exception(new StringBuilder("SQL1[").append(lastUUID).append("]:\r\n").append(lastSQL1).toString());
            throw new SQLException(ex.getMessage());
        }
        finally {
            if (stmt != null) stmt.close();
        }
        long endMillis = System.currentTimeMillis();
        if (debugLog) Log.debug(new StringBuilder("SQL[").append(lastUUID).append("] executeUpdate TimeMillis:").append(endMillis-startMillis).append(", update count:").append(res).toString());
        return res;
    }

    /**
     * 执行sql语句 
     * 
     * @param sql
     *            sql语句
     * @return 影响结果
     */
    public int batchUpdateBySql(String sql, List<Map> param) throws SQLException {
        // Runs one SQL text once per map in param. The {p:} text substitution of prepareStatement
        // is not applied here, and lastSQL keeps its brace markers, so the debug log shows names,
        // not values.
        lastSQL0 = sql;
        lastSQL1 = sql;
        lastSQL = sql;
        int res = 0;
        User user = ResourcePool.getCurrentUser();
        long startMillis = System.currentTimeMillis();
        lastUUID = newLastUUID();
        PreparedStatement stmt = null;
        try {
            List<String> paramNames = new ArrayList<String>();
            Map<String,String> outParams = new HashMap<String,String>();
            String processedSql = processSql(sql,paramNames,outParams);
            lastSQL1 = processedSql;
            lastSQL = processedSql;
            List<String> paramTypes = new ArrayList<String>();
            List<String> paramTypes2 = new ArrayList<String>();
            for (String paramStr:paramNames) {
                // Every marker becomes "?" whether or not its value will be null. Null values are
                // bound with setNull, so all rows share one statement text.
                lastSQL1 = lastSQL1.replace("{"+paramStr+"}", "?");
                String paramType = "";
                String paramType2 = "";
                if (paramStr.indexOf(":")>0) paramType = paramStr.substring(0,paramStr.indexOf(":"));
                if (paramType.indexOf("[")>=0&&paramType.endsWith("]")) {
                    paramType2 = paramType.substring(paramType.indexOf("[") + 1,paramType.length()-1);
                    paramType = paramType.substring(0, paramType.indexOf("["));
                }
                paramTypes.add(paramType);
                paramTypes2.add(paramType2);
            }

            stmt = conn.prepareStatement(lastSQL1);
            // For each row map, values are bound in paramNames order and the row is added to the
            // batch. Values written in the SQL are converted again on every row.
            for (Map rowParam:param) {
                for (int i=0;i<paramNames.size();i++) {
                    String paramStr = paramNames.get(i);
                    String paramType = paramTypes.get(i);
                    String paramName = paramStr.substring(paramStr.indexOf(":") + 1);
                    
                    Object val = null;
                    if (outParams.containsKey(paramStr)) {
                        if ("dt".equalsIgnoreCase(paramType)) {
                            val = StringUtil.toDate(outParams.get(paramStr));
                        }
                        else if ("n".equalsIgnoreCase(paramType)) {
                            try {
                                val = new BigDecimal(new BigDecimal(outParams.get(paramStr)).toPlainString());
                            }
                            catch(Exception ex) {}
                        }
                        else
                            val = outParams.get(paramStr);
                    } else {
                        val = value(paramName,rowParam, paramType,user);
                    }
                    // The dt bracket offset is applied to any Date value, including sysdate from a
                    // built-in name.
                    if (val instanceof Date && !StringUtil.isEmpty(paramTypes2.get(i)))
                        val = DateUtil.addDays(((Date)val), StringUtil.parseInt(paramTypes2.get(i), 0));
                    if (val==null) stmt.setNull(i + 1, Types.NULL);
                    else if (val instanceof Date) stmt.setTimestamp(i + 1,new Timestamp(((Date)val).getTime()));
                    else if (val instanceof BigDecimal) stmt.setBigDecimal(i + 1, (BigDecimal)val);
                    else stmt.setString(i + 1, val.toString());
                }
                stmt.addBatch();
            }
            if (debugLog) Log.debug(new StringBuilder("SQL[").append(lastUUID).append("]:\r\n").append(lastSQL).toString());
            startMillis = System.currentTimeMillis();
            // Adds up the per-row counts from executeBatch. A driver may report a negative status
            // code such as Statement.SUCCESS_NO_INFO for a row, and it is added as it stands.
            for (int n : stmt.executeBatch()) res += n;
        }
        catch (Exception ex) {
            Log.exception(ex);
            Log.exception(new StringBuilder("SQL0[").append(lastUUID).append("]:\r\n").append(lastSQL0).toString());
            Log.exception(new StringBuilder("SQL1[").append(lastUUID).append("]:\r\n").append(lastSQL1).toString());
            throw new SQLException(ex.getMessage());
        }
        finally {
            if (stmt != null) stmt.close();
        }
        long endMillis = System.currentTimeMillis();
        if (debugLog) Log.debug(new StringBuilder("SQL[").append(lastUUID).append("] executeUpdate TimeMillis:").append(endMillis-startMillis).append(", update count:").append(res).toString());
        return res;
    }

    /**
     * 创建临时表
     * 
     * @param suffix
     *            表名 后缀：如 TEMP_+suffix
     * @param sql
     *            sql语句
     * @param dropIfExists
     *            表存在是否删除
     * @param truncateIfExists
     *            表存在清空表
     * @throws SQLException
     */
    public String createTempTable(String suffix, String sql, boolean dropIfExists, boolean truncateIfExists) throws SQLException {
        // Table name is the DBM's temp-table prefix, or "TEMP_" when there is no DBM, followed by
        // the suffix. The name is returned even if creation fails, because that error is
        // swallowed.
        String res = new StringBuilder((DataSource.getDBM()!=null?DataSource.getDBM().getTempTableNamePrefix():"TEMP_")).append(suffix).toString();
        // Truncates and drops through updateBySqlNoLog, so a missing table raises no error and
        // leaves no log entry.
        if (dropIfExists) {
            try {
                updateBySqlNoLog(new StringBuilder("truncate table ").append(res).toString());
                updateBySqlNoLog(new StringBuilder("drop table ").append(res).toString());
            }
            catch (Exception ex) {
            }
        }
        if (truncateIfExists) {
            try {
                updateBySqlNoLog(new StringBuilder("truncate table ").append(res).toString());
            }
            catch (Exception ex) {
            }
        }
        try {
            // SQL starting with "as" is a create-as-select. On Oracle, nologging goes before it,
            // for example "create table TEMP_ABC nologging as select ...". Otherwise the SQL is a
            // column list, and nologging follows it.
            if (sql.trim().toLowerCase().startsWith("as"))
                updateBySql(new StringBuilder("create table ").append(res).append((dbType == DBType.oracle ? " nologging " : " ")).append(sql).toString());
            else
                updateBySql(new StringBuilder("create table ").append(res).append(" ").append(sql).append((dbType == DBType.oracle ? " nologging " : "")).toString());
        }
        catch (Exception ex) {
        }
        return res;
    }

    /**
     * 删除临时表（清空表后删除）
     * 
     * @param tableName
     *            表名
     */
    public void dropTempTable(String tableName) {
        // Only Oracle checks that the table exists. The upper-cased name is passed as the sole
        // param, and value() returns it for the {tableName} marker. Other dialects attempt
        // truncate and drop directly, ignoring errors.
        try {
            //只在oracle下验证表是否存在
            if (dbType==DBType.oracle&&selectDataBySql("select tname from tab where upper(tname) = {tableName}",tableName.toUpperCase())==null) return;
            updateBySqlNoLog(new StringBuilder("truncate table ").append(tableName).toString());
            updateBySqlNoLog(new StringBuilder("drop table ").append(tableName).toString());
        }
        catch (Exception ex) {
        }
    }

    /**
     * Builds the tag from the millisecond clock and a random number from 0 to 999, then drops the
     * first three characters to shorten it. Because the Random is seeded with that same clock
     * value, two calls in the same millisecond give the same tag.
     */
    private String newLastUUID() {
        String res = new StringBuilder().append(System.currentTimeMillis()).append(new Random(System.currentTimeMillis()).nextInt(1000)).toString();
        return res.substring(3);
    }

    /**
     * Runs raw SQL on a plain Statement with no marker processing, no lastSQL update and no
     * logging, and discards every error. It serves truncate and drop steps that may legitimately
     * fail.
     */
    private int updateBySqlNoLog(String sql) {
        int res = 0;
        Statement stmt = null;
        try {
            stmt = getConnection().createStatement();
            stmt.executeUpdate(sql);
        }
        catch (Exception ex) {
        }
        finally {
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception ex) {
                }
            }
        }
        return res;
    }
}
