/*
 * Order history screen: inflates its layout, then passes the inherited symbol to the embedded
 * history view.
 */
package com.brinerix.trader;

import android.os.Bundle;

public class FuturesOrderHistoryActivity extends FuturesActionBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_order_history);
        FuturesOrderHistoryView win = (FuturesOrderHistoryView) findView(R.id.pvPrivateWidget);
        win.setSymbol(symbol);
    }
}
