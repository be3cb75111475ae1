/*
 * Order history screen: it inflates its layout and passes the inherited contractType to the
 * embedded history view, which then queries that contract.
 */
package com.brinerix.trader.ui.futures.menu;

import android.os.Bundle;

import com.brinerix.trader.R;

/**
 * 历史委托
 */
public class FuturesOrderHistoryActivity extends FuturesActionBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_futures_order_history);


        FuturesOrderHistoryView historyView = (FuturesOrderHistoryView) findViewById(R.id.view_content);
        historyView.setSymbol(contractType);
    }
}
