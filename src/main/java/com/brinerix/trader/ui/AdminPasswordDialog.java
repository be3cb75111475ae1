/*
 * Confirmation dialog that asks the user to set an admin password, with its message and button
 * texts taken from string resources. Confirming opens the security center screen; cancelling adds
 * no action of its own.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.content.Intent;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;

public final class AdminPasswordDialog extends DialogBuilder {

    public AdminPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        setMessage(R.string.SetAdminPwdDialog_msg);
        setPositiveText(R.string.SetAdminPwdDialog_ok);
        setNegativeText(R.string.SetAdminPwdDialog_cancel);

        setListener(new DialogBuilder.DialogListener() {
            @Override
            public boolean onPositive(DialogBuilder dialog) {
                // This runs in onPrepare rather than the constructor, so it uses the builder's
                // inherited context field, not the constructor argument.
                Intent intent = new Intent(context, SecurityCenterActivity.class);
                context.startActivity(intent);
                return false;
            }

            @Override
            public boolean onNegative() {
                return false;
            }
        });
    }
}
