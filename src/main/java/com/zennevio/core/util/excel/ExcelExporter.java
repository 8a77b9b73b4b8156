/*
 * Writes rows of string-keyed maps into a spreadsheet through ExcelWriter, splitting them across
 * sheets named DATA1, DATA2 and so on, with defaultPageSize data rows per sheet. The constructor
 * marks columns as integer or decimal from their type strings. prepareExport must run first to
 * create the writer and styles. exportData or exportDatas then append rows, and endExport saves
 * the file and resets the counters.
 */
package com.zennevio.core.util.excel;

import com.zennevio.core.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExcelExporter {

	/**
	 * Shared by every instance. It must be positive, because exportData takes appendedCount modulo
	 * it.
	 */
	private static int defaultPageSize = 60000;
	
	public static int getDefaultPageSize() {
		return defaultPageSize;
	}

	public static void setDefaultPageSize(int defaultPageSize) {
		ExcelExporter.defaultPageSize = defaultPageSize;
	}
	
	private String title = "";
	private String[] fields = new String[0];
	private String[] field_titles = new String[0];
	private List<String> int_fields = new ArrayList<String>();
	private Map<String, Integer> double_fields = new HashMap<String, Integer>();
	
	/**
	 * Type strings are matched case-insensitively by prefix, so "integer" also counts as int. For
	 * "double" and "float", the text after the prefix goes to StringUtil.parseInt with 2 as the
	 * second argument, and the result is stored as the column's decimal places. Null, missing or
	 * empty entries leave a column as plain text.
	 */
	public ExcelExporter(String title, String[] fields, String[] field_titles,  String[] field_types) throws Exception {
		this.title = title;
		this.fields = fields;
		this.field_titles = field_titles;
		for (int i = 0; i < this.fields.length; i++) {
			if (field_types == null || field_types.length <= i || StringUtil.isEmpty(field_types[i])) continue;
			if (field_types[i].toLowerCase().startsWith("int")) {
				int_fields.add(this.fields[i]);
			} else if (field_types[i].toLowerCase().startsWith("double")) {
				double_fields.put(this.fields[i], StringUtil.parseInt(field_types[i].substring(6), 2));
			} else if (field_types[i].toLowerCase().startsWith("float")) {
				double_fields.put(this.fields[i], StringUtil.parseInt(field_types[i].substring(5), 2));
			}
		}
	}
	
	private ExcelWriter ew = null;
	private int appendedCount = 0;
	private int appendedSheet = 0;
	private int rowsInSheet = 0;
	private Sheet sheet = null;
	private CellStyle style0 = null, style1 = null, style2 = null;
	public void prepareExport(boolean isXlsx) {
		ew = new ExcelWriter(isXlsx ? 1000 : 0);
		Workbook wb = ew.getWorkbook();
		Font font0 =  wb.createFont();
		font0.setBoldweight(Font.BOLDWEIGHT_BOLD);
		font0.setFontHeightInPoints((short)13);
		font0.setFontName("宋体");
		// style0 is for the title row, style1 for the grey header row and style2 for the body
		// columns.
		style0 = wb.createCellStyle();
		style0.setAlignment(CellStyle.ALIGN_CENTER);
		style0.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		style0.setFillPattern(CellStyle.SOLID_FOREGROUND);
		style0.setFont(font0);
		
		Font font1 =  wb.createFont();
		font1.setBoldweight(Font.BOLDWEIGHT_BOLD);
		font1.setFontHeightInPoints((short)11);
		font1.setFontName("宋体");
		style1 = wb.createCellStyle();
		style1.setAlignment(CellStyle.ALIGN_CENTER);
		style1.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		style1.setFillPattern(CellStyle.SOLID_FOREGROUND);
		style1.setFont(font1);
		
		Font font2 =  wb.createFont();
		font2.setBoldweight(Font.BOLDWEIGHT_NORMAL);
		font2.setFontHeightInPoints((short)11);
		font2.setFontName("宋体");
		style2 = wb.createCellStyle();
		style2.setFont(font2);
		
		// Zeroing appendedCount makes the next exportData call open a fresh sheet.
		appendedCount = 0;
		appendedSheet = 0;
		rowsInSheet = 0;
	}
	
	public void endExport(String saveFileName) throws Exception {
		ew.save(saveFileName);
		appendedCount = 0;
		appendedSheet = 0;
		rowsInSheet = 0;
	}
	
	private String getColTitle(int col) {
		// Falls back to the field key when no title is given for that column.
		return (field_titles == null || field_titles.length <= col || StringUtil.isEmpty(field_titles[col])) ? fields[col] : field_titles[col];
	}
	
	public void exportData(Map<String, String> data) throws Exception {
		Row row = null;
		// This holds at counts 0, defaultPageSize, twice that, and so on. With 60000, the 60001st
		// row opens DATA2.
		if (appendedCount % defaultPageSize == 0) {
			appendedSheet++;
			sheet = ew.createSheet("DATA" + appendedSheet);
			row = ew.createRow(sheet, 0);
			// The title spans every column, so fields must not be empty.
			sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, fields.length-1));
			ew.writeCell(row, 0, title, style0);
			row = ew.createRow(sheet, 1);
			for (int j = 0; j < fields.length; j++) {
				String tt = getColTitle(j);
				sheet.setDefaultColumnStyle(j, style2);
				ew.writeCell(row, j, tt, style1);
				// Width is in 1/256ths of a character. A 3-letter title gets 3072, and an empty
				// one gets 4096.
				sheet.setColumnWidth(j, StringUtil.isEmpty(tt) ? 4096 : (tt.length() * 1024));
			}
			// Rows 0 and 1 hold the title and headers, so the increment below puts the first data
			// row at index 2.
			rowsInSheet = 1;
		}
		rowsInSheet++;
		row = ew.createRow(sheet, rowsInSheet);
		for (int j = 0; j < fields.length; j++) {
			String v = data.get(fields[j]);
			// A null or non-numeric value makes the parse throw. The raw string is then written as
			// text, and any failure there is swallowed.
			try {
				if (double_fields.containsKey(fields[j])) {
					ew.writeNumericCell(row, j, Double.parseDouble(v), double_fields.get(fields[j]));
				} else {
					if (int_fields.indexOf(fields[j]) < 0) {
						ew.writeCell(row, j, v);
					} else {
						ew.writeNumericCell(row, j, Double.parseDouble(v));
					}
				}
			} catch (Exception e) {
				try {
					ew.writeCell(row, j, v);
				} catch (Exception e2) {
				}
			}
		}
		// Counts data rows across all sheets and drives the sheet split above.
		appendedCount++;
	}
	
	public void exportDatas(List<Map<String, String>> datas) throws Exception {
		// A null list exports nothing.
		int cnt = datas == null ? 0 : datas.size();
		for (int i = 0; i < cnt; i++) {
			exportData(datas.get(i));
		}
	}
}
