/*
 * Loads rows from one sheet of an Excel workbook into a database table. A caller selects a sheet,
 * can set the column range and which rows hold titles, names and types, then calls createTempTable
 * to build a table for that column layout and importTable to insert each non-empty data row.
 * Column names and types are kept in fields, so importTable reuses what createTempTable settled on
 * and reads them from the sheet itself only when they are still unset. Cell reading goes through
 * ExcelReader, and all SQL runs through the supplied DBConnection.
 */
package com.zennevio.core.util.excel;

import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.util.db.DBType;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ExcelImporter {

	private ExcelReader reader = null;
	private DBConnection dbc = null;
	/**
	 * The whole workbook is parsed from the stream here, so unreadable content fails at
	 * construction rather than later.
	 */
	public ExcelImporter(InputStream is, DBConnection dbc) throws Exception{
		reader = new ExcelReader(is);
		this.dbc = dbc;
	}
	
	/**
	 * Current sheet. It must be selected before columns are read from the sheet or rows are
	 * imported; while it is null, rows read as null and the row count is 0.
	 */
	private Sheet sheet = null;
	/**
	 * Exact, case-sensitive match on the first sheet with that name. The field is cleared first,
	 * so a failed lookup never leaves the previous sheet selected.
	 */
	public void selectSheet(String sheetName) throws Exception {
		sheet = null;
		int cnt = reader.getSheets();
		for (int i = 0; i < cnt; i++) {
			if (sheetName.equals(reader.getSheetAt(i).getSheetName())) {
				sheet = reader.getSheetAt(i);
				break;
			}
		}
		if (sheet == null) throw new Exception("找不到工作表: " + sheetName + "！");
	}
	
	public void selectSheet(int sheetIndex) throws Exception {
		sheet = reader.getSheetAt(sheetIndex);
		if (sheet == null) throw new Exception("找不到工作表: " + sheetIndex + "！");
	}
	
	/**
	 * Both ends are inclusive. A negative endCol means the last cell of sheet row 0: if row 0 has
	 * cells A to F, getCells returns 6, endCol becomes 5, and with startCol 0 that gives six
	 * columns.
	 */
	private int startCol =0, endCol = -1;
	public void setColRange(int startCol, int endCol) {
		this.startCol = startCol;
		this.endCol = endCol;
	}
	
	/**
	 * -1 means no such row. Each header row that is set also moves the first data row in
	 * importTable down by one.
	 */
	private int colTitleRow = -1;
	public void setColTitleRow(int colTitleRow) {
		this.colTitleRow = colTitleRow;
	}
	
	private int colNameRow = -1;
	public void setColNameRow(int colNameRow) {
		this.colNameRow = colNameRow;
	}
	
	private int colTypeRow = -1;
	public void setColTypeRow(int colTypeRow) {
		this.colTypeRow = colTypeRow;
	}
	
	private String defaultColType = null;
	public void setDefaultColType(String defaultColType) {
		this.defaultColType = defaultColType;
	}
	
	/**
	 * Index-aligned column names and SQL types, one per imported column.
	 */
	private String[] names = null;
	private String[] types = null;
	
	/**
	 * 
	 * @param columns 列名:列类型, 如果设置此参数则列名、上面3个参数均不起作用
	 */
	public String createTempTable(String columns, String suffix) throws Exception {
		// Falls back to VARCHAR2(100) on Oracle and VARCHAR(100) elsewhere.
		if (StringUtil.isEmpty(defaultColType)) defaultColType = getDefaultColType()+ "(100)" ;
		if (!StringUtil.isEmpty(columns)) {
			// The format is name:type pairs split on ';'. For example, "A:NUMBER(10);B" gives
			// names A and B with types NUMBER(10) and the default type.
			String[] ss = columns.split(";");
			names = new String[ss.length];
			types = new String[ss.length];
			String[] ss1 = null;
			for (int i = 0; i < ss.length; i ++) {
				ss1 = ss[i].split(":");
				names[i] = ss1[0];
				types[i] = ss1.length > 1 && !StringUtil.isEmpty(ss1[1]) ? ss1[1] : defaultColType;
			}
		} else {
			// Writes back to the field, so importTable later uses the same range.
			if (endCol < 0) endCol = reader.getCells(reader.getRowAt(sheet, 0)) - 1;
			Row row = this.colTitleRow < 0 ? null : reader.getRowAt(sheet, this.colTitleRow);
			String s = null;
			names = new String[endCol - startCol + 1];
			row = this.colNameRow < 0 ? null : reader.getRowAt(sheet, this.colNameRow);
			for (int i = startCol; i <= endCol; i++) {
				s = row == null ? "" : (StringUtil.null2blank(reader.readCell(reader.getCellAt(row, i))).trim());
				// A blank or missing name cell becomes COL plus the absolute column index, so with
				// startCol 2 a blank name in column 3 becomes COL3.
				names[i-startCol] = StringUtil.isEmpty(s) ? ("COL" + i) : s;
			}
			types = new String[endCol - startCol + 1];
			for (int i = 0; i < types.length; i++) types[i] = defaultColType;
			row = this.colTypeRow < 0 ? null : reader.getRowAt(sheet, this.colTypeRow);
			for (int i = startCol; i <= endCol; i++) {
				s = row == null ? "" : (StringUtil.null2blank(reader.readCell(reader.getCellAt(row, i))).trim());
				types[i-startCol] = StringUtil.isEmpty(s) ? defaultColType : s;
			}
		}
		// Every table starts with a rowIndex primary key and a 1024-wide errorMessage column. Each
		// sheet column's name and type must pass check before it is appended.
		String sql = "(rowIndex INTEGER primary key,errorMessage " + getDefaultColType() + "(1024)";
		for (int i = 0; i < names.length; i++) {
			sql += "," + check(names[i], NAME) + " " + check(types[i], TYPE); 
		}
		return this.dbc.createTempTable(suffix, sql + ")", true, true);
	}
	
	public void importTable(String table, int startRow, int endRow, int dataIndex) throws Exception {
		// endRow is inclusive; a negative value means the last row of the sheet.
		if (endRow < 0) endRow = reader.getRows(sheet) - 1;
		// Same derivation as in createTempTable. It runs only when no column layout exists yet,
		// and the resulting names must match the target table's columns.
		if (names == null) {
			if (endCol < 0) endCol = reader.getCells(reader.getRowAt(sheet, 0)) - 1;
			Row row = this.colTitleRow < 0 ? null : reader.getRowAt(sheet, this.colTitleRow);
			String s = null;
			names = new String[endCol - startCol + 1];
			row = this.colNameRow < 0 ? null : reader.getRowAt(sheet, this.colNameRow);
			for (int i = startCol; i <= endCol; i++) {
				s = row == null ? "" : (StringUtil.null2blank(reader.readCell(reader.getCellAt(row, i))).trim());
				names[i-startCol] = StringUtil.isEmpty(s) ? ("COL" + i) : s;
			}
			
			types = new String[endCol - startCol + 1];
			row = this.colTypeRow < 0 ? null : reader.getRowAt(sheet, this.colTypeRow);
			if (StringUtil.isEmpty(defaultColType)) defaultColType = getDefaultColType()+ "(100)" ;
			for (int i = startCol; i <= endCol; i++) {
				s = row == null ? "" : (StringUtil.null2blank(reader.readCell(reader.getCellAt(row, i))).trim());
				types[i-startCol] = StringUtil.isEmpty(s) ? defaultColType : s;
			}
		}

		String sql = "insert into " + table + "(rowIndex";
		String sql2 = "values({n:rowIndex}";
		for (int i = 0; i < names.length; i++) {
			sql += "," + check(names[i], NAME); 
			// The upper-cased type prefix picks the placeholder: "integer" gets {n:...},
			// "DATETIME" gets {dt:...}, and VARCHAR gets a plain {...}.
			if (types[i].toUpperCase().startsWith("NUM") || types[i].toUpperCase().startsWith("DEC") || 
					types[i].toUpperCase().startsWith("BIGINT") || types[i].toUpperCase().startsWith("INT") ||
					types[i].toUpperCase().startsWith("LONG")) {
				sql2 += ",{n:" + names[i] + "}"; 
			} else if (types[i].toUpperCase().startsWith("DATE")) {
				sql2 += ",{dt:" + names[i] + "}"; 
			} else {
				sql2 += ",{" + names[i] + "}"; 
			}
		}
		sql += ")" + sql2 + ")";
		// Only the number of header rows counts, not their positions. With the name and type rows
		// set, sr is 2 and a startRow of 0 becomes 2.
		int sr  = 0;
		if (this.colTitleRow >= 0) sr++;
		if (this.colNameRow >= 0) sr++;
		if (this.colTypeRow >= 0) sr++;
		if (startRow < sr) startRow = sr;
		boolean isEmptyRow = true;
		for (int i = startRow; i <= endRow; i++) {
			try {
				Row row = reader.getRowAt(sheet, i);
				Map<String, String> params = new HashMap<String, String>();
				// Numbering starts at dataIndex. With startRow 2 and dataIndex 1, sheet row 2 gets
				// rowIndex 1.
				params.put("rowIndex", (i - startRow + dataIndex) + "");
				isEmptyRow = true;
				// Duplicate names share one map entry, so the later column's value wins.
				for (int j = 0; j < names.length; j++) {
					String val = StringUtil.null2blank(reader.readCell(reader.getCellAt(row, startCol + j))).trim();
					if (!StringUtil.isEmpty(val)) isEmptyRow = false;
					params.put(names[j], val);
				}
				// All-blank rows, including rows absent from the sheet, are skipped but still use
				// up a rowIndex value.
				if (!isEmptyRow)
					dbc.updateBySql(sql, params);
			} catch (Exception e) {
				// The first failing row stops the import. The message gives the zero-based sheet
				// row; rows inserted before it are left as dbc holds them.
				throw new Exception("导入第 " + i + " 行出错：" + e.getMessage());
			}
		}
	}

	/** 列名：字母、数字、下划线 */
	private static final String NAME = "[\\p{L}\\p{N}_]+";
	/** 列类型：类型名（可多个词）、可带长度或精度 */
	private static final String TYPE = "[A-Za-z]\\w*(\\s+\\w+)*\\s*(\\(\\s*\\d+\\s*(,\\s*\\d+\\s*)?\\))?(\\s+\\w+)*";

	/**
	 * 列名、列类型拼入SQL前检查，不能带入其他SQL
	 */
	private static String check(String s, String regex) throws Exception {
		// String.matches checks the whole string. Names must consist only of letters, digits or
		// underscores in any script, and types must look like VARCHAR(100), NUMBER(10,2) or DOUBLE
		// PRECISION.
		if (!s.matches(regex)) throw new Exception("不合法的列名或列类型: " + s + "！");
		return s;
	}

	/**
	 * Callers append a length, for example (100) or (1024).
	 */
	private String getDefaultColType() {
		if (this.dbc.getDBType() == DBType.oracle) return "VARCHAR2";
		return "VARCHAR";
	}
}
