/*
 * Shows and edits the signed-in user's security settings. These cover the gesture password
 * (on/off, lock interval, re-setup), trade password, phone and e-mail binding, login validity, and
 * a secondary-confirmation toggle. The three gesture-password rows do not act directly. Each
 * stores a Runnable in pendingAction and opens the trade-password dialog, and
 * showTradePasswordDialog runs that Runnable only after the server accepts the password. onStart
 * rebuilds the screen every time it comes forward. It reads cached user info and GpStore, then
 * sends a blocking SecurityPageRequest whose reply fills the validity, e-mail row and shared
 * e-mail CountdownTimer. onDestroy stops that request and cancels the timer.
 */
package com.brinerix.trader.ui.account.security;

import com.brinerix.trader.util.RequestCodes;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.o.android.net.NetTask;
import com.o.android.net.AbstractNetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.request.CheckTradePasswordRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.SecurityPageRequest;
import com.brinerix.trader.ui.GesturePasswordIntervalDialog;
import com.brinerix.trader.ui.LayoutDialog;
import com.brinerix.trader.ui.TradePasswordDialog;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;

public class SecurityCenterActivity extends LoginRequiredActivity
{
    /**
     * Selected state mirrors whether gesture password is enabled for the current user;
     * toggleGesturePasswordAction reads it to decide whether to turn the feature off or start
     * setup.
     */
    private Button gesturePasswordSwitch;
    /**
     * Group of gesture-password options, visible only while the switch is selected.
     */
    private View gesturePasswordSettings;
    private TextView gesturePasswordInterval;
    private TextView editGesturePassword;
    private Button secondaryConfirmButton;

    private TextView setAdminPwdView;
    private TextView setBindPhoneView;
    TextView validTimeView;
    TextView bindEmailView;

    private SecurityPageRequest securityPageRequest;

    /**
     * Filled from the security-page reply and handed to SetBindEmailActivity; until that reply
     * arrives the click passes null here.
     */
    String email;
    /**
     * Hours shown and passed to SetValidTimeActivity; stays 24 until a reply with a positive
     * loginValidity replaces it.
     */
    int validTimeHours = 24;
    /**
     * Default passed on to SetBindEmailActivity if the e-mail row is tapped before the reply sets
     * resp.userFrom.
     */
    int userFrom = 5;
    /**
     * Reloaded in onStart and read again in the security-page callback to choose the e-mail row
     * state.
     */
    UserInfoManager.UserInfo userInfo;


