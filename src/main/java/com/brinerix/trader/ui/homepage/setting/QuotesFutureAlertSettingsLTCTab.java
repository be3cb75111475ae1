/*
 * Futures alert tab that only fixes its symbol to 1 and passes both constructors straight through
 * to QuotesFutureAlertSettingsTab.
 */
package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.util.AttributeSet;

public class QuotesFutureAlertSettingsLTCTab extends QuotesFutureAlertSettingsTab
{

    public QuotesFutureAlertSettingsLTCTab(Context context)
    {
        super(context);
    }

    public QuotesFutureAlertSettingsLTCTab(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected int getSymbol()
    {
        return 1;
    }
}
