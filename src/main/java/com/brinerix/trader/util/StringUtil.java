package com.brinerix.trader.util;

public final class StringUtil {
	/**
	 * Null or no characters. A string of spaces is not empty; see isBlank.
	 */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Null, empty, or only whitespace.
	 */
	public static boolean isBlank(CharSequence s) {
		return s == null || s.toString().trim().length() == 0;
	}
}
