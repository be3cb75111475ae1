package com.brinerix.trader.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display formats for amounts, prices, percentages and times. All use '.' as the decimal
 * separator and ',' for grouping, whatever the device locale. Unless a name says otherwise
 * (Up, Ceil, Down, Floor, Alt) values round half up. The "Alt" variants truncate toward zero, so
 * a balance is never shown larger than it is. Each call builds its own formatter, so the methods
 * may run on request threads; the public DecimalFormat fields are for the UI thread.
 */
public final class NumberFormats {
	private static final String DASH = "--";

	/** Two decimals, rounded toward negative infinity: 1.239 gives "1.23". */
	public static final DecimalFormat twoDecimalsFloor = new HalfUpDecimalFormat("0.00") {
		{
			setRoundingMode(RoundingMode.FLOOR);
		}
	};

	/** Three decimals, rounded toward negative infinity: 1.2399 gives "1.239". */
	public static final DecimalFormat threeDecimalsFloor = new HalfUpDecimalFormat("0.000") {
		{
			setRoundingMode(RoundingMode.FLOOR);
		}
	};

	/** Coupon amounts: up to three decimals, rounded toward negative infinity: 2.5 gives "2.5". */
	public static final DecimalFormat threeDigitsFloor = new HalfUpDecimalFormat("0.###") {
		{
			setRoundingMode(RoundingMode.FLOOR);
		}
	};

	private static String format(double value, String pattern, RoundingMode mode) {
		DecimalFormat format = new HalfUpDecimalFormat(pattern);
		format.setRoundingMode(mode);
		return format.format(value);
	}

	private static String format(double value, String pattern) {
		return format(value, pattern, RoundingMode.HALF_UP);
	}

	/**
	 * Zero, NaN and infinity mean "no value yet" (e.g. a ticker not loaded, or a division by a zero
	 * price).
	 */
	private static boolean isMissing(double value) {
		return value == 0 || Double.isNaN(value) || Double.isInfinite(value);
	}

	/** A plain number for input fields: no grouping, up to eight decimals, no trailing zeros. */
	public static String formatNumber(double value) {
		return format(value, "0.########");
	}

	public static String formatTwoDigits(double value) {
		return format(value, "0.00");
	}

	/** Two decimals rounded away from zero: 1.231 gives "1.24". */
	public static String formatTwoDigitsUp(double value) {
		return format(value, "0.00", RoundingMode.UP);
	}

	public static String formatFourDigits(double value) {
		return format(value, "0.0000");
	}

	/** Four decimals, truncated: 0.12349 gives "0.1234". */
	public static String formatFourDigitsAlt(double value) {
		return format(value, "0.0000", RoundingMode.DOWN);
	}

	public static String formatBtc(double value) {
		return format(value, "0.0000");
	}

	public static String formatLtc(double value) {
		return format(value, "0.0000");
	}

	/** Grouped, two decimals: 1250 gives "1,250.00". */
	public static String formatCurrency(double value) {
		return format(value, "#,##0.00");
	}

	public static String formatCurrencyCny(double value) {
		return format(value, "#,##0.00");
	}

	public static String formatGroupedTwo(double value) {
		return format(value, "#,##0.00");
	}

	/** Grouped, two decimals, or "--" when there is no value. */
	public static String formatGroupedTwoOrDash(double value) {
		return isMissing(value) ? DASH : format(value, "#,##0.00");
	}

	/** Three decimals, or "--" when there is no value. */
	public static String formatThreeDecimalsOrDash(double value) {
		return isMissing(value) ? DASH : format(value, "0.000");
	}

	/** Grouped whole number, or "--" when there is no value: 12345.6 gives "12,346". */
	public static String formatGroupedIntOrDash(double value) {
		return isMissing(value) ? DASH : format(value, "#,##0");
	}

	/** One or two decimals: 5 gives "5.0", 1.25 gives "1.25". */
	public static String formatOneOrTwoDecimals(double value) {
		return format(value, "0.0#");
	}

	public static String formatFixedTwo(double value) {
		return format(value, "0.00");
	}

	public static String formatTwoDecimals(double value) {
		return format(value, "0.00");
	}

	public static String formatThreeDecimals(double value) {
		return format(value, "0.000");
	}

	/** Two decimals, truncated: 12.349 gives "12.34". */
	public static String formatTwoDecimalsDown(double value) {
		return format(value, "0.00", RoundingMode.DOWN);
	}

	/** Two decimals, rounded toward positive infinity: 0.121 gives "0.13". */
	public static String formatTwoDecimalsCeil(double value) {
		return format(value, "0.00", RoundingMode.CEILING);
	}

	public static String formatThreeDecimalsCeil(double value) {
		return format(value, "0.000", RoundingMode.CEILING);
	}

	public static String formatFiveDecimalsCeiling(double value) {
		return format(value, "0.00000", RoundingMode.CEILING);
	}

	/** Two to three decimals: 250 gives "250.00", 250.125 gives "250.125". */
	public static String formatTwoToThreeDecimals(double value) {
		return format(value, "0.00#");
	}

	public static String formatThreeToFourDecimals(double value) {
		return format(value, "0.000#");
	}

	public static String formatFourDecimalsFixed(double value) {
		return format(value, "0.0000");
	}

	/** Four decimals, truncated. */
	public static String formatFourDecimalsAlt(double value) {
		return format(value, "0.0000", RoundingMode.DOWN);
	}

	public static String formatSixDecimals(double value) {
		return format(value, "0.000000");
	}

	public static String formatEightDecimals(double value) {
		return format(value, "0.00000000");
	}

	/** A ratio as a percentage with two decimals: 0.1234 gives "12.34%". */
	public static String formatPercent(double ratio) {
		return format(ratio, "0.00%");
	}

	/** Milliseconds since the epoch as a local date, e.g. "2015-04-03". */
	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}

	/** Milliseconds since the epoch as local date and time, e.g. "2015-04-03 14:05:09". */
	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
