/*
 * Builds an Excel workbook sheet by sheet and writes it to a file. Callers create sheets and rows
 * through this class, write string or numeric cells, and finish with save. The no-argument
 * constructor and non-positive window sizes give an .xls workbook; a positive window size gives a
 * streaming .xlsx workbook.
 */
package com.zennevio.core.util.excel;

import com.zennevio.core.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelWriter {

	private Workbook wb = null;
	private int sheetCount = 0;
	/**
	 * One style per precision, so repeated numeric writes reuse a style instead of creating one
	 * per cell.
	 */
	private Map<Integer, CellStyle> numericCellStyles = new HashMap<Integer, CellStyle>();
	
	public ExcelWriter() {
		wb = new HSSFWorkbook();
	}
	
	public ExcelWriter(int rowAccessWindowSize) {
		if (rowAccessWindowSize <= 0) {
			wb = new HSSFWorkbook();
		} else {
			// The streaming workbook keeps only the last rowAccessWindowSize rows in memory. Older
			// rows go to temporary files and can no longer be reached through the sheet.
			wb = new SXSSFWorkbook(rowAccessWindowSize);
		}
	}
	
	public Workbook getWorkbook() {
		return wb;
	}
	
	/**
	 * sheetCount is the index of the sheet just created, so every sheet must be created through
	 * this method for the names to land on the right sheets.
	 */
	public Sheet createSheet(String sheetName) {
		Sheet res = wb.createSheet();
		wb.setSheetName(sheetCount, sheetName);
		sheetCount++;
		return res;
	}
	
	public Row createRow(Sheet sheet, int rowIndex) {
		return sheet.createRow(rowIndex);
	}
	
	public Cell writeCell(Row row, int col, String value, CellStyle style) {
		Cell c = row.createCell(col);
		c.setCellValue(value);
		c.setCellStyle(style);
		return c;
	}
	
	public Cell writeCell(Row row, int col, String value) {
		Cell c = row.createCell(col);
		c.setCellValue(value);
		return c;
	}
	
	public Cell writeNumericCell(Row row, int col, double value) {
		Cell c = row.createCell(col, Cell.CELL_TYPE_NUMERIC);
		c.setCellValue(value);
		return c;
	}
	
	public Cell writeNumericCell(Row row, int col, double value, int precision) {
		Cell c = row.createCell(col, Cell.CELL_TYPE_NUMERIC);
		c.setCellValue(value);
		if (!numericCellStyles.containsKey(precision)) {
			CellStyle cellStyle = wb.createCellStyle();
			// A precision of 0 or less uses the format "0". A positive precision appends
			// StringUtil.patchString's result, built from zeros, after "0.".
			cellStyle.setDataFormat(wb.createDataFormat().getFormat(precision > 0 ? "0." + StringUtil.patchString("", precision, '0', false) : "0"));
			numericCellStyles.put(precision, cellStyle);
		}
		c.setCellStyle(numericCellStyles.get(precision));
		return c;
	}
	
	public void save(String fileName) throws Exception {
		File f = new File(fileName);
		// Creates missing parent directories so the output stream can be opened.
		if (!f.exists()) {
			File p = f.getParentFile();
			while (p != null && !p.exists()) {
				p.mkdirs();
				p = p.getParentFile();
			}
		}
		FileOutputStream fileoutput = new FileOutputStream(fileName);
		try {
			wb.write(fileoutput);
		} finally {
			fileoutput.close();
			// Dispose deletes the streaming workbook's temporary files, so save must be the last
			// call on a streaming writer.
			if (wb instanceof SXSSFWorkbook) ((SXSSFWorkbook) wb).dispose();
		}
	}
}
