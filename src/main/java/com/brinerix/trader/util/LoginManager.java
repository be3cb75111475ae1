package com.brinerix.trader.util;

import android.content.Context;

import com.brinerix.trader.ui.account.usermanager.UserManager;
import com.o.android.net.CookieCache;
import com.o.android.net.HttpRequester;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Login state of the app. The server session itself is the site's cookie in CookieCache; this
 * class keeps the "logged in" flag in the "LoginManager" preferences, so it survives a restart,
 * and the step the login panel is on (memory only).
 */
public final class LoginManager {
	/**
	 * Steps of the login panel, as LoginPanel shows them.
	 */
	public static final class LoginMode {
		/** The email/password form. */
		public static final int MODE_ONE = 1;
		/** The TOTP code page. */
		public static final int MODE_TWO = 2;
		/** The trade password page. */
		public static final int MODE_THREE = 3;
		/** The saved-users list. */
		public static final int MODE_FOUR = 4;
		/** The form, opened from the account switcher for one site. */
		public static final int MODE_FIVE = 5;
		/** The gesture password was cleared (forgotten or too many tries) and the user logged out. */
		public static final int GESTURE_PASSWORD_CLEARED = 6;
	}

	private static final String PREFS = "LoginManager";
	private static final String KEY_LOGGED_IN = "logged_in";

	private static int currentMode = LoginMode.MODE_ONE;

	public static int getCurrentMode() {
		return currentMode;
	}

	public static void setCurrentMode(int mode) {
		currentMode = mode;
	}

	public static boolean isLoggedIn(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_LOGGED_IN, false);
	}

	/**
	 * Marks the user as logged in on the current site. The per-user caches are dropped, so they
	 * reload for this user.
	 */
	public static void login(Context context, String userId) {
		GlobalSettings.setUserId(context, userId);
		UserInfoManager.clearCache();
		FuturesSettings.resetSettings();
		setLoggedIn(context, true);
	}

	/**
	 * Drops the local login state only. The cookies stay, so a saved user can be switched back to
	 * with its session.
	 */
	public static void clearSession(Context context) {
		setLoggedIn(context, false);
		UserInfoManager.clearCache();
		FuturesSettings.resetSettings();
	}

	/**
	 * Ends the session: the current site's cookie is emptied, in the cache and in the saved user,
	 * and the local state is cleared. The user id stays as the last one used.
	 */
	public static void logout(Context context) {
		UserManager.clearUserCookie(context);
		try {
			URL url = new URL(SiteSettings.isDefaultSite(context) ? HttpRequester.URL_OKCOIN_API : HttpRequester.URL_OKCOIN_API_COM);
			CookieCache.saveCookie(context, url, "");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		clearSession(context);
	}

	private static void setLoggedIn(Context context, boolean loggedIn) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOGGED_IN, loggedIn).commit();
	}
}
