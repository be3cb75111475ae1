/*
 * A MultiStateView that tells the user which address a binding email went to and offers a main
 * button and a customer-service link. resendPending decides what the main button does: when it is
 * false the button calls the OnRemindListener, and when it is true it sends the email again.
 * SendEmailListener updates this view's fields directly after a send. The link picks a number by
 * site and confirms in a dialog before opening the dialer. countdownRunnable updates the button
 * label once per second through handler, and onPause removes anything still pending on that
 * handler.
 */
package com.brinerix.trader.ui.account.security;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.request.SendEmailRequest;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

public class BindEmailRemindFragment extends MultiStateView {

    public BindEmailRemindFragment(Context context) {
        super(context);
    }

    public BindEmailRemindFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TextView remindText;
    Button okButton;
    TextView remindTextSecond;
    private TextView callServiceView;
    boolean resendPending;
    int countdownSeconds;
    Handler handler;
    String email;

    @Override
    public final void initViews() {
        super.initViews();
        setContentView(R.layout.fragment_bind_email_remind);
        remindText = (TextView) findViewById(R.id.tv_remind_1);
        okButton = (Button) findViewById(R.id.btn_ok);
        remindTextSecond = (TextView) findViewById(R.id.tv_remind_2);
        callServiceView = (TextView) findViewById(R.id.tv_call_service);
        toast = (OToast) findView(R.id.toast);

        callServiceView.setOnClickListener(callServiceListener);
        okButton.setOnClickListener(resendListener);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // handler can be null here, and the null check skips it.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Call this after initViews, because remindText is only bound there. SendEmailListener also
     * reads the stored email when it rebuilds the text.
     */
    public void setEmail(String email) {
        this.email = email;
        remindText.setText(getResources().getString(R.string.bind_email_remind_1,
                email));
    }

    View.OnClickListener callServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone;
            String tel;
            // The default site gets the first number and every other site gets the second. Each
            // has a matching tel: URI for the dialer.
            if (SiteSettings.isDefaultSite(getContext())) {
                phone = "400-000-0000";
                tel = "tel:400-000-0000";
            } else {
                phone = "+852-0000-0000";
                tel = "tel:+852-0000-0000";
            }

            DialogBuilder dialog = new DialogBuilder(getContext());
            dialog.setNegativeText(R.string.cancel);
            dialog.setPositiveText(R.string.str_call);
            dialog.disableCancelable();
            dialog.setTitle(phone);
            // The URI is copied into a final local so the anonymous listener below can capture it.
            final String uri = tel;
            dialog.setListener(new DialogBuilder.DialogListener() {
                @Override
                public boolean onPositive(DialogBuilder dialog) {
                    // A failure to start the dial activity, such as no app handling ACTION_DIAL,
                    // is printed instead of being thrown out of the click handler.
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public boolean onNegative() {
                    return false;
                }
            });
            dialog.show();
        }
    };

    private OnRemindListener remindListener;

    View.OnClickListener resendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no resend pending, the button only reports to the listener, and only if one is
            // set. Otherwise a send-email request goes out in the foreground with the UI blocked
            // until SendEmailListener handles the result.
            if (!resendPending) {
                if (remindListener != null) {
                    remindListener.onRemind();
                }
            } else {
                SendEmailRequest.SendEmailReq req = new SendEmailRequest.SendEmailReq();
                SendEmailRequest request = new SendEmailRequest();
                request.setRequest(req);
                request.addListener(new SendEmailListener(BindEmailRemindFragment.this));
                request.setRunInBackground(false);
                request.setBlockUI(true);
                sendRequest(request);
            }
        }
    };

    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // countdownSeconds-- formats the current value and then decrements it. Starting from
            // 3, the runs show 3, 2 and 1 one second apart, and the fourth run re-enables the
            // button with the send-again text.
            if (countdownSeconds > 0) {
                okButton.setText(Html.fromHtml(String.format(getResources().getString(R.string.bind_email_authcode_timing), countdownSeconds--)));
                okButton.setTextColor(getResources().getColor(R.color.txt_black));
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                okButton.setEnabled(true);
                okButton.setText(getResources().getString(R.string.bind_email_send_again));
                okButton.setTextColor(getResources().getColor(R.color.separ_blue));
            }
        }
    };

    public void setOnRemindListener(OnRemindListener listener) {
        this.remindListener = listener;
    }

    /**
     * Called when the main button is tapped while no resend is pending.
     */
    public interface OnRemindListener {
        void onRemind();
    }

}
