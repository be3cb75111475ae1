/*
 * Configures a chart-settings dialog with fixed button, title and content resources, and widens
 * its side padding in landscape.
 */
package com.brinerix.trader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.o.android.ui.DialogBuilder;

public class ChartSettingsDialog extends DialogBuilder {
	
	public ChartSettingsDialog(Context context) {
		super(context);
		setPositiveText(2131230855);
		setNegativeText(2131231250);
		setTitle(2131230891);
		setContentView(2130903071);
		int padding = 0;
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, metrics);
		Activity activity = (Activity) this.context;
		int hpadding = 0;
		if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { // 横屏
			// The value is in dp, so on a screen of density 2.0 this is 300 px, against 32 px for
			// the 16 dp portrait value.
			hpadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, metrics);
		} else { // 竖屏
			hpadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, metrics);
		}
		// Only the left and right padding are set.
		paddingLeft = paddingRight = hpadding;
	}
}
