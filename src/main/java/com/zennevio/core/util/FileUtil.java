/*
 * Returns what follows a path's last slash or backslash: "a\b/c.txt" gives "c.txt", and a path
 * with neither is returned whole.
 */
package com.zennevio.core.util;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 路径中最后的文件名，"/"、"\"均视为分隔符
	 */
	public static String getLastFilename(String path) {
		return path.substring(Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\")) + 1);
	}
}
