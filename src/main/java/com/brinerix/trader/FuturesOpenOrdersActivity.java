/*
 * Open orders screen: inflates its layout, then passes the inherited symbol to the embedded orders
 * view before it loads.
 */
package com.brinerix.trader;

import android.os.Bundle;

public class FuturesOpenOrdersActivity extends FuturesActionBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_open_orders);
        FuturesOpenOrdersView win = (FuturesOpenOrdersView) findView(R.id.pvPrivateWidget);
        win.setSymbol(symbol);
    }
}
