package com.brinerix.trader.util;

import android.content.Context;

import com.o.android.codec.AppUtils;

/**
 * How market data is fetched: 0 push over the socket always (the default), 1 polling only,
 * 2 push on Wi-Fi and polling on other networks. SocketManager.isConnectionAllowed reads it.
 */
public final class RequestSettings {
	public static int getType(Context context) {
		return AppUtils.getIntPref(context, "RequestSettings", "request_type");
	}

	public static void setType(Context context, int type) {
		AppUtils.putIntPref(context, "RequestSettings", "request_type", type);
	}
}
