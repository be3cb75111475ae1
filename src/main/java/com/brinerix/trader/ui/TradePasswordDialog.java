/*
 * OK/Cancel dialog with a single password field. OK commits nothing, so callers read the entry
 * through getPassword, for example from the confirm listener.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.widget.EditText;

import com.brinerix.trader.R;

public final class TradePasswordDialog extends LayoutDialog {
    private EditText passwordInput;

    public TradePasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void getInflater() {
        setContentView(R.layout.dialog_trade_password);

        passwordInput = (EditText) getView(R.id.trade_password);
    }

    @Override
    protected void populateFields() {
        // Cleared on every prepare so a previous entry never reappears.
        passwordInput.setText("");
    }

    @Override
    protected void applyChanges() {
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }
}
