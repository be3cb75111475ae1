/*
 * Hosts the three-step password reset flow: a phone step, a verification step and a new-password
 * step. All three views come from one layout and are switched by showing one and hiding the
 * others. Each step reports back through a listener that onCreate wires in. The phone step hands
 * over the verify type, a step value and the phone; the verification step signals success; the set
 * step asks the activity to close. The phone and step value are kept in fields so the set step can
 * receive them later.
 */
package com.brinerix.trader.ui.forgetpwd;

import android.os.Bundle;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.usermanager.UserManager;
import com.brinerix.trader.ui.base.BaseActivity;

/**
 * Forget password activity.
 */
public class ForgetPwdActivity extends BaseActivity {
    private ForgetPwdPhoneFragment phoneFragment;
    private ForgetPwdSmsFragment smsFragment;
    private ForgetPwdSetFragment setFragment;

    /**
     * Second value from the phone step, which that fragment fills from the response's authTrade;
     * read on verification success to decide whether the Google code input appears.
     */
    private int step;
    private String phone;

    ForgetPwdPhoneFragment.PhoneFragmentListener phoneListener = new ForgetPwdPhoneFragment.PhoneFragmentListener() {
        @Override
        public void onPhoneVerified(int verifyType, int step, final String phone) {
            ForgetPwdActivity.this.step = step;
            ForgetPwdActivity.this.phone = phone;
            phoneFragment.setVisibility(View.GONE);
            setFragment.setVisibility(View.GONE);

            smsFragment.setVisibility(View.VISIBLE);
            smsFragment.phone = ForgetPwdActivity.this.phone;
            smsFragment.verifyType = verifyType;
            // Only one of the three input rows is shown for verify type 0, 1 or 2, and the
            // keyboard is opened on its field; any other value shows the verification step with
            // its row visibility unchanged.
            if (verifyType == 0) {
                smsFragment.authCodeLayout.setVisibility(View.VISIBLE);
                smsFragment.cardIdLayout.setVisibility(View.GONE);
                smsFragment.passportLayout.setVisibility(View.GONE);
                ForgetPwdSmsFragment.showKeyboard(smsFragment.authCodeEdit);
            }
            if (verifyType == 1) {
                smsFragment.authCodeLayout.setVisibility(View.GONE);
                smsFragment.cardIdLayout.setVisibility(View.VISIBLE);
                smsFragment.passportLayout.setVisibility(View.GONE);
                ForgetPwdSmsFragment.showKeyboard(smsFragment.cardIdEdit);
            }
            if (verifyType == 2) {
                smsFragment.authCodeLayout.setVisibility(View.GONE);
                smsFragment.cardIdLayout.setVisibility(View.GONE);
                smsFragment.passportLayout.setVisibility(View.VISIBLE);
                ForgetPwdSmsFragment.showKeyboard(smsFragment.passportEdit);
            }
        }
    };

    ForgetPwdSmsFragment.SmsFragmentListener smsListener = new ForgetPwdSmsFragment.SmsFragmentListener() {
        @Override
        public void onSuccess() {
            phoneFragment.setVisibility(View.GONE);
            setFragment.setVisibility(View.VISIBLE);
            smsFragment.setVisibility(View.GONE);
            // getFouc focuses the password field, toggles the soft keyboard and sends an SMS code
            // request for this step.
            setFragment.getFouc();
            setFragment.phone = phone;
            // the Google code input is only shown for modes 1 and 3
            if (step != 1 && step != 3) {
                setFragment.authCodeDivider.setVisibility(View.GONE);
                setFragment.googleCodeLayout.setVisibility(View.GONE);
            } else {
                setFragment.authCodeDivider.setVisibility(View.VISIBLE);
                setFragment.googleCodeLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    ForgetPwdSetFragment.SetPwdFragmentListener setListener = new ForgetPwdSetFragment.SetPwdFragmentListener() {
        @Override
        public void onPasswordReset() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // Clears stored cookies before any reset request from this screen is sent.
        UserManager.getInstance();
        UserManager.clearAllCookies(this);

        phoneFragment = (ForgetPwdPhoneFragment) findViewById(R.id.fragment_phone);
        smsFragment = (ForgetPwdSmsFragment) findViewById(R.id.fragment_sms);
        setFragment = (ForgetPwdSetFragment) findViewById(R.id.fragment_set);

        // The listeners are set only after all three views are found, since each listener touches
        // the other views' fields.
        phoneFragment.setOnPhoneFragmentListener(phoneListener);
        smsFragment.setOnSmsFragmentListener(smsListener);
        setFragment.setOnSetPwdFragmentListener(setListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
