/*
 * Shows the MACD choice panel, using one layout in landscape and another otherwise. It wires its
 * entries to the inherited click listener, so a tap hides the panel and reports the tapped view's
 * id.
 */
package com.brinerix.trader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

import com.brinerix.trader.R;

public class ChartMACDSettingsView extends ChartSettingsView {
	
	public ChartMACDSettingsView(Context context) {
		super(context);
	}
	
	public ChartMACDSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setupContent() {
		super.setupContent();
		// getContext must be an Activity for this cast to succeed.
		if(((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setContentView(2130903152);
		else
			setContentView(2130903151);
		setOnClickListener(clickListener);
		findView(R.id.chart_settings_macd_short_term_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_macd_long_term_entry).setOnClickListener(clickListener);
		findView(2131362287).setOnClickListener(clickListener);
	}
}
