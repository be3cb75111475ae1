/*
 * Keeps futures preferences in two stores. The prices and amount choices live in static int caches
 * backed by AppUtils int preferences; they are loaded on first read while the cache is -1 and
 * written only when a non-negative value changes. The confirm flag lives in a Settings object
 * stored as JSON per user id, so it is read and saved only while logged in. getNumberFormat
 * combines the prices choice with a type argument.
 */
package com.brinerix.trader.util;

import android.content.Context;

import com.o.android.codec.AppUtils;
import com.o.android.codec.JsonCodec;
import com.o.android.io.INoProguard;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public final class FuturesSettings {
	public static class Settings implements INoProguard {
		/**
		 * A value of -1 marks a field as unset, and getConfirm reloads from storage while confirm
		 * is -1.
		 */
		public int prices = -1;
		public int amount = -1;
		public int confirm = -1;
		
		/**
		 * Used when logged out, when nothing is stored for the user, or when the stored JSON fails
		 * to parse.
		 */
		public static Settings getDefaultInstance() {
			Settings s = new Settings();
			s.prices = 0;
			s.amount = 0;
			s.confirm = 1;
			return s;
		}
	}
	
	private static int cachedPrices = -1;
	private static int cachedAmount = -1;
	protected static Settings settings;
	
	protected static final Object lock = new Object();
	
	static {
		settings = new Settings();
	}
	
	private static boolean saveSettings(Context context) {
		if (!LoginManager.isLoggedIn(context))
			return false;
		try {
			return AppUtils.putStringPref(context, "FuturesSettings", GlobalSettings.getUserId(context), JsonCodec.toJson(settings));
		} catch (Exception e) {
			return false;
		}
	}
	
	private static Settings loadSettings(Context context) {
		if (!LoginManager.isLoggedIn(context))
			return Settings.getDefaultInstance();
		String data = AppUtils.getStringPref(context, "FuturesSettings", GlobalSettings.getUserId(context), "");
		if (data.isEmpty())
			return Settings.getDefaultInstance();
		try {
			return JsonCodec.fromJson(data, Settings.class);
		} catch (Exception e) {
			return Settings.getDefaultInstance();
		}
	}
	
	public static int getPrices(Context context) {
		// The first check runs outside the lock, and only a miss takes the lock and reads the
		// preference.
		if (cachedPrices != -1)
			return cachedPrices;
		synchronized (lock) {
			cachedPrices = AppUtils.getIntPref(context, "FuturesSettings", "setting_prices");
			return cachedPrices;
		}
	}
	
	public static void setPrices(Context context, int value) {
		if (value < 0)
			return;
		synchronized (lock) {
			if (cachedPrices == value)
				return;
			cachedPrices = value;
		}
		AppUtils.putIntPref(context, "FuturesSettings", "setting_prices", value);
	}
	
	public static int getAmount(Context context) {
		if (cachedAmount != -1)
			return cachedAmount;
		synchronized (lock) {
			cachedAmount = AppUtils.getIntPref(context, "FuturesSettings", "setting_amount");
			return cachedAmount;
		}
	}
	
	public static void setAmount(Context context, int value) {
		if (value < 0)
			return;
		synchronized (lock) {
			if (cachedAmount == value)
				return;
			cachedAmount = value;
		}
		AppUtils.putIntPref(context, "FuturesSettings", "setting_amount", value);
	}
	
	// Other screens read the amount setting (0 contracts, 1 coins) and the prices setting
	// (0 USD, 1 CNY) under these names.
	public static int getAmountUnit(Context context) { return getAmount(context); }
	public static int getAmountUnitType(Context context) { return getAmount(context); }
	public static int getCoinVol(Context context) { return getAmount(context); }
	public static int getVolumeUnit(Context context) { return getAmount(context); }
	public static int getConvertCny(Context context) { return getPrices(context); }
	public static int getCurrencyType(Context context) { return getPrices(context); }
	public static NumberFormat getPriceFormat(Context context, int type_int) { return getNumberFormat(context, type_int); }

	public static int getConfirm(Context context) {
		if (settings != null && settings.confirm != -1)
			return settings.confirm;
		synchronized (lock) {
			settings = loadSettings(context);
			return settings.confirm;
		}
	}
	
	public static void setConfirm(Context context, int value) {
		synchronized (lock) {
			if (settings.confirm == value)
				return;
			settings.confirm = value;
		}
		// Saves the whole Settings object, not only confirm; when logged out nothing is stored and
		// the new value lives only in memory.
		saveSettings(context);
	}
	
	public static void resetSettings() {
		// A fresh Settings has confirm -1, so the next getConfirm reloads for whichever user is
		// logged in at that time; the prices and amount caches keep their values.
		settings = new Settings();
	}
	
	/**
	 * With type 0, prices 0 truncates to 2 decimals, so 12.345 becomes 12.34, and prices 1 rounds
	 * half up to 1 decimal, giving 12.3; any other type uses 3 or 2 decimals.
	 */
	public static NumberFormat getNumberFormat(Context context, int type_int) {
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		// Turning grouping off and setting equal minimum and maximum digits gives output like
		// 1234.50, with no separators and with fixed trailing zeros.
		format.setGroupingUsed(false);
		
		RoundingMode mode;
		int digits;
		if (type_int == 0) {
			if (getPrices(context) == 0) {
				mode = RoundingMode.DOWN;
				digits = 2;
			} else {
				mode = RoundingMode.HALF_UP;
				digits = 1;
			}
		} else {
			if (getPrices(context) == 0) {
				mode = RoundingMode.DOWN;
				digits = 3;
			} else {
				mode = RoundingMode.HALF_UP;
				digits = 2;
			}
		}
		format.setMaximumFractionDigits(digits);
		format.setMinimumFractionDigits(digits);
		format.setRoundingMode(mode);
		return format;
	}
}
