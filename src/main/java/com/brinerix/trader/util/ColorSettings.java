package com.brinerix.trader.util;

import android.content.Context;

import com.o.android.codec.AppUtils;

/**
 * Rise/fall colours: true shows rises in green (the default), false in red. Stored as
 * "up_is_green" in "UpAndDownColorsSettings", where DisplaySettingActivity reads it.
 */
public final class ColorSettings {
	public static void setUpIsGreen(Context context, boolean upIsGreen) {
		AppUtils.putBooleanPref(context, "UpAndDownColorsSettings", "up_is_green", upIsGreen);
	}
}
