/*
 * Caches the USD to CNY rate in a static field, using -1 to mean not yet loaded, and persists
 * changes through AppUtils preferences.
 */
package com.brinerix.trader.util;

import android.content.Context;

import com.o.android.codec.AppUtils;

public final class ExchangeRateSettings {
	protected static double usdCnyRate = -1;
	protected static Object lock = new Object();

	public static double getUsdCnyRate(Context context) {
		if (usdCnyRate != -1)
			return usdCnyRate;
		synchronized (lock) {
			usdCnyRate = AppUtils.getDoublePref(context, "ExchangeRateSettings", "usd_cny_rate");
			return usdCnyRate;
		}
	}

	public static void setUsdCnyRate(Context context, double rate) {
		// Non-positive rates are ignored, and the preference is written only when the cached value
		// changes.
		if (rate <= 0)
			return;
		synchronized (lock) {
			if (usdCnyRate == rate)
				return;
			usdCnyRate = rate;
		}
		AppUtils.putDoublePref(context, "ExchangeRateSettings", "usd_cny_rate", rate);
	}
}
