/*
 * Base for futures menu screens: during onCreate it reads the launching intent's symbol into
 * contractType, which subclasses can use once super.onCreate has returned.
 */
package com.brinerix.trader.ui.futures.menu;

import android.os.Bundle;

import com.o.android.io.IntentExtra;
import com.brinerix.trader.ui.base.FuturesLoginRequiredActivity;

public class FuturesActionBaseActivity extends FuturesLoginRequiredActivity {

    protected int contractType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FuturesIntentExtra extra = new FuturesIntentExtra();
        extra.getFrom(getIntent());
        contractType = extra.symbol;
    }

    public static class FuturesIntentExtra extends IntentExtra {
        public int symbol;
    }
}
