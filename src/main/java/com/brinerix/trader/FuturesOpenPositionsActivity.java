/*
 * Open positions screen: inflates its layout, then passes the inherited symbol to the embedded
 * positions view for its requests.
 */
package com.brinerix.trader;

import android.os.Bundle;

public class FuturesOpenPositionsActivity extends FuturesActionBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_open_positions);
        FuturesOpenPositionsView win = (FuturesOpenPositionsView) findView(R.id.pvPrivateWidget);
        win.setSymbol(symbol);
    }
}
