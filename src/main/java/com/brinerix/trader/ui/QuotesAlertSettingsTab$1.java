package com.brinerix.trader.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards scroll view touches to the tab. The returned value decides whether the touch is
 * consumed.
 */
class QuotesAlertSettingsTab$1 implements View.OnTouchListener {
    final QuotesAlertSettingsTab tab;

    QuotesAlertSettingsTab$1(QuotesAlertSettingsTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return tab.handleTouch(v, event);
    }
}
