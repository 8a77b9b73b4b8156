/*
 * Tests ExcelImporter and ExcelReader on XLSX workbooks built in memory with Apache POI, importing
 * into the "core" test database. setUp gives each test its own connection, and tearDown drops
 * TEMP_IMP and closes it, so every test can create that table afresh. workbook and header build
 * the bytes, and importer points at sheet S1 with names in row 0 and types in row 1. Tests call
 * createTempTable before importTable, then query the table to check values, row numbers and error
 * messages.
 */
package com.zennevio.core.util.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennevio.core.TestDB;
import com.zennevio.core.util.db.DBConnection;
import com.zennevio.core.util.db.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ExcelImporterTest {

	private DBConnection dbc = null;

	@BeforeEach
	public void setUp() {
		TestDB.registerCore();
		dbc = DataSource.getDBConnection("core");
	}

	@AfterEach
	public void tearDown() {
		// createTempTable(..., "IMP") gives TEMP_IMP, as the first test asserts, so no test leaves
		// that table behind for the next one.
		dbc.dropTempTable("TEMP_IMP");
		dbc.close();
	}

	/**
	 * 工作表S1：第0行列名，第1行列类型，之后是数据（第3行是空行，如Excel一样不存）
	 */
	private static byte[] workbook(String longName) throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		// S0 stays empty so that S1 is at index 1, as selectSheet(1) and getSheetAt(1) expect.
		wb.createSheet("S0");
		Sheet s = wb.createSheet("S1");
		// Row 3 is empty and never created, so the data lies in rows 2 and 4. longName fills NAME,
		// which is typed VARCHAR(5): 梨 fits, while 太长太长的名字 has 7 characters. The deprecated Date
		// constructor counts years from 1900 and months from 0, so (100, 1, 28) is 2000-02-28 at
		// midnight.
		Object[][] rows = { { "ID", "NAME", "AMOUNT", "BDAY" }, { "INT", "VARCHAR(5)", "DECIMAL(10,2)", "DATETIME" },
				{ 1.0, "苹果", 12.5, new java.util.Date(100, 1, 28) }, {}, { 2.0, longName, 3.0, new java.util.Date(100, 1, 28, 10, 11, 12) } };
		CellStyle dateStyle = wb.createCellStyle();
		// Excel stores a date as a number, and this format is what lets the reader see the cell as
		// a date and return text such as 2000-02-28 10:11:12.
		dateStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].length == 0) {
				continue;
			}
			Row r = s.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				Object v = rows[i][j];
				if (v instanceof Double) {
					// 1.0 and 3.0 become numeric cells, so the reader has to drop the .0 to give
					// "3".
					r.createCell(j).setCellValue((Double) v);
				} else if (v instanceof java.util.Date) {
					r.createCell(j).setCellValue((java.util.Date) v);
					r.getCell(j).setCellStyle(dateStyle);
				} else {
					r.createCell(j).setCellValue((String) v);
				}
			}
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		wb.write(os);
		// Each caller parses its own copy of these bytes.
		return os.toByteArray();
	}

	private ExcelImporter importer(String longName) throws Exception {
		ExcelImporter ei = new ExcelImporter(new ByteArrayInputStream(workbook(longName)), dbc);
		ei.selectSheet("S1");
		ei.setColNameRow(0);
		ei.setColTypeRow(1);
		return ei;
	}

	@Test
	public void importsRowsFromTheSheetsNameAndTypeRows() throws Exception {
		ExcelImporter ei = importer("梨");
		String table = ei.createTempTable(null, "IMP");
		assertEquals("TEMP_IMP", table);
		ei.importTable(table, 0, -1, 1);
		List<Map<String, String>> rows = dbc.queryBySql("select * from TEMP_IMP order by rowIndex");
		// The name and type rows are not stored and the absent row 3 yields nothing, so two rows
		// arrive. ROWINDEX 1 and 3 match sheet rows 2 and 4, so the gap remains.
		assertEquals(2, rows.size());
		assertEquals("1", rows.get(0).get("ROWINDEX"));
		assertEquals("苹果", rows.get(0).get("NAME"));
		// AMOUNT is DECIMAL(10,2), so 12.5 reads back as 12.50, and a BDAY at midnight comes back
		// as the date alone.
		assertEquals("12.50", rows.get(0).get("AMOUNT"));
		assertEquals("2000-02-28", rows.get(0).get("BDAY"));
		assertEquals("3", rows.get(1).get("ROWINDEX"));
		assertEquals("2000-02-28 10:11:12", rows.get(1).get("BDAY"));

		// 未建表时按第0行的列数取列
		dbc.updateBySql("delete from TEMP_IMP");
		ei = importer("梨");
		ei.importTable(table, 0, -1, 1);
		// The delete above cleared the first import, so 2 counts only what this importer wrote
		// without calling createTempTable.
		assertEquals(2, dbc.countBySql("select * from TEMP_IMP"));
	}

	@Test
	public void columnListSheetIndexAndErrors() throws Exception {
		ExcelImporter ei = new ExcelImporter(new ByteArrayInputStream(workbook("太长太长的名字")), dbc);
		ei.selectSheet("S0");
		Exception ex = assertThrows(Exception.class, () -> ei.selectSheet("S9"));
		assertTrue(ex.getMessage().startsWith("找不到工作表"));
		// Index 1 is S1, and it replaces the S0 chosen by name, since the import below reads 苹果
		// from it.
		ei.selectSheet(1);
		// The list holds name:type pairs split by ';'. B has no type, and the schema query shows
		// that it is created as VARCHAR.
		String table = ei.createTempTable("A:INT;B;C:DECIMAL(10,2);D:DATE", "IMP");
		assertEquals("VARCHAR", dbc.selectDataBySql("select upper(data_type) from information_schema.columns where table_schema=database() and table_name='TEMP_IMP' and column_name='B'"));
		ei.importTable(table, 2, 2, 1);
		assertEquals("苹果", dbc.selectDataBySql("select B from TEMP_IMP"));

		ExcelImporter ei2 = importer("太长太长的名字");
		ei2.createTempTable(null, "IMP");
		ex = assertThrows(Exception.class, () -> ei2.importTable(table, 0, -1, 1));
		// The message names row 4, the zero-based sheet row that holds the 7-character name, while
		// the first test stored ROWINDEX 3 for that same row.
		assertTrue(ex.getMessage().startsWith("导入第 4 行出错"), ex.getMessage());
	}

	/**
	 * 只有第0行列名（null为空单元格）和一行数据的工作簿
	 */
	private ExcelImporter header(String... names) throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet s = wb.createSheet("S");
		Row title = s.createRow(0), data = s.createRow(1);
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null) {
				title.createCell(i).setCellValue(names[i]);
			}
			// Every column gets the data value "v" + i, even where its name is null, so column i
			// can be told by its value.
			data.createCell(i).setCellValue("v" + i);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		wb.write(os);
		ExcelImporter ei = new ExcelImporter(new ByteArrayInputStream(os.toByteArray()), dbc);
		ei.selectSheet(0);
		ei.setColNameRow(0);
		return ei;
	}

	@Test
	public void sheetColumnsAreCheckedAndBlankHeaderCellsKept() throws Exception {
		// 列名行中间有空单元格时后面的列仍然导入
		ExcelImporter ei = header("ID", null, "单价");
		String table = ei.createTempTable(null, "IMP");
		ei.importTable(table, 0, -1, 1);
		Map<String, String> row = dbc.selectBySql("select * from TEMP_IMP");
		// The blank header cell at index 1 becomes COL1 and still gets v1, and 单价 keeps its name
		// as written.
		assertEquals("v1", row.get("COL1"));
		assertEquals("v2", row.get("单价"));

		// 列名、列类型只能是名称和类型，不拼入其他SQL
		Exception ex = assertThrows(Exception.class, () -> header("ID", "单价(元)").createTempTable(null, "IMP"));
		assertTrue(ex.getMessage().startsWith("不合法的列名或列类型: 单价(元)"), ex.getMessage());
		// importTable checks the header names as well, even though createTempTable was never
		// called on this importer.
		ex = assertThrows(Exception.class, () -> header("ID", "单价(元)").importTable(table, 0, -1, 1));
		assertTrue(ex.getMessage().startsWith("不合法的列名或列类型"), ex.getMessage());
		ex = assertThrows(Exception.class, () -> header("ID").createTempTable("ID:INT;NAME:文本", "IMP"));
		assertTrue(ex.getMessage().startsWith("不合法的列名或列类型: 文本"), ex.getMessage());
	}

	@Test
	public void readCellTrimsZerosAndWritesDates() throws Exception {
		ExcelReader reader = new ExcelReader(new ByteArrayInputStream(workbook("x")));
		Sheet s = reader.getSheetAt(1);
		// Numbers lose trailing zeros here, giving 12.5 and 3, unlike the 12.50 read from the
		// DECIMAL column.
		assertEquals("12.5", reader.readCell(reader.getCellAt(reader.getRowAt(s, 2), 2)));
		assertEquals("3", reader.readCell(reader.getCellAt(reader.getRowAt(s, 4), 2)));
		assertEquals("2000-02-28 10:11:12", reader.readCell(reader.getCellAt(reader.getRowAt(s, 4), 3)));
		assertEquals("VARCHAR(5)", reader.readCell(reader.getCellAt(reader.getRowAt(s, 1), 1)));
		// A missing cell reads as an empty string, not null.
		assertEquals("", reader.readCell(null));
	}
}
