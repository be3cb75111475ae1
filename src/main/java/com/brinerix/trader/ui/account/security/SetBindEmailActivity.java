/*
 * Hosts the email-binding flow as two stacked views: a form that collects the email and
 * verification inputs, and a reminder view shown once an email exists. start() passes a caller
 * code and any known email as extras, onCreate reads them and wires both listeners, and onStart
 * decides which view is visible and prepares it. A successful bind from the form swaps to the
 * reminder, and the reminder's callback closes the activity.
 */
package com.brinerix.trader.ui.account.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.StringUtil;

public class SetBindEmailActivity extends LoginRequiredActivity {

    private SetBindEmailFragment bindEmailFragment;
    private BindEmailRemindFragment remindFragment;

    /**
     * Caller code from the launching intent; it is 5 when the extra is absent, and only 3 changes
     * the form in onStart.
     */
    private int userFrom;
    private String email;

    public static void start(Context context, int userFrom, String email){
        Intent intent = new Intent();
        intent.setClass(context, SetBindEmailActivity.class);
        intent.putExtra("userFrom", userFrom);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_bind_email);

        // Both are custom views declared in the layout and found by id, so they exist as soon as
        // the content view is set and can be wired right away.
        bindEmailFragment = (SetBindEmailFragment) findViewById(R.id.fragment_set);
        remindFragment = (BindEmailRemindFragment) findViewById(R.id.fragment_remind);
        bindEmailFragment.setOnBindEmailListener(bindEmailListener);
        remindFragment.setOnRemindListener(remindListener);

       Intent  intent = getIntent();
        userFrom = intent.getIntExtra("userFrom", 5);
        email = intent.getStringExtra("email");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Caller code 3 reveals both login password rows and their separators, which the form's
        // text watcher then also requires to be filled.
        if(userFrom == 3){
            bindEmailFragment.loginPwdLayout.setVisibility(View.VISIBLE);
            bindEmailFragment.loginPwdAgainLayout.setVisibility(View.VISIBLE);
            bindEmailFragment.loginPwdLine.setVisibility(View.VISIBLE);
            bindEmailFragment.loginPwdAgainLine.setVisibility(View.VISIBLE);
        }

        // This runs on every onStart, so once onEmailBound has stored an email, returning to the
        // activity opens on the reminder instead of the form.
        if(StringUtil.isEmpty(email)){
            bindEmailFragment.setVisibility(SetBindEmailFragment.VISIBLE);
            remindFragment.setVisibility(BindEmailRemindFragment.GONE);
        } else  {
            bindEmailFragment.setVisibility(SetBindEmailFragment.GONE);
            remindFragment.setVisibility(BindEmailRemindFragment.VISIBLE);
            // Show the reminder and resume a running resend countdown, if any
            remindFragment.email = email;
            remindFragment.remindTextSecond.setVisibility(View.INVISIBLE);
            remindFragment.remindText.setText(remindFragment.getResources().getString(R.string.bind_email_remind_2, email));
            remindFragment.resendPending = true;
            // The countdown is read from the shared CountdownTimer, so a resend wait continues
            // after leaving and returning. A positive value keeps resend disabled while
            // countdownRunnable ticks.
            remindFragment.countdownSeconds = CountdownTimer.getInstance().remaining;
            if (remindFragment.countdownSeconds > 0) {
                remindFragment.okButton.setEnabled(false);
                // onStart runs on the main thread, so this new handler posts the reminder's
                // countdown runnable there, starting from the restored value.
                remindFragment.handler = new Handler();
                remindFragment.handler.post(remindFragment.countdownRunnable);
            } else {
                // With no time left, resend is offered at once, restyled as a send-again button.
                remindFragment.okButton.setEnabled(true);
                remindFragment.okButton.setText(remindFragment.getResources().getString(R.string.bind_email_send_again));
                remindFragment.okButton.setTextColor(remindFragment.getResources().getColor(R.color.separ_blue));
            }
        }
    }

    SetBindEmailFragment.OnBindEmailListener bindEmailListener = new SetBindEmailFragment.OnBindEmailListener() {
        @Override
        public void onEmailBound(String email) {
            bindEmailFragment.setVisibility(SetBindEmailFragment.GONE);
            remindFragment.setVisibility(BindEmailRemindFragment.VISIBLE);
            // Stored so the next onStart takes the reminder branch rather than reopening the form.
            SetBindEmailActivity.this.email = email;
            remindFragment.setEmail(email);
        }
    } ;

    BindEmailRemindFragment.OnRemindListener remindListener = new BindEmailRemindFragment.OnRemindListener() {
        @Override
        public void onRemind() {
            finish();
        }
    };

}
