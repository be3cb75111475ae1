/*
 * Shows the chart time-interval choices, picking a landscape or portrait layout from the
 * activity's requested orientation. All thirteen entries, plus the panel itself, share the
 * inherited click listener. A tap therefore hides the panel and hands the tapped view's id to the
 * registered listener.
 */
package com.brinerix.trader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

import com.brinerix.trader.R;

public class ChartTimeIntervalSettingsView extends ChartSettingsView {
	
	public ChartTimeIntervalSettingsView(Context context) {
		super(context);
	}
	
	public ChartTimeIntervalSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setupContent() {
		super.setupContent();
		// The cast requires the view to sit in an Activity, and any orientation other than
		// landscape, including unspecified, uses the portrait layout.
		if(((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setContentView(2130903154);
		else
			setContentView(2130903153);
		// Entries are looked up after setContentView, so they come from the layout chosen for the
		// current orientation.
		setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_1_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_5_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_15_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_20_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_30_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_60_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_120_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_240_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_day_5_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_half_month_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_day_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_day_2_entry).setOnClickListener(clickListener);
		findView(R.id.chart_settings_time_interval_day_3_entry).setOnClickListener(clickListener);
	}
}
