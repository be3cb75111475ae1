/*
 * Shows two delivery history lists, one for each symbol, and switches between them with a tab bar.
 * Each FuturesDeliveryHistoryViewV2 gets its symbol right after inflation, because loadData copies
 * that field into every request. Tab changes are forwarded to the MultiStateViewFrame, and both
 * start at index 0 so the bar and the visible page agree.
 */
package com.brinerix.trader.ui.account.delivery;

import android.os.Bundle;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.FuturesLoginRequiredActivity;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabLLayout;

public class FuturesDeliveryHistoryActivityV2 extends FuturesLoginRequiredActivity {
    protected TabLLayout tabBar;
    protected MultiStateViewFrame viewFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_futures_delivery_history_v2);
        FuturesDeliveryHistoryViewV2 btcHistory = (FuturesDeliveryHistoryViewV2) findViewById(R.id.btc_delivery_history);
        btcHistory.setSymbol(0);
        FuturesDeliveryHistoryViewV2 ltcHistory = (FuturesDeliveryHistoryViewV2) findViewById(R.id.ltc_delivery_history);
        ltcHistory.setSymbol(1);

        tabBar = (TabLLayout) findViewById(R.id.tab_bar);
        tabBar.setSelectedIndex(0);
        // The listener reads viewFrame only when a tab changes, so it can be registered before
        // viewFrame is assigned below.
        tabBar.setmOnSelectedIndexChangedListener(new TabLLayout.OnTabSelectedListener() {
            @Override
            public void onIndexChanged(int index) {
                viewFrame.setSelectedIndex(index);
            }
        });
        viewFrame = (MultiStateViewFrame) findViewById(R.id.view_frame);
        viewFrame.setSelectedIndex(0);
    }
}
