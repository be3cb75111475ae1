package com.brinerix.trader.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A DecimalFormat that rounds half up (DecimalFormat's own default is half even), with '.' as the
 * separator whatever the device locale: "0.00" formats 1.125 as "1.13"
 * (half even would give "1.12").
 * Subclasses may switch the rounding mode in their initializer.
 */
public class HalfUpDecimalFormat extends DecimalFormat {
	public HalfUpDecimalFormat(String pattern) {
		super(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		setRoundingMode(RoundingMode.HALF_UP);
	}
}
