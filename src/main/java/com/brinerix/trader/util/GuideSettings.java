package com.brinerix.trader.util;

import android.content.Context;

import com.o.android.codec.AppUtils;

/**
 * Whether the home guide dialog has been dismissed with its "I know" button. Kept in the
 * "guide_config" preferences beside GuideActivity's launch version.
 */
public final class GuideSettings {
	/**
	 * 1 once shown and confirmed; 0 before.
	 */
	public static int getShowState(Context context) {
		return AppUtils.getIntPref(context, "guide_config", "home_guide_state");
	}

	public static void markShowed(Context context) {
		AppUtils.putIntPref(context, "guide_config", "home_guide_state", 1);
	}
}
