package com.brinerix.trader.util;

import android.content.Context;

import com.o.android.codec.AppUtils;

/**
 * Whether the CNY deposit prompt still shows. It shows until the user turns it off.
 */
public final class RechargePromptSettings {
	public static boolean isShowDialog(Context context) {
		// A missing boolean reads as true.
		return AppUtils.getBooleanPref(context, "RechargePromptSettings", "show_dialog");
	}

	public static void disableDialog(Context context) {
		AppUtils.putBooleanPref(context, "RechargePromptSettings", "show_dialog", false);
	}
}
