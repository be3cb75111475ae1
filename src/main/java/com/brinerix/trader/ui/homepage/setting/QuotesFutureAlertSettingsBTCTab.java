/*
 * Futures alert tab that only fixes its symbol to 0 and passes both constructors through to
 * QuotesFutureAlertSettingsTab.
 */
package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.util.AttributeSet;

public class QuotesFutureAlertSettingsBTCTab extends QuotesFutureAlertSettingsTab {

    public QuotesFutureAlertSettingsBTCTab(Context context) {
        super(context);
    }

    public QuotesFutureAlertSettingsBTCTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getSymbol() {
        return 0;
    }
}
