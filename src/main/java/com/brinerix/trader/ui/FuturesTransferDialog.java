/*
 * Empty dialog builder: it passes null to DialogBuilder, and onPrepare only defers to the parent.
 */
package com.brinerix.trader.ui;

import com.o.android.ui.DialogBuilder;

public class FuturesTransferDialog extends DialogBuilder {

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    protected FuturesTransferDialog() {
        super(null);
    }
    
}
