/*
 * Receives the result of the send-email request that BindEmailRemindFragment sends, and writes
 * directly into that fragment's package-private fields. Result code 0 shows the second reminder
 * line, refreshes the first, and turns the button back into its OK form. Each listed error code
 * shows its own toast for 3000 ms. Exceptions go to ExceptionHandler with the fragment as the
 * context.
 */
package com.brinerix.trader.ui.account.security;

import android.view.View;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.SendEmailRequest;

final class SendEmailListener extends AbstractNetTask {
    final BindEmailRemindFragment fragment;

    SendEmailListener(BindEmailRemindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(NetTask task, Object result) {
        SendEmailRequest.SendEmailResp resp = (SendEmailRequest.SendEmailResp) result;
        // A result code not listed below changes nothing and shows no message.
        switch (resp.resultCode) {
            case 0:
                fragment.remindTextSecond.setVisibility(View.VISIBLE);
                fragment.remindText.setText(fragment.getResources().getString(R.string.bind_email_remind_1, fragment.email));
                // Clearing resendPending makes the next tap on the button call the
                // OnRemindListener instead of sending another email.
                fragment.resendPending = false;
                fragment.okButton.setEnabled(true);
                fragment.okButton.setText(fragment.getResources().getString(R.string.bind_email_ok));
                break;
            case 100:
                fragment.toast.showResource(R.string.bind_email_error_100, 3000);
                break;
            case 10008:
                fragment.toast.showResource(R.string.bind_email_error_10008, 3000);
                break;
            case 183:
                fragment.toast.showResource(R.string.send_email_error_183, 3000);
                break;
            case 606:
                fragment.toast.showResource(R.string.send_email_error_606, 3000);
                break;
            case 10216:
                fragment.toast.showResource(R.string.bind_email_error_10216, 3000);
                break;
        }
    }

    @Override
    public void onException(QueueItem item, Exception e) {
        ExceptionHandler.handle(e, fragment);
    }
}
