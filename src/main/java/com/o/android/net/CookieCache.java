/*
 * Caches one cookie string for each host and port in a static map, and writes each new value to
 * the "CookieCache" preferences so it lasts across restarts.
 */
package com.o.android.net;

import android.content.Context;

import com.o.android.codec.AppUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class CookieCache {

	private static Object lock = new Object();
	private static Map<String, String> cookieMap = new HashMap<String, String>();

	/**
	 * The in-memory map is checked first; on a miss the cookie is read from preferences, with ""
	 * as the default, and that value is not put back into the map.
	 */
	public static String getCookie(Context context, URL url) {
		String cacheKey = buildCacheKey(url);
		String cookie = null;

		synchronized (lock) {
			cookie = cookieMap.get(cacheKey);
			if (cookie != null) {
				return cookie;
			}
		}

		cookie = AppUtils.getStringPref(context, "CookieCache", cacheKey, "");

		return cookie;
	}

	/**
	 * The cookie must not be null. A value equal to the cached one returns true without writing
	 * preferences again.
	 */
	public static boolean saveCookie(Context context, URL url, String cookie) {
		String cacheKey = buildCacheKey(url);

		synchronized (lock) {
			if (cookie.equals(cookieMap.get(cacheKey))) {
				return true;
			}

			cookieMap.put(cacheKey, cookie);
		}

		return AppUtils.putStringPref(context, "CookieCache", cacheKey, cookie);
	}

	private static String buildCacheKey(URL url) {
		String cacheKey;
		String host = url.getHost();
		int port = (url.getPort() != -1) ? url.getPort() : url.getDefaultPort();
		cacheKey = AppUtils.md5Hex(host + port);
		return cacheKey;
	}
}
