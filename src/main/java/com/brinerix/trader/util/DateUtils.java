/*
 * Parses date text and treats empty or unparsable input as a null date or an expired cookie.
 */
package com.brinerix.trader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
	/**
	 * Returns null for empty input or a parse failure, so callers must check for null.
	 */
	public static Date parseDate(String dateStr, String format) {
		if (StringUtil.isEmpty(dateStr)) {
			return null;
		}

		Date date = null;
		try {
			SimpleDateFormat f = new SimpleDateFormat(format);
			date = f.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	public static boolean isCookieExpired(String cookie) {
		if (StringUtil.isEmpty(cookie)) return true;
		// The +8 skips past "Expires=" and the +3 keeps "GMT"; if "GMT" is missing, endPos becomes
		// 2, which is below any startPos, so the cookie counts as expired.
		int startPos = cookie.indexOf("Expires=") + 8, endPos = cookie.indexOf("GMT") + 3;
		if (startPos >= endPos) return true;
		String dateStr = cookie.substring(startPos, endPos);
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
		try {
			date = formatter.parse(dateStr);
			if (date == null) return true;
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The cookie counts as expired when the parsed time is at or before the current time.
		return calendar.getTimeInMillis() > System.currentTimeMillis() ? false : true;
	}
}
