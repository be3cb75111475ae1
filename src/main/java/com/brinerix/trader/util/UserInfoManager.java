/*
 * Caches the current user's account flags in a static UserInfo. It is loaded on first read and,
 * when a changed value is set, saved as JSON under the user id. Storage is used only while logged
 * in; otherwise, and for missing or unparsable data, the default instance is used. clearCache
 * makes the next read reload.
 */
package com.brinerix.trader.util;

import android.content.Context;

import com.o.android.codec.AppUtils;
import com.o.android.codec.JsonCodec;
import com.o.android.io.INoProguard;

public final class UserInfoManager {
	public static class UserInfo implements INoProguard {
		public static final int AUTH_TRADE_NONE = 0;
		public static final int AUTH_TRADE_GOOGLE = 1;
		public static final int AUTH_TRADE_SMS = 2;
		public static final int AUTH_TRADE_BOTH = 3;
		
		public boolean isBindIdentity;
		public boolean isStrategy;
		public boolean isFuture;
		public boolean isVerifyEmail;
		public boolean isSetTradePwd;
		public boolean isUserDetail;
		public boolean isBindPhone;
		public boolean isSubUser;
		public int authTrade; // 0: none, 1: google, 2: sms, 3: both
		public String realName;
		
		/**
		 * The defaults mark every flag true except isSubUser, with both trade auth methods and an
		 * empty name.
		 */
		public static UserInfo getDefaultInstance() {
			UserInfo ui = new UserInfo();
			ui.isBindIdentity = true;
			ui.isStrategy = true;
			ui.isFuture = true;
			ui.isVerifyEmail = true;
			ui.isSetTradePwd = true;
			ui.isUserDetail = true;
			ui.isBindPhone = true;
			ui.isSubUser = false;
			ui.authTrade = AUTH_TRADE_BOTH;
			ui.realName = "";
			return ui;
		}
		
		/**
		 * Compares every field and treats two null names as equal; a null argument is never equal.
		 */
		public boolean equalsValue(UserInfo ui) {
			if (ui == null)
				return false;
			else if (this == ui)
				return true;
			return isBindIdentity == ui.isBindIdentity
					&& isStrategy == ui.isStrategy
					&& isFuture == ui.isFuture
					&& isVerifyEmail == ui.isVerifyEmail
					&& isSetTradePwd == ui.isSetTradePwd
					&& isUserDetail == ui.isUserDetail
					&& isBindPhone == ui.isBindPhone
					&& isSubUser == ui.isSubUser
					&& authTrade == ui.authTrade
					&& ((realName != null && realName.equals(ui.realName))
							|| (realName == null && ui.realName == null));
		}
	}
	
	private static UserInfo cachedUserInfo;
	private static Object lock = new Object();
	
	public static UserInfo getUserInfo(Context context) {
		// A default instance loaded while logged out stays cached after login until clearCache is
		// called.
		if (cachedUserInfo != null)
			return cachedUserInfo;
		synchronized (lock) {
			cachedUserInfo = loadUserInfo(context);
			return cachedUserInfo;
		}
	}
	
	public static String getRealName(Context context) {
		UserInfo ui = getUserInfo(context);
		// Turns "&nbsp;" entities into spaces; a null name becomes "".
		return ui.realName != null ? ui.realName.replace("&nbsp;", " ") : "";
	}
	
	public static void setUserInfo(Context context, UserInfo ui) {
		if (ui == null)
			return;
		synchronized (lock) {
			// An equal value returns before saving, so setting the same data again causes no
			// write.
			if (ui.equalsValue(cachedUserInfo))
				return;
			cachedUserInfo = ui;
		}
		// The cache is updated even when the save is skipped because no user is logged in.
		saveUserInfo(context, ui);
	}
	
	/**
	 * Not locked; the next getUserInfo reloads from storage.
	 */
	public static void clearCache() {
		cachedUserInfo = null;
	}
	
	private static boolean saveUserInfo(Context context, UserInfo ui) {
		if (!LoginManager.isLoggedIn(context))
			return false;
		try {
			return AppUtils.putStringPref(context, "UserInfo", GlobalSettings.getUserId(context), JsonCodec.toJson(ui));
		} catch (Exception e) {
			return false;
		}
	}
	
	private static UserInfo loadUserInfo(Context context) {
		if (!LoginManager.isLoggedIn(context))
			return UserInfo.getDefaultInstance();
		String data = AppUtils.getStringPref(context, "UserInfo", GlobalSettings.getUserId(context), "");
		if (data.isEmpty())
			return UserInfo.getDefaultInstance();
		try {
			return JsonCodec.fromJson(data, UserInfo.class);
		} catch (Exception e) {
			return UserInfo.getDefaultInstance();
		}
	}
}
