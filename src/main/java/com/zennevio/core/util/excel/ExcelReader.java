/*
 * Wraps an Apache POI workbook read from a stream and turns its cells into strings. The accessors
 * tolerate null, so callers can chain sheet, row and cell lookups: a missing sheet, row or cell
 * yields 0, null or an empty string instead of an exception. readCell normalises values: dates go
 * through StringUtil.dateToString, numbers lose trailing zeros and booleans become "true" or
 * "false".
 */
package com.zennevio.core.util.excel;

import com.zennevio.core.util.StringUtil;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelReader {

	private Workbook workbook = null;
	/**
	 * Shared formatter for numeric cells; the constructor's pattern gives exactly four decimal
	 * places.
	 */
	private DecimalFormat df = (DecimalFormat)NumberFormat.getPercentInstance();
	public ExcelReader(InputStream is) throws Exception {
		// WorkbookFactory accepts both .xls and .xlsx content.
		workbook = WorkbookFactory.create(is);
		df.applyPattern("0.0000");
	}
	
	public Workbook getWorkbook() {
		return workbook;
	}
	
	public int getSheets() {
		return workbook == null ? 0 : workbook.getNumberOfSheets();
	}
	
	public Sheet getSheetAt(int index) {
		return workbook == null ? null : workbook.getSheetAt(index);
	}
	
	public int getRows(Sheet sheet) {
		// getLastRowNum is zero-based, so adding 1 gives a count that includes gaps. getRowAt
		// returns null for those gaps.
		return sheet == null ? 0 : sheet.getLastRowNum() + 1;
	}
	
	public Row getRowAt(Sheet sheet, int index) {
		return sheet == null ? null : sheet.getRow(index);
	}
	
	public int getCells(Row row) {
		// getLastCellNum is the last index plus one, or -1 for a row with no cells, which is
		// clamped to 0 here.
		return row == null ? 0 : Math.max(row.getLastCellNum(), 0);
	}
	
	public Cell getCellAt(Row row, int index) {
		return row == null ? null : row.getCell(index);
	}
	
	public String readCell(Cell cell) {
		String res = "";
		try {
			if (cell == null) return "";
			// Formula cells are tried as numbers first. A string-valued formula makes
			// getNumericCellValue throw, and the catch then reads the string.
			if (Cell.CELL_TYPE_NUMERIC == cell.getCellType() || Cell.CELL_TYPE_FORMULA == cell.getCellType()) {
				try {
					if (DateUtil.isCellDateFormatted(cell)) {
						double d = cell.getNumericCellValue();
						Date date = DateUtil.getJavaDate(d);
						res = StringUtil.dateToString(date);
					} else {
						res = df.format(cell.getNumericCellValue());
						// 5.0 formats as "5.0000" and becomes "5". 1.5 formats as "1.5000" and
						// loses zeros down to "1.5".
						if (res.endsWith(".0000")) {
							res = res.substring(0, res.length()-5);
						} else if (res.indexOf(".") > 0 && res.endsWith("0")){
							while (res.indexOf(".") > 0 && res.endsWith("0")) {
								res = res.substring(0, res.length()-1); 
							}
						}
					}
				} catch (Exception e) {
					res =cell.getStringCellValue();
				}
			} else if (Cell.CELL_TYPE_BOOLEAN == cell.getCellType()) {
				res = String.valueOf(cell.getBooleanCellValue());
			} else {
				res =cell.getStringCellValue();
			}
		} catch (Exception e) {
		}
		// Any other failure returns what res held at that point, usually an empty string.
		return res;
	}
	
	/**
	 * Prints how the four-decimal pattern formats sample values before readCell trims them.
	 */
	public static void main(String[] args) {
		DecimalFormat df = (DecimalFormat)NumberFormat.getPercentInstance();
		df.applyPattern("0.0000");
		System.out.println(df.format(0.5));
		System.out.println(df.format(1.5));
		System.out.println(df.format(5.0));
		System.out.println(df.format(59812.0));
		System.out.println(df.format(5L));
		System.out.println(df.format(-0.1));
		System.out.println(df.format(-1.1));
		System.out.println(df.format(-1100L));
	}
}
