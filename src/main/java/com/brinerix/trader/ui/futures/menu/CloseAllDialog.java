/*
 * Builds a cancel/OK confirmation whose message names the position's contract type and long or
 * short side. The caller attaches the DialogListener that reacts to OK. setPosition only takes
 * effect before the dialog is created, and onPrepare dereferences the position.
 */
package com.brinerix.trader.ui.futures.menu;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.util.ContractIds;

/**
 * Confirm dialog for close all positions
 */
public final class CloseAllDialog extends DialogBuilder {
    protected FuturesOpenPositionsView.PositionItem position;
    
    public CloseAllDialog(Context context) {
        super(context);
        
        setNegativeText(R.string.cancel);
        setPositiveText(R.string.ok);
        
        disableCancelable();
        
        setContentView(R.layout.dialog_futures_close_all);
    }
    
    public void setPosition(FuturesOpenPositionsView.PositionItem item) {
        if (dialog == null) {
            this.position = item;
        }
    }
    
    @Override
    protected void onPrepare() {
        super.onPrepare();
        Resources res = context.getResources();
        
        // Side 1 reads as long; any other value reads as short.
        String sideString = position.side == 1 ?
                res.getString(R.string.futures_open_position_side_long) :
                res.getString(R.string.futures_open_position_side_short);
        String contract = ContractIds.getContractType(position.holding.contractId);
        TextView messageView = (TextView)getView(R.id.message);
        messageView.setText(res.getString(R.string.futures_close_all_message, contract, sideString));
    }
}
