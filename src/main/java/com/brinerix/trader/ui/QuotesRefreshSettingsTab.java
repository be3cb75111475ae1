/*
 * Keeps two stored preferences in step with two tab controls: the quote auto-update interval and
 * the currency that quotes are priced in. initView reads each preference, selects the matching
 * tab, and only then attaches a listener that writes later selections back. The interval uses the
 * named IntervalListener; the currency uses an inline listener.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.TabControl;

/**
 * Picks the quote refresh interval from four fixed choices, and the currency quotes are priced in.
 */
public class QuotesRefreshSettingsTab extends MultiStateView {
    private TabControl tabControl;
    private OTab.SelectedIndexListener selectionListener = new IntervalListener(this);

    public QuotesRefreshSettingsTab(Context context) {
        super(context);
    }

    public QuotesRefreshSettingsTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_quotes_refresh_setting, this);
        this.tabControl = (TabControl) findView(R.id.tab_control);

        // Stored values map to tabs by threshold: 2 gives tab 0, 5 gives tab 1, 10 gives tab 2 and
        // 30 gives tab 3. Other values fall between: 15 selects tab 2, and anything below 5,
        // including 0, selects tab 0. The default of 5 selects tab 1.
        int currentRefreshInterval = GlobalSettings.getPrefInt(getContext(), "quotesAutoUpdateInterval", 5);

        if (currentRefreshInterval >= 30) {
            this.tabControl.setSelectedIndex(3);
        } else if (currentRefreshInterval >= 10) {
            this.tabControl.setSelectedIndex(2);
        } else if (currentRefreshInterval >= 5) {
            this.tabControl.setSelectedIndex(1);
        } else {
            this.tabControl.setSelectedIndex(0);
        }

        this.tabControl.setOnSelectedIndexChangedListener(this.selectionListener);

        // Price currency, tabs own, CNY, USD: "quotesAutoUpdateCurrency" 2, 0, 1 (any other value shows as own).
        TabControl currencyTab = (TabControl) findView(R.id.currency_tab);
        int currency = GlobalSettings.getPrefInt(getContext(), "quotesAutoUpdateCurrency", 2);
        // For example, a stored 0 selects tab 1, a stored 1 selects tab 2, and the default 2
        // selects tab 0.
        currencyTab.setSelectedIndex(currency == 0 ? 1 : currency == 1 ? 2 : 0);
        currencyTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // The tab index picks from {2, 0, 1}, so tab 1 stores 0 and tab 2 stores 1.
                GlobalSettings.setPrefInt(getContext(), "quotesAutoUpdateCurrency", new int[] {2, 0, 1}[index]);
            }
        });
    }

    static final class IntervalListener implements OTab.SelectedIndexListener {
        final QuotesRefreshSettingsTab tab;

        IntervalListener(QuotesRefreshSettingsTab tab) {
            this.tab = tab;
        }

        @Override
        public void onIndexChanged(int index) {
            // Each tab stores its fixed interval, the same values the thresholds in initView read
            // back. Any other index stores nothing.
            switch (index) {
                case 0:
                    GlobalSettings.setPrefInt(this.tab.getContext(), "quotesAutoUpdateInterval", 2);
                    return;
                case 1:
                    GlobalSettings.setPrefInt(this.tab.getContext(), "quotesAutoUpdateInterval", 5);
                    return;
                case 2:
                    GlobalSettings.setPrefInt(this.tab.getContext(), "quotesAutoUpdateInterval", 10);
                    return;
                case 3:
                    GlobalSettings.setPrefInt(this.tab.getContext(), "quotesAutoUpdateInterval", 30);
                    return;
                default:
                    return;
            }
        }
    }
}
