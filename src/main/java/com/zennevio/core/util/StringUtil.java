/*
 * String helpers that tolerate null: number, boolean, enum and date parsers that return the
 * caller's default or null instead of throwing, formatting of dates and objects, truncation to a
 * UTF-8 byte count, and padding. The date helpers use the default time zone and build a new
 * SimpleDateFormat on each call.
 */
package com.zennevio.core.util;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String null2blank(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 对象转字符串，null为""，字符串数组以","连接
	 */
	public static String obj2String(Object obj) {
		if (obj == null) {
			return "";
		}
		if (obj instanceof String[]) {
			return String.join(",", (String[]) obj);
		}
		return obj.toString();
	}

	public static int parseInt(String s, int defaultValue) {
		try {
			// A null s throws on trim, and the catch turns that into the default, as it does for "
			// 7x"; " 7 " gives 7.
			return Integer.parseInt(s.trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static long parseLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static double parseDouble(String s, double defaultValue) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * "true"、"1"为true，"false"、"0"为false，其他为缺省值
	 */
	public static boolean parseBoolean(String s, boolean defaultValue) {
		// "TRUE" and "False" count, but only "1" and "0" match exactly; "yes" or null give
		// defaultValue.
		if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
			return true;
		}
		return isFalse(s) ? false : defaultValue;
	}

	public static boolean isFalse(String s) {
		return "false".equalsIgnoreCase(s) || "0".equals(s);
	}

	/**
	 * 字符串转枚举，无法转换时为缺省值
	 */
	public static <T extends Enum<T>> T parseEnmu(Class<T> enumClass, String s, T defaultValue) {
		try {
			return Enum.valueOf(enumClass, s);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 读取"yyyy-MM-dd"、"yyyy-MM-dd HH:mm:ss[.f]"格式的日期，无法读取时为null
	 */
	public static Date toDate(String s) {
		try {
			s = s.trim();
			// Longer strings go to Timestamp.valueOf, which needs hours, minutes and seconds, so a
			// time without seconds returns null; shorter strings must be a strict yyyy-MM-dd date,
			// so a day past the month's end also returns null.
			if (s.length() > 10) {
				return new Date(Timestamp.valueOf(s).getTime());
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setLenient(false);
			return sdf.parse(s);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 日期转字符串，零点时为"yyyy-MM-dd"，否则为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String dateToString(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Milliseconds are not checked, so half a second past midnight still prints as a date
		// alone.
		boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
		return new SimpleDateFormat(midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String getSysdate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String getSysdatetime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 截取字符串，使其UTF-8字节数不超过maxBytes
	 */
	public static String limitBytes(String s, int maxBytes) {
		if (s == null) {
			return null;
		}
		int bytes = 0;
		// Steps by code point, so a surrogate pair counts as one four-byte character and is never
		// split.
		for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
			bytes += new String(Character.toChars(s.codePointAt(i))).getBytes(StandardCharsets.UTF_8).length;
			// The cut falls before the first character that would pass maxBytes: "aé" with
			// maxBytes 2 gives "a", since é takes two bytes and the total reaches 3.
			if (bytes > maxBytes) {
				return s.substring(0, i);
			}
		}
		return s;
	}

	public static String[] sortStringArray(String[] array) {
		String[] res = array.clone();
		Arrays.sort(res);
		return res;
	}

	/**
	 * 用padChar把字符串补足到length长度
	 * @param left true在左边补，false在右边补
	 */
	public static String patchString(String s, int length, char padChar, boolean left) {
		StringBuilder sb = new StringBuilder(null2blank(s));
		// Never shortens; a string already at or past length comes back unchanged, and null is
		// padded from empty.
		while (sb.length() < length) {
			if (left) {
				sb.insert(0, padChar);
			} else {
				sb.append(padChar);
			}
		}
		return sb.toString();
	}
}
