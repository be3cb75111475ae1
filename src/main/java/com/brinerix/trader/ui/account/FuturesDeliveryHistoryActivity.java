/*
 * Sets the delivery history layout as its content; everything else comes from the
 * FuturesLoginRequiredActivity base class.
 */
package com.brinerix.trader.ui.account;

import android.os.Bundle;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.FuturesLoginRequiredActivity;

/**
 * 交割记录.
 */
public class FuturesDeliveryHistoryActivity extends FuturesLoginRequiredActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_futures_delivery_history);
    }
}
