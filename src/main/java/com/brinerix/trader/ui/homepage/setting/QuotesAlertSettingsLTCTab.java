/*
 * Alert settings tab that returns symbol 1, so the inherited adapter builds the six-market ltc
 * list instead of the btc list.
 */
package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.util.AttributeSet;

public class QuotesAlertSettingsLTCTab extends QuotesAlertSettingsTab {

    public QuotesAlertSettingsLTCTab(Context context) {
        super(context);
    }

    public QuotesAlertSettingsLTCTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getSymbol() {
        return 1;
    }
}
