package com.brinerix.trader.ui;

import com.o.android.ui.OnSelectedIndexChangedListener;
import com.brinerix.trader.util.GlobalSettings;

/**
 * Stores the interval for the selected index. The values are 2, 5, 10 and 30.
 */
class QuotesRefreshSettingsTab$1 implements OnSelectedIndexChangedListener {
    final QuotesRefreshSettingsTab tab;

    QuotesRefreshSettingsTab$1(QuotesRefreshSettingsTab tab) {
        this.tab = tab;
    }

    @Override
    public void onSelectedIndexChanged(int index) {
        // These values must match the thresholds in initView. For example, 2 is read back as index
        // 0 because it is below 5.
        switch (index) {
            case 0:
                GlobalSettings.setRefreshInterval(this.tab.getContext(), 2);
                return;
            case 1:
                GlobalSettings.setRefreshInterval(this.tab.getContext(), 5);
                return;
            case 2:
                GlobalSettings.setRefreshInterval(this.tab.getContext(), 10);
                return;
            case 3:
                GlobalSettings.setRefreshInterval(this.tab.getContext(), 30);
                return;
            // An index outside 0 to 3 stores nothing.
            default:
                return;
        }
    }
}
