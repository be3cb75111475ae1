/*
 * Shows a popup list of indicator choices. initContent picks a layout from the activity's
 * requested orientation. It then sends clicks on the root and on each listed item to the shared
 * listener from ChartSettingsView, which hides the view and reports the clicked id.
 */
package com.brinerix.trader.chart.ui.view;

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
    public final void initContent() {
        super.initContent();

        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE request picks the landscape layout; sensor
        // landscape, unspecified and every other value get the portrait one.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.view_chart_macd_settings_landscape);
        } else {
            setContentView(R.layout.view_chart_macd_settings);
        }

        // A click on the view itself also hides it and reports the root view's own id.
        setOnClickListener(itemClickListener);

        // Each id must exist in whichever layout was set above, because the result is dereferenced
        // without a null check.
        findView(R.id.chart_macd).setOnClickListener(itemClickListener);
        findView(R.id.chart_kdj).setOnClickListener(itemClickListener);
        findView(R.id.chart_boll).setOnClickListener(itemClickListener);
        findView(R.id.chart_rsi).setOnClickListener(itemClickListener);
        findView(R.id.chart_stochrsi).setOnClickListener(itemClickListener);
        findView(R.id.chart_obv).setOnClickListener(itemClickListener);
        findView(R.id.chart_sar).setOnClickListener(itemClickListener);
        findView(R.id.chart_dma).setOnClickListener(itemClickListener);
        findView(R.id.chart_trix).setOnClickListener(itemClickListener);
        findView(R.id.chart_vr).setOnClickListener(itemClickListener);
        findView(R.id.chart_brar).setOnClickListener(itemClickListener);
        findView(R.id.chart_emv).setOnClickListener(itemClickListener);
        findView(R.id.chart_wr).setOnClickListener(itemClickListener);
        findView(R.id.chart_roc).setOnClickListener(itemClickListener);
        findView(R.id.chart_mtm).setOnClickListener(itemClickListener);
        findView(R.id.chart_psy).setOnClickListener(itemClickListener);
        findView(R.id.chart_dmi).setOnClickListener(itemClickListener);
        findView(R.id.chart_dmi).setOnClickListener(itemClickListener);
        findView(R.id.chart_dmi).setOnClickListener(itemClickListener);
        findView(R.id.chart_cci).setOnClickListener(itemClickListener);
        findView(R.id.chart_close).setOnClickListener(itemClickListener);
    }
}
