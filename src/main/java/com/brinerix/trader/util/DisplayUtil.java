package com.brinerix.trader.util;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Small helpers for screens: exact decimal sums of amounts, hiding the soft keyboard, the
 * device locale's country, and e-mail / phone checks of typed text. Number formats are in
 * NumberFormats.
 */
public final class DisplayUtil {
	/** A mainland mobile number: 11 digits starting with 1, e.g. "13800138000". */
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	/** a + b in decimal, so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004. */
	public static double add(double a, double b) {
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}

	/** a - b in decimal, so 102 - 41.1 gives 60.9. */
	public static double subtract(double a, double b) {
		return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
	}

	/** Hides the soft keyboard from the window that holds view. */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Whether the app's current locale has this country code, e.g. "CN", "TW" or "HK". */
	public static boolean isLocale(Context context, String country) {
		return context.getResources().getConfiguration().locale.getCountry().equals(country);
	}

	public static boolean isEmail(String text) {
		return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE.matcher(text).matches();
	}
}
