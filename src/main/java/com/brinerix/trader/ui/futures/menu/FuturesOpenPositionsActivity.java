/*
 * Positions screen: it inflates its layout and passes the inherited contractType to the embedded
 * positions view, so that view loads that contract.
 */
package com.brinerix.trader.ui.futures.menu;

import android.os.Bundle;

import com.brinerix.trader.R;

public class FuturesOpenPositionsActivity extends FuturesActionBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_futures_open_positions);

        FuturesOpenPositionsView view = (FuturesOpenPositionsView) findViewById(R.id.view_content);
        view.setSymbol(contractType);
    }
}
