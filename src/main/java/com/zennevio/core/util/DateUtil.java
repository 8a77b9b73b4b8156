/*
 * Shifts a date by whole days in the default time zone, rolling over months and years; negative
 * days move it backward.
 */
package com.zennevio.core.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static Date addDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, days);
		return c.getTime();
	}
}
