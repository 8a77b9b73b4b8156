/*
 * Exports three rows to both .xls and .xlsx with ExcelExporter and reads each file back with POI
 * to check layout and cell types. export sets a title, headers and per-column formats, writes the
 * rows in one call, then saves. The second test shrinks the page size so rows spill onto a second
 * sheet.
 */
package com.zennevio.core.util.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ExcelExporterTest {

	@AfterEach
	public void tearDown() {
		// The page size is static, so it is reset to 60000 after each test.
		ExcelExporter.setDefaultPageSize(60000);
	}

	private static Map<String, String> row(String id, String name, String price, String qty) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("ID", id);
		m.put("NAME", name);
		m.put("PRICE", price);
		m.put("QTY", qty);
		return m;
	}

	private static Workbook export(boolean xlsx) throws Exception {
		// The header is blank for NAME and missing for QTY, so those columns show their field
		// names. The formats are int, none, double2 and float0.
		ExcelExporter ee = new ExcelExporter("价格表", new String[] { "ID", "NAME", "PRICE", "QTY" },
				new String[] { "编号", "", "价格" }, new String[] { "int", null, "double2", "float0" });
		ee.prepareExport(xlsx);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(row("1", "苹果", "3.456", "2"));
		rows.add(row("x", "梨", "abc", "1.25"));
		rows.add(row("3", "桃", "1", "0"));
		ee.exportDatas(rows);
		// The out/ folder does not exist yet, so endExport is expected to create it.
		File f = new File(Files.createTempDirectory("xls").toFile(), "out/data." + (xlsx ? "xlsx" : "xls"));
		ee.endExport(f.getPath());
		return WorkbookFactory.create(new FileInputStream(f));
	}

	@Test
	public void writesTitleHeaderAndTypedRows() throws Exception {
		for (boolean xlsx : new boolean[] { false, true }) {
			Workbook wb = export(xlsx);
			Sheet s = wb.getSheet("DATA1");
			assertEquals("价格表", s.getRow(0).getCell(0).getStringCellValue());
			// Row 0 holds the title, merged across columns 0 to 3; row 1 holds the headers, and
			// data starts at row 2.
			assertEquals(3, s.getMergedRegion(0).getLastColumn());
			assertEquals("编号", s.getRow(1).getCell(0).getStringCellValue());
			assertEquals("NAME", s.getRow(1).getCell(1).getStringCellValue());
			assertEquals("QTY", s.getRow(1).getCell(3).getStringCellValue());
			Cell price = s.getRow(2).getCell(2);
			// double2 keeps the full value 3.456 in a numeric cell and only displays it with the
			// 0.00 format; float0 uses the 0 format.
			assertEquals(Cell.CELL_TYPE_NUMERIC, price.getCellType());
			assertEquals(3.456, price.getNumericCellValue());
			assertEquals("0.00", price.getCellStyle().getDataFormatString());
			assertEquals("0", s.getRow(2).getCell(3).getCellStyle().getDataFormatString());
			assertEquals(1.0, s.getRow(2).getCell(0).getNumericCellValue());
			assertEquals("苹果", s.getRow(2).getCell(1).getStringCellValue());
			// Values that are not numbers, x and abc, fall back to text cells.
			assertEquals("x", s.getRow(3).getCell(0).getStringCellValue());
			assertEquals("abc", s.getRow(3).getCell(2).getStringCellValue());
			// Last row index 4: title, header and three data rows.
			assertEquals(4, s.getLastRowNum());
		}
	}

	@Test
	public void startsANewSheetEachPage() throws Exception {
		// With two rows per sheet, DATA1 holds the title, header and two rows (last index 3). The
		// third row goes to DATA2, which repeats the title and header.
		ExcelExporter.setDefaultPageSize(2);
		Workbook wb = export(false);
		assertEquals(2, wb.getNumberOfSheets());
		assertEquals(3, wb.getSheet("DATA1").getLastRowNum());
		Sheet s = wb.getSheet("DATA2");
		assertEquals("编号", s.getRow(1).getCell(0).getStringCellValue());
		assertEquals("桃", s.getRow(2).getCell(1).getStringCellValue());
	}
}
