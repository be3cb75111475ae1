/*
 * Stores app-wide and per-account values in SharedPreferences and commits each write
 * synchronously. Plain values go to GlobalPrefsFile. Account values such as email, keys and user
 * id go to GlobalPrefsFile on the default site and to GlobalPrefsFileCOM otherwise. Quote alerts,
 * widget settings, users and the user id list are stored as JSON strings, and each getter returns
 * a fresh default object when the string is empty or fails to parse. The current user id is also
 * cached in a static field.
 */
package com.brinerix.trader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.o.android.codec.JsonCodec;
import com.o.android.io.INoProguard;
import com.brinerix.trader.ui.account.usermanager.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GlobalSettings {
	/**
	 * Set by setUserId or on the first getUserId, then returned without rereading preferences,
	 * even if the site changes.
	 */
	private static String currentUserId;
	
	private static String getPref(Context context, String key, String defValue) {
		SharedPreferences preferences = context.getSharedPreferences("GlobalPrefsFile", Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}

	public static void setPref(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("GlobalPrefsFile", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static int getPrefInt(Context context, String key, int defValue) {
		return context.getSharedPreferences("GlobalPrefsFile",Context.MODE_PRIVATE).getInt(key, defValue);
	}
	
	public static void setPrefInt(Context context, String key, int value) {
		context.getSharedPreferences("GlobalPrefsFile", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	private static String getAccountPref(Context context, String key, String defValue) {
		// The file depends on the current site, so the same key can hold different values for the
		// two sites.
		SharedPreferences preferences = context.getSharedPreferences(SiteSettings.isDefaultSite(context) ? "GlobalPrefsFile" : "GlobalPrefsFileCOM", Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}
	
	/**
	 * Clears the email in both site files, unlike setAccountPref, which writes only the current
	 * site's file.
	 */
	public static void clearAccountEmail(Context context){
		setPref(context,"accountEmail","");
		SharedPreferences.Editor editor = context.getSharedPreferences("GlobalPrefsFileCOM",Context.MODE_PRIVATE).edit();
		editor.putString("accountEmail", "");
		editor.commit();
	}
	
	public static void setAccountPref(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SiteSettings.isDefaultSite(context) ? "GlobalPrefsFile" : "GlobalPrefsFileCOM", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getAccountEmail(Context context) {
		return getAccountPref(context, "accountEmail", "");
	}

	public static void setSecretKey(Context context, String secretKey) {
		setAccountPref(context, "secretKey", secretKey);
	}

	public static String getSecretKey(Context context) {
		return getAccountPref(context, "secretKey", "");
	}

	public static void setApiKey(Context context, String apiKey) {
		setAccountPref(context, "apiKey", apiKey);
	}
	
	public static void setUserId(Context context,String userId){
		GlobalSettings.currentUserId = userId;
		setAccountPref(context, "userId", userId);
	}
	
	public static String getUserId(Context context) {
		// Only null triggers a read, so once an empty string is cached it is returned as is.
		if(GlobalSettings.currentUserId != null)
			return GlobalSettings.currentUserId;
		else		
			GlobalSettings.currentUserId = getAccountPref(context,"userId","");
			return GlobalSettings.currentUserId;
	}
	
	// Per-account settings are keyed by the user id.
	public static String getAccountKey(Context context) { return getUserId(context); }

	public static String getNickName(Context context) {
		return getAccountPref(context, "nickName", "");
	}

	// QuoteAlerts
	public static class QuoteAlert implements INoProguard {
		public String name;
		public String code;
		public String symbol;
		public String unit;
		public boolean opened = false;
		public double high;
		public double low;
		public boolean highOpened = false;
		public boolean lowOpened = false;
	}

	public static class QuoteAlerts implements INoProguard {
		public int interval = 60;
		public HashMap<String, QuoteAlert> settings = new HashMap<String, QuoteAlert>();
		public boolean firstUse;
	}

	public static QuoteAlerts getQuoteAlerts(Context context) {
		QuoteAlerts alerts;
		String str = getPref(context, "quoteAlerts", "");

		// On first use the defaults are saved before firstUse is set, so the stored copy keeps
		// firstUse false and only this returned object reports true.
		if (str.equals("")) {
			alerts = new QuoteAlerts();
			saveQuoteAlerts(context, alerts);
			alerts.firstUse = true;
		} else {
			try {
				alerts = JsonCodec.fromJson(str, QuoteAlerts.class);
			} catch (Exception e) {
				// A parse failure returns defaults without saving them or setting firstUse, so the
				// unreadable string stays stored.
				alerts = new QuoteAlerts();
			}
		}

		return alerts;
	}

	/**
	 * Encoding errors are swallowed, so a failed encode leaves the previous string in place.
	 */
	public static void saveQuoteAlerts(Context context, QuoteAlerts alerts) {
		try {
			String str = JsonCodec.toJson(alerts);
			setPref(context, "quoteAlerts", str);
		} catch (Exception e) {
		}
	}

	// Widget Settings
	public static class WidgetSetting implements INoProguard {
		public boolean isChecked = false;
		public String currencyType;
		public int position;
	}

	public static class WidgetSettings implements INoProguard {
		public HashMap<String, WidgetSetting> settings = new HashMap<String, WidgetSetting>();
	}

	public static WidgetSettings getWidgetSettings(Context context) {
		WidgetSettings settings;
		String str = getPref(context, "widgetSettings", "");

		// Unlike getQuoteAlerts, an empty store yields defaults that are not saved.
		if (str.equals("")) {
			settings = new WidgetSettings();
		} else {
			try {
				settings = JsonCodec.fromJson(str, WidgetSettings.class);
			} catch (Exception e) {
				settings = new WidgetSettings();
			}
		}

		return settings;
	}

	public static void saveWidgetSettings(Context context, WidgetSettings settings) {
		try {
			String str = JsonCodec.toJson(settings);
			setPref(context, "widgetSettings", str);
		} catch (Exception e) {
		}
	}
	
	// User Settings
	public static User getUser(Context context,String userId) {
		User user;
		// Each user is stored with its id as the key, in the same file as the other global values,
		// so a user id must not equal keys such as quoteAlerts or userIdList.
		String str = getPref(context, userId, "");

		if (str.equals("")) {
			user = new User();
		} else {
			try {
				user = JsonCodec.fromJson(str, User.class);
			} catch (Exception e) {
				user = new User();
			}
		}

		return user;
	}

	public static void saveUser(Context context,String userId, User user) {
		try {
			String str = JsonCodec.toJson(user);
			setPref(context,userId, str);
		} catch (Exception e) {
		}
	}
	
	public static List<String> getUserIdList(Context context){
		List<String> userIdList;
		String str = getPref(context, "userIdList", "");

		if (str.equals("")) {
			userIdList = new ArrayList<String>();
		} else {
			try {
				// Decodes into a raw ArrayList, so the elements are whatever the JSON decoder
				// produces for the stored array.
				userIdList = JsonCodec.fromJson(str, ArrayList.class);
			} catch (Exception e) {
				userIdList = new ArrayList<String>();
			}
		}
		return userIdList;
	}
	
	public static String getLastUserId(Context context){
		String str = getPref(context, "lastUserId", "");		
		return str;
	}
}
