/*
 * Shows one of two layouts, chosen from the activity's requested orientation, and routes clicks on
 * the root and on five items to the shared listener, which hides the view and reports the clicked
 * id.
 */
package com.brinerix.trader.chart.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

import com.brinerix.trader.R;

public class ChartMASettingsView extends ChartSettingsView {
    public ChartMASettingsView(Context context) {
        super(context);
    }

    public ChartMASettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initContent() {
        super.initContent();
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE request gets the landscape layout, and the
        // context must be an Activity.
        Activity activity = (Activity) getContext();
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.view_chart_ma_settings_landscape);
        } else {
            setContentView(R.layout.view_chart_ma_settings);
        }

        setOnClickListener(itemClickListener);

        // The items and the root share one listener, so every handled click dismisses the view
        // before reporting.
        findView(R.id.chart_ma).setOnClickListener(itemClickListener);
        findView(R.id.chart_ema).setOnClickListener(itemClickListener);
        findView(R.id.chart_boll).setOnClickListener(itemClickListener);
        findView(R.id.chart_sar).setOnClickListener(itemClickListener);
        findView(R.id.chart_close).setOnClickListener(itemClickListener);
    }
}