    /**
     * Every gesture-password change goes through the same two steps: remember what to do, then
     * demand the trade password.
     */
    private View.OnClickListener gesturePasswordSwitchListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pendingAction = toggleGesturePasswordAction;
            showTradePasswordDialog(SecurityCenterActivity.this);
        }
    };

    private View.OnClickListener requiredIntervalListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pendingAction = requestTradePasswordAction;
            showTradePasswordDialog(SecurityCenterActivity.this);
        }
    };

    private View.OnClickListener editGesturePasswordListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pendingAction = openGestureSetupAction;
            showTradePasswordDialog(SecurityCenterActivity.this);
        }
    };

    /**
     * The row is disabled in onStart once a trade password exists or trade auth is missing, so
     * this only fires while setting one is still allowed.
     */
    private View.OnClickListener setAdminPwdListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BaseActivity.start(SecurityCenterActivity.this,
                    SetAdminPwdActivity.class);
        }
    };

    /**
     * Reached only while no phone is bound, since onStart disables the row otherwise.
     */
    private View.OnClickListener setBindPhoneListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BaseActivity.start(SecurityCenterActivity.this,
                    SetBindPhoneActivity.class);
        }
    };
    /**
     * Passes the current hour value so the next screen starts from it.
     */
    private View.OnClickListener setValidTimeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SetValidTimeActivity.start(SecurityCenterActivity.this, validTimeHours);
        }
    };
    private View.OnClickListener setBindEmailListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SetBindEmailActivity.start(SecurityCenterActivity.this, userFrom, email);
        }
    };


    // action to run once the trade password has been verified
    Runnable pendingAction = null;

    /**
     * Runs after trade-password verification; when the switch is on it disables the stored entry
     * and hides the options, otherwise it opens setup.
     */
    private Runnable toggleGesturePasswordAction = new Runnable()
    {
        @Override
        public void run()
        {
            GpStore gp = GpStore.getInstance(SecurityCenterActivity.this);
            String userId = GlobalSettings.getUserId(SecurityCenterActivity.this);

            if (gesturePasswordSwitch.isSelected())
            {
                // disable gesture password
                if (gp.entries.containsKey(userId))
                {
                    // The entry is flagged disabled and saved rather than removed from entries.
                    gp.entries.get(userId).enabled = false;
                    gp.save();
                }
                gesturePasswordSwitch.setSelected(false);
                gesturePasswordSettings.setVisibility(View.GONE);
            }
            else
            {
                // enable gesture password
                openGesturePasswordSetup(SecurityCenterActivity.this);
            }
        }
    };
    /**
     * Opens the interval picker; on confirm the label is refreshed by re-reading the lock minutes
     * from GpStore.
     */
    private Runnable requestTradePasswordAction = new Runnable()
    {
        @Override
        public void run()
        {
            GesturePasswordIntervalDialog dialog =
                    new GesturePasswordIntervalDialog(SecurityCenterActivity.this);
            dialog.confirmListener = new LayoutDialog.OnConfirmListener()
            {
                @Override
                public void onConfirm(LayoutDialog dialog)
                {
                    updateRequiredInterval();
                }
            };
            dialog.show();
        }
    };
    /**
     * Re-setup uses the same path as enabling: it leaves this screen for
     * SetupGesturePasswordActivity.
     */
    private Runnable openGestureSetupAction = new Runnable()
    {
        @Override
        public void run()
        {
            openGesturePasswordSetup(SecurityCenterActivity.this);
        }
    };

    /**
     * Starts gesture setup with the return target from RequestCodes.forListener and activityMode
     * 1, then finishes this activity, so the switch state is rebuilt from GpStore when the screen
     * is next created.
     */
    static void openGesturePasswordSetup(SecurityCenterActivity activity)
    {
        Intent intent = new Intent(activity, SetupGesturePasswordActivity.class);
        intent.putExtra("backActivity", RequestCodes.forListener(activity));
        intent.putExtra("activityMode", 1);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Shows a fresh trade-password dialog; every retry path below calls this method again, so each
     * attempt gets a new dialog while pendingAction is kept on the activity.
     */
    static void showTradePasswordDialog(final SecurityCenterActivity activity)
    {
        TradePasswordDialog dialog = new TradePasswordDialog(activity);
        dialog.confirmListener = new LayoutDialog.OnConfirmListener()
        {
            @Override
            public void onConfirm(final LayoutDialog dialog)
            {
                // check password
                if (((TradePasswordDialog) dialog).getPassword().length() == 0)
                {
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.disableCancelable();
                    builder.setTitle(R.string.please_enter_valid_trade_password);
                    builder.setPositiveText(R.string.ok);
                    builder.setListener(new DialogBuilder.DialogListener()
                    {
                        @Override
                        public boolean onPositive(DialogBuilder dialog)
                        {
                            showTradePasswordDialog(activity);
                            return false;
                        }

                        @Override
                        public boolean onNegative()
                        {
                            return false;
                        }
                    });
                    builder.show();
                }
                else
                {
                    CheckTradePasswordRequest request = new CheckTradePasswordRequest();
                    request.setTradePassword(((TradePasswordDialog) dialog).getPassword());
                    request.addListener(new AbstractNetTask()
                    {
                        @Override
                        public void onComplete(NetTask task, Object result)
                        {
                            // Unlike the security-page request, this reply is read through
                            // getResponseConverted rather than the result argument.
                            CheckTradePasswordRequest.CheckTradePasswordResponse resp =
                                    (CheckTradePasswordRequest.CheckTradePasswordResponse) ((CheckTradePasswordRequest) task).getResponseConverted();
                            // On success the stored action runs once; pendingAction is not
                            // cleared, so the next gesture click simply overwrites it.
                            if (resp.mResult)
                            {
                                // run pending action
                                if (activity.pendingAction != null)
                                {
                                    activity.pendingAction.run();
                                }
                            }
                            else
                            {
                                // notify error
                                DialogBuilder builder = new DialogBuilder(activity);
                                builder.disableCancelable();
                                builder.setPositiveText(R.string.ok);

                                // A positive mErrorNum is formatted into the message, e.g. 2 fills
                                // the wrong_trade_password placeholder with 2, and OK offers
                                // another attempt.
                                if (resp.mErrorNum > 0)
                                {
                                    builder.setTitle(String.format(activity.getString(R.string.wrong_trade_password), resp.mErrorNum));
                                    builder.setListener(new DialogBuilder.DialogListener()
                                    {
                                        @Override
                                        public boolean onPositive(DialogBuilder dialog)
                                        {
                                            showTradePasswordDialog(activity);
                                            return false;
                                        }

                                        @Override
                                        public boolean onNegative()
                                        {
                                            return false;
                                        }
                                    });
                                }
                                else
                                {
                                    // no attempts left, drop the pending action
                                    builder.setTitle(R.string.tried_trade_password_too_many_times);
                                    // Cleared so a later successful check cannot run an action
                                    // chosen before the lockout.
                                    activity.pendingAction = null;
                                }
                                builder.show();
                            }
                        }

                        @Override
                        public void onException(QueueItem qi, Exception e)
                        {
                            ExceptionHandler.handle(e, activity);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    activity.sendRequest(request);
                }
            }
        };
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_center);

        // setup widgets
        gesturePasswordSwitch = (Button) findViewById(R.id.gesture_password_switch);
        gesturePasswordSwitch.setOnClickListener(gesturePasswordSwitchListener);
        gesturePasswordSettings = findViewById(R.id.gesture_password_settings);
        gesturePasswordInterval =
                (TextView) findViewById(R.id.gesture_password_required_interval);
        gesturePasswordInterval.setOnClickListener(requiredIntervalListener);
        editGesturePassword = (TextView) findViewById(R.id.edit_gesture_password);
        editGesturePassword.setOnClickListener(editGesturePasswordListener);

        setAdminPwdView = (TextView) findViewById(R.id.txt_SetAdminPwd);
        setAdminPwdView.setOnClickListener(setAdminPwdListener);
        setBindPhoneView = (TextView) findViewById(R.id.txt_SetBindPhone);
        setBindPhoneView.setOnClickListener(setBindPhoneListener);
        validTimeView = (TextView) findViewById(R.id.txt_SetValidTime);
        validTimeView.setOnClickListener(setValidTimeListener);
        bindEmailView = (TextView) findViewById(R.id.txt_SetBindEmail);
        bindEmailView.setOnClickListener(setBindEmailListener);

        // setup secondary confirmation
        secondaryConfirmButton = (Button) findViewById(R.id.secondary_confirm);
        // Button is selected when the stored confirm setting equals 1; the click below flips it
        // and writes 1 or 0 straight back.
        secondaryConfirmButton.setSelected(FuturesSettings.getConfirm(SecurityCenterActivity.this) == 1);
        secondaryConfirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // switch status
                secondaryConfirmButton
                        .setSelected(!secondaryConfirmButton.isSelected());
                FuturesSettings.setConfirm(SecurityCenterActivity.this, secondaryConfirmButton.isSelected() ? 1
                        : 0);
            }
        });
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Reloaded on each start so a trade password just set in SetAdminPwdActivity, which
        // updates this cached info, shows on return.
        userInfo = UserInfoManager.getUserInfo(this);
        // Three states. If a password is already set, the row is disabled with no arrow. If
        // authTrade is 0, it is disabled with a prompt to set up verification first. Otherwise it
        // is enabled with the forward arrow.
        if (userInfo.isSetTradePwd)
        {
            setAdminPwdView.setEnabled(false);
            setAdminPwdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setAdminPwdView.setText(R.string.SetAdminPwd_yes);
        }
        else if(userInfo.authTrade == 0)
        {
            //未登录短信和谷歌验证，引导客户进行验证
            setAdminPwdView.setEnabled(false);
            setAdminPwdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setAdminPwdView.setText(R.string.SetAdminPwd_require_auth_trade);
        }
        else
        {
            setAdminPwdView.setEnabled(true);
            setAdminPwdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
            setAdminPwdView.setText(R.string.SetAdminPwd_no);
        }
        // Bound phone disables the row and drops the arrow; unbound keeps it tappable.
        if(userInfo.isBindPhone)
        {
            setBindPhoneView.setEnabled(false);
            setBindPhoneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setBindPhoneView.setText(R.string.SetBindPhone_yes);
        }
        else
        {
            setBindPhoneView.setEnabled(true);
            setBindPhoneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
            setBindPhoneView.setText(R.string.SetBindPhone_no);
        }
        // load items

        // gesture password switch
        {
            // Switch and option group follow GpStore for the current user id, which also undoes
            // any local change made before setup finished this activity.
            GpStore s = GpStore.getInstance(this);
            if (s.isEnabled(GlobalSettings.getUserId(this)))
            {
                gesturePasswordSwitch.setSelected(true);
                gesturePasswordSettings.setVisibility(View.VISIBLE);
            }
            else
            {
                gesturePasswordSwitch.setSelected(false);
                gesturePasswordSettings.setVisibility(View.GONE);
            }
        }

        // gesture required interval
        updateRequiredInterval();

        // onStart runs on every return to the screen, so a still-running earlier request is
        // stopped before being replaced.
        if (securityPageRequest != null)
        {
            securityPageRequest.stop();
        }
        securityPageRequest = new SecurityPageRequest();
        SecurityPageRequest.SecurityPageReq securityRequest = new SecurityPageRequest.SecurityPageReq();
        securityPageRequest.setRequest(securityRequest);
        securityPageRequest.addListener(new AbstractNetTask()
        {
            @Override
            public void onComplete(NetTask task, Object result)
            {
                // The reply is used as the result argument directly; fields are applied only when
                // resp.result is true, otherwise the screen keeps its previous values.
                final SecurityPageRequest.SecurityPageResp resp = (SecurityPageRequest.SecurityPageResp) result;
                if (resp.result)
                {
                    // A loginValidity of 0 or -1 falls back to 24; a value of 12 shows "12"
                    // followed by the hour suffix.
                    validTimeHours = (resp.loginValidity > 0) ? resp.loginValidity : 24;
                    validTimeView.setText(validTimeHours + getString(R.string.send_valid_time_hour));

                    email = resp.email;
                    userFrom = resp.userFrom;

                    // restart the e-mail countdown
                    CountdownTimer timer = CountdownTimer.getInstance();
                    int emailTime = resp.emailTime;
                    // Cancelling first drops any earlier countdown before remaining is
                    // overwritten; the no-arg Handler binds to the current thread's looper, and
                    // posting tick starts the new countdown from resp.emailTime.
                    timer.cancel();
                    timer.handler = new Handler();
                    timer.remaining = emailTime;
                    timer.handler.post(timer.tick);

                    // Checks run in order, so isVerifyEmail matters only when an e-mail exists.
                    // With no e-mail and no trade password, the row is disabled asking for the
                    // password first. With no e-mail but a password, it is enabled. A verified
                    // e-mail disables it, and an unverified one stays enabled awaiting
                    // verification.
                    if (StringUtil.isEmpty(resp.email) && !userInfo.isSetTradePwd)
                    {
                        bindEmailView.setText(getString(R.string.SetBindEmail_set_adminpwd));
                        bindEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        bindEmailView.setEnabled(false);
                    }
                    else if (StringUtil.isEmpty(resp.email) && userInfo.isSetTradePwd)
                    {
                        bindEmailView.setText(getString(R.string.SetBindPhone_no));
                        bindEmailView.setEnabled(true);
                        bindEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
                    }
                    else if(resp.isVerifyEmail)
                    {
                        bindEmailView.setText(getString(R.string.SetBindPhone_yes));
                        bindEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        bindEmailView.setEnabled(false);
                    }
                    else
                    {
                        bindEmailView.setText(getString(R.string.SetBindEmail_wait_verify));
                        bindEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
                        bindEmailView.setEnabled(true);
                    }
                }
            }

            @Override
            public void onException(QueueItem qi, Exception e)
            {
                // On failure the label falls back to the 24-hour text, but validTimeHours keeps
                // its current value, and the e-mail row is disabled.
                ExceptionHandler.handle(e, SecurityCenterActivity.this);
                validTimeView.setText(getString(R.string.send_valid_time_24_hour));
                bindEmailView.setEnabled(false);
            }
        });
        securityPageRequest.setRunInBackground(false);
        securityPageRequest.setBlockUI(true);
        sendRequest(securityPageRequest);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stopping and nulling the request keeps its callback from touching views after
        // destruction; the countdown singleton is also cancelled so its tick stops.
        if (securityPageRequest != null)
        {
            securityPageRequest.stop();
            securityPageRequest = null;
        }
        CountdownTimer.getInstance().cancel();
    }

    /**
     * Maps the stored lock minutes to a label: 30, 10, 5 and 2 have their own strings, and any
     * other value, e.g. 0 or 15, shows the _0 string.
     */
    private void updateRequiredInterval()
    {
        // reflect setting value
        GpStore s = GpStore.getInstance(this);
        int interval =
                s.getLockMinutes(GlobalSettings.getUserId(this));
        if (interval == 30)
        {
            gesturePasswordInterval.setText(R.string.gesture_password_required_interval_30);
        }
        else if (interval == 10)
        {
            gesturePasswordInterval.setText(R.string.gesture_password_required_interval_10);
        }
        else if (interval == 5)
        {
            gesturePasswordInterval.setText(R.string.gesture_password_required_interval_5);
        }
        else if (interval == 2)
        {
            gesturePasswordInterval.setText(R.string.gesture_password_required_interval_2);
        }
        else
        {
            gesturePasswordInterval.setText(R.string.gesture_password_required_interval_0);
        }
    }

}
