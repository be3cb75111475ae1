/*
 * Alert settings tab whose getSymbol returns 0, which makes the inherited ticker adapter list the
 * btc markets; its onRefresh only delegates to the parent.
 */
package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.util.AttributeSet;

public class QuotesAlertSettingsBTCTab extends QuotesAlertSettingsTab {

    public QuotesAlertSettingsBTCTab(Context context) {
        super(context);
    }

    public QuotesAlertSettingsBTCTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getSymbol() {
        return 0;
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();
    }
}
