/*
 * Offers time-interval choices. initContent picks a landscape or portrait layout from the
 * activity's requested orientation, then wires the root and thirteen interval items to the shared
 * listener, so any of those clicks hides the view and reports the clicked id.
 */
package com.brinerix.trader.chart.ui.view;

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
    public final void initContent() {
        // The parent's initContent runs before this layout is chosen.
        super.initContent();

        Activity activity = (Activity) getContext();
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE request picks the landscape layout, and the
        // cast needs an Activity context.
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.view_chart_time_interval_settings_landscape);
        } else {
            setContentView(R.layout.view_chart_time_interval_settings);
        }

        // The root is wired too, so a tap on it dismisses the view and reports the root's own id.
        setOnClickListener(itemClickListener);

        // Each lookup is dereferenced at once, so both layouts must contain all thirteen items.
        findView(R.id.chart_em_line).setOnClickListener(itemClickListener);
        findView(R.id.chart_minute_1).setOnClickListener(itemClickListener);
        findView(R.id.chart_minute_3).setOnClickListener(itemClickListener);
        findView(R.id.chart_minute_5).setOnClickListener(itemClickListener);
        findView(R.id.chart_minute_15).setOnClickListener(itemClickListener);
        findView(R.id.chart_minute_30).setOnClickListener(itemClickListener);
        findView(R.id.chart_hour_1).setOnClickListener(itemClickListener);
        findView(R.id.chart_hour_2).setOnClickListener(itemClickListener);
        findView(R.id.chart_hour_4).setOnClickListener(itemClickListener);
        findView(R.id.chart_hour_6).setOnClickListener(itemClickListener);
        findView(R.id.chart_hour_12).setOnClickListener(itemClickListener);
        findView(R.id.chart_day_1).setOnClickListener(itemClickListener);
        findView(R.id.chart_day_7).setOnClickListener(itemClickListener);
    }
}
