package com.brinerix.trader.chart;

import android.content.Context;

import com.o.android.codec.AppUtils;

/**
 * The saved look of one chart (keyed by its data source name): bar length, main and sub indicator
 * and zoom level. Kept in the preferences file "ChartTemplate_" + name.
 */
public final class TemplateSetting {
    /**
     * Bar length in milliseconds; -1 is the line chart.
     */
    public long timeInterval = 15 * 60 * 1000L;
    /**
     * Indicator of the sub chart, e.g. "MACD".
     */
    public String indicName = "MACD";
    /**
     * Overlay of the main chart, e.g. "MA"; "M" means none.
     */
    public String mainIndicName = "MA";
    /**
     * Zoom level of the time axis; negative keeps the axis default.
     */
    public int timelineScale = -1;

    private final String symbol;

    private TemplateSetting(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Reads the saved values; missing ones keep the defaults above.
     */
    public static TemplateSetting create(String symbol) {
        TemplateSetting setting = new TemplateSetting(symbol);
        Context context = ChartManager.getInstance().context;
        if (context != null) {
            String prefs = setting.prefsName();
            setting.timeInterval = Long.parseLong(AppUtils.getStringPref(context, prefs, "timeInterval", String.valueOf(setting.timeInterval)));
            setting.indicName = AppUtils.getStringPref(context, prefs, "indicName", setting.indicName);
            setting.mainIndicName = AppUtils.getStringPref(context, prefs, "mainIndicName", setting.mainIndicName);
            setting.timelineScale = Integer.parseInt(AppUtils.getStringPref(context, prefs, "timelineScale", String.valueOf(setting.timelineScale)));
        }
        return setting;
    }

    public void save() {
        Context context = ChartManager.getInstance().context;
        if (context == null) {
            return;
        }
        String prefs = prefsName();
        AppUtils.putStringPref(context, prefs, "timeInterval", String.valueOf(this.timeInterval));
        AppUtils.putStringPref(context, prefs, "indicName", this.indicName);
        AppUtils.putStringPref(context, prefs, "mainIndicName", this.mainIndicName);
        AppUtils.putStringPref(context, prefs, "timelineScale", String.valueOf(this.timelineScale));
    }

    private String prefsName() {
        return "ChartTemplate_" + this.symbol;
    }
}
