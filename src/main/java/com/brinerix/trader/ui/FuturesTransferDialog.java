package com.brinerix.trader.ui;

import com.o.android.ui.BaseDialog;

public class FuturesTransferDialog extends BaseDialog {

    @Override
    protected void initDialog() {
        super.initDialog();
    }

    /**
     * Passes null to BaseDialog. Being protected, it can only be constructed by subclasses and by
     * code in this package.
     */
    protected FuturesTransferDialog() {
        super(null);
    }
    
}
