package com.brinerix.trader.ui.account.address;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.widget.ODialogFragment;

/**
 * Tells the user that a confirmation email was sent. "Done" reports onVerified and closes the
 * dialog; closing it in any way reports onFinish. Callers set either callback or verifyCallback;
 * both are told. messageResId may be set until the dialog is created (right after show).
 */
public class EmailVerifyDialog extends ODialogFragment {

    public EmailVerifyCallback callback;
    public EmailVerifyCallback verifyCallback;
    public int messageResId = R.string.address_email_msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_email_verify, container, false);
        ((TextView) view.findViewById(R.id.tv_email_msg)).setText(messageResId);
        view.findViewById(R.id.btn_email_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_email_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onVerified();
                }
                if (verifyCallback != null) {
                    verifyCallback.onVerified();
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onFinish();
        }
        if (verifyCallback != null) {
            verifyCallback.onFinish();
        }
    }

    public static abstract class EmailVerifyCallback {
        /** The user says the address is confirmed in the email. */
        public void onVerified() {
        }

        /** The dialog has closed. */
        public void onFinish() {
        }
    }
}
