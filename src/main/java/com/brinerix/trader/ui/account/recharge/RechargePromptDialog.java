/*
 * Builds a dialog with the recharge prompt message and OK and cancel buttons. Tapping cancel calls
 * RechargePromptSettings.disableDialog with the dialog's context. Neither button runs any other
 * code.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Context;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.util.RechargePromptSettings;

public final class RechargePromptDialog extends DialogBuilder {

    public RechargePromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        setMessage(R.string.recharge_prompt_dialog_message);
        setPositiveText(R.string.recharge_prompt_dialog_ok);
        setNegativeText(R.string.recharge_prompt_dialog_cancel);

        setListener(new DialogListener() {
            @Override
            public boolean onPositive(DialogBuilder dialog) {
                return false;
            }

            @Override
            public boolean onNegative() {
                // Only the negative button records anything, so choosing OK leaves the prompt
                // setting unchanged.
                RechargePromptSettings.disableDialog(context);
                return false;
            }
        });
    }
}
