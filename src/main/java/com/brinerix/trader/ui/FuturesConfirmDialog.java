/*
 * Asks the user to confirm an action, showing a message, a detail line and a toggle box. Both
 * texts must be set before the views are built, because `onSetupViews` copies them in. The
 * positive button stores the toggle state through `FuturesSettings` and then calls
 * `ConfirmListener`.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.o.android.ui.PopupDialog;
import com.o.android.ui.PopupListener;
import com.brinerix.trader.R;
import com.brinerix.trader.util.FuturesSettings;

public class FuturesConfirmDialog extends PopupDialog {

    protected String message;
    protected String detail;
    protected TextView confirmButton;
    protected ConfirmListener confirmListener;

    public FuturesConfirmDialog(Context activity) {
        super(activity);

        setContentLayout(R.layout.futures_confirm_dialog);

        setPositiveText(R.string.action_confirm);
        setNegativeText(R.string.action_cancel);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        ((TextView) findView(R.id.message)).setText(message);
        ((TextView) findView(R.id.confirm_detail)).setText(detail);
        confirmButton = (TextView) findView(R.id.confirm_box);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected flag is the only state of the box, and the positive handler reads
                // it.
                confirmButton.setSelected(!confirmButton.isSelected());
            }
        });

        setPopupListener(new PopupListener() {
            @Override
            public boolean onPositive(PopupDialog popup) {
                // A selected box stores 0 and an unselected box stores 1.
                FuturesSettings.setConfirmSetting(context, confirmButton
                        .isSelected() ? 0 : 1);
                if (confirmListener != null) {
                    // Runs after the setting is saved, so the listener sees the updated value.
                    confirmListener.onConfirm();
                }
                return false;
            }

            @Override
            public boolean onNegative(PopupDialog popup) {
                // do nothing
                return false;
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
