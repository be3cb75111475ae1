package com.brinerix.trader.util;

import android.content.Context;

import com.o.android.codec.AppUtils;

/**
 * Which site the app talks to: 0 is the default site (CN, prices in CNY), 1 the alt site (COM,
 * prices in USD). The value is also the user type (User.type) and the login tab index. It is read
 * from the "SiteSettings" preferences on every call, so a switch shows at once everywhere.
 * Nothing stored means the default site.
 */
public final class SiteSettings {
	private static final String PREFS = "SiteSettings";
	private static final String KEY_SITE = "site";
	private static final String KEY_TRADE_SELECTED = "trade_selected";

	private static final int SITE_DEFAULT = 0;
	private static final int SITE_ALT = 1;

	public static int getSite(Context context) {
		return AppUtils.getIntPref(context, PREFS, KEY_SITE);
	}

	public static void setSite(Context context, int site) {
		AppUtils.putIntPref(context, PREFS, KEY_SITE, site);
	}

	public static boolean isDefaultSite(Context context) {
		return getSite(context) == SITE_DEFAULT;
	}

	/**
	 * Any value other than the default site counts as the alt site.
	 */
	public static boolean isAltSite(Context context) {
		return !isDefaultSite(context);
	}

	public static void setDefaultSite(Context context) {
		setSite(context, SITE_DEFAULT);
	}

	public static void setAltSite(Context context) {
		setSite(context, SITE_ALT);
	}

	/**
	 * The site (login tab) the user last picked for trading. It is kept apart from the current
	 * site, which screens switch for a while and restore.
	 */
	public static int getTradeSelected(Context context) {
		return AppUtils.getIntPref(context, PREFS, KEY_TRADE_SELECTED);
	}

	public static void setTradeSelected(Context context, int site) {
		AppUtils.putIntPref(context, PREFS, KEY_TRADE_SELECTED, site);
	}
}
