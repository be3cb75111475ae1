/*
 * Delivery history screen that, after the base activity's setup, only inflates its layout and adds
 * no logic of its own.
 */
package com.brinerix.trader;

import android.os.Bundle;

import com.brinerix.trader.ui.PrivateFuturesActivity;

public class FuturesDeliveryHistoryActivity extends PrivateFuturesActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_delivery_history);
    }
}
