package com.brinerix.trader.util;

import android.app.Activity;

/**
 * The "backActivity" value to pass when a screen is opened on behalf of a listener: the class
 * name of the activity to return to, or null (just finish and go back) when the listener is no
 * activity. A Class stands for that activity.
 */
public final class RequestCodes {
	public static String forListener(Object listener) {
		if (listener instanceof Class) {
			return ((Class<?>) listener).getName();
		}
		return listener instanceof Activity ? listener.getClass().getName() : null;
	}
}
