package com.obmetra.common;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

	/**
	 * True when both are null or both hold the same characters.
	 */
	public static boolean equals(String str1, String str2) {
		return (str1 == null) ? (str2 == null) : str1.equals(str2);
	}

	public static boolean isEmpty(String str) {
		// Only null and zero length count; whitespace is not empty.
		return (str == null) || (str.length() == 0);
	}

	public static String toString(int i) {
		return Integer.toString(i);
	}

	/**
	 * Appends str to buf, with the separator before it unless buf is still empty.
	 */
	public static StringBuilder appendWithSeparator(StringBuilder buf, String strSeparator, String str) {
		if (buf.length() > 0) {
			buf.append(strSeparator);
		}
		// A null str is appended as the text "null".
		return buf.append(str);
	}
}
