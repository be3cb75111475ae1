/*
 * Screen for current orders: it inflates its layout and passes the inherited contractType to the
 * embedded orders view, which loads that contract's orders.
 */
package com.brinerix.trader.ui.futures.menu;

import android.os.Bundle;

import com.brinerix.trader.R;

/**
 * 当前委托
 */
public class FuturesOpenOrdersActivity extends FuturesActionBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_futures_open_orders);

        FuturesOpenOrdersView view = (FuturesOpenOrdersView) findViewById(R.id.view_content);
        view.setSymbol(contractType);
    }
}
