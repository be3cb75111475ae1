package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.TabControl;

/**
 * The "Market" page of the quote settings (ll_refresh): how often the quotes tab polls,
 * "quotesAutoUpdateInterval" in seconds (QuotesViewNew reads it, default 5), and the currency its
 * prices are shown in, "quotesAutoUpdateCurrency" (0 CNY, 1 USD, 2 each market's own; QuotesViewNew
 * and the alert tabs read it, default 2).
 */
public class QuotesRefreshSettingsView extends LinearLayout {

    static final int[] INTERVALS = {2, 5, 10, 30};
    /** Currency tab order: own, CNY, USD. */
    static final int[] CURRENCIES = {2, 0, 1};

    public QuotesRefreshSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_quotes_refresh_setting, this, true);

        TabControl intervalTab = (TabControl) findViewById(R.id.interval_tab);
        TabControl currencyTab = (TabControl) findViewById(R.id.currency_tab);
        intervalTab.setSelectedIndex(intervalIndex(GlobalSettings.getPrefInt(context, "quotesAutoUpdateInterval", 5)));
        int currency = GlobalSettings.getPrefInt(context, "quotesAutoUpdateCurrency", 2);
        for (int i = 0; i < CURRENCIES.length; i++) {
            if (CURRENCIES[i] == currency) {
                currencyTab.setSelectedIndex(i);
            }
        }
        // Listeners come after the stored values are shown, so showing them writes nothing.
        intervalTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                GlobalSettings.setPrefInt(getContext(), "quotesAutoUpdateInterval", INTERVALS[index]);
            }
        });
        currencyTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                GlobalSettings.setPrefInt(getContext(), "quotesAutoUpdateCurrency", CURRENCIES[index]);
            }
        });
    }

    /**
     * The choice a stored interval shows as: values between the choices round down, below 5 is
     * the first one. For example 7 shows as 5 s.
     */
    static int intervalIndex(int seconds) {
        int index = 0;
        for (int i = 0; i < INTERVALS.length; i++) {
            if (seconds >= INTERVALS[i]) {
                index = i;
            }
        }
        return index;
    }
}
