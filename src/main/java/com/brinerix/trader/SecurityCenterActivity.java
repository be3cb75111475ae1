/*
 * Shows the current user's gesture-lock settings and runs the actions that depend on them. On each
 * resume it reads the gesture flag and lock time from GesturePasswordStore for the user id in
 * GlobalSettings. The flag sets the toggle's selected state and shows or hides the detail view,
 * and the lock time picks the label text. Click handling lives in separate listener classes that
 * receive this activity. Request outcomes arrive in onRequestResult: on success it runs whatever
 * Runnable is held in pendingAction, and on failure it shows an error dialog that depends on the
 * remaining attempts.
 */
package com.brinerix.trader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.android.ui.MessageDialog;
import com.brinerix.trader.request.RequestResult;
import com.brinerix.trader.ui.PrivateActivity;
import com.brinerix.trader.ui.TradePasswordDialog;
import com.brinerix.trader.util.DimensionUtil;
import com.brinerix.trader.util.GesturePasswordStore;
import com.brinerix.trader.util.GlobalSettings;

public class SecurityCenterActivity extends PrivateActivity {

    Button securityToggle;
    View securityDetailView;

    private TextView lockTimeText;
    private TextView gesturePasswordText;

    private View.OnClickListener securityToggleListener = new SecurityToggleListener(this);
    private View.OnClickListener lockTimeListener = new LockTimeListener(this);
    private View.OnClickListener gesturePasswordListener = new GesturePasswordListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_security_center);

        this.securityToggle = (Button) this.findView(R.id.security_toggle);
        securityToggle.setOnClickListener(this.securityToggleListener);

        this.securityDetailView = this.findView(R.id.security_detail);

        this.lockTimeText = (TextView) this.findView(R.id.lock_time);
        lockTimeText.setOnClickListener(this.lockTimeListener);

        this.gesturePasswordText = (TextView) this.findView(R.id.gesture_password_text);
        this.gesturePasswordText.setOnClickListener(this.gesturePasswordListener);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // State is read again on every resume, not once in onCreate, so a change made on another
        // screen shows as soon as the user comes back.
        GesturePasswordStore store = GesturePasswordStore.getInstance(this);

        String userId = GlobalSettings.getUserId(this);
        boolean isEnabled = store.isGestureEnabled(userId);
        // The toggle and the detail view always follow the same flag, so the details are visible
        // only while the gesture lock is on.
        if (isEnabled) {
            this.securityToggle.setSelected(true);
            this.securityDetailView.setVisibility(View.VISIBLE);
        } else {
            this.securityToggle.setSelected(false);
            this.securityDetailView.setVisibility(View.GONE);
        }

        // Refreshes the lock-time label after the toggle state has been set.
        this.redirectToLogin();

    }

    /**
     * Maps the stored lock time to a label. Only 30, 10, 5 and 2 have their own strings; any other
     * value, such as 0 or 7, falls to the "immediately" text.
     */
    void redirectToLogin() {

        GesturePasswordStore store = GesturePasswordStore.getInstance(this);
        int lockTime = store.getLockTime(GlobalSettings.getUserId(this));

        if (lockTime == 30) {
            this.lockTimeText.setText(R.string.message_lock_time_30m);
        } else if (lockTime == 10) {
            this.lockTimeText.setText(R.string.message_lock_time_10m);
        } else if (lockTime == 5) {
            this.lockTimeText.setText(R.string.message_lock_time_5m);
        } else if (lockTime == 2) {
            this.lockTimeText.setText(R.string.message_lock_time_2m);
        } else {
            this.lockTimeText.setText(R.string.message_lock_time_immediately);
        }

    }

    /**
     * pendingAction holds the step to run once a request succeeds and stays null until something
     * assigns it. The three Runnables below are built once, each with this activity, as ready-made
     * values for it.
     */
    Runnable pendingAction = null;
    Runnable enableSecurityAction = new EnableSecurityAction(this);
    Runnable disableSecurityAction = new DisableSecurityAction(this);
    Runnable redirectAction = new RedirectAction(this);

    void showTradePasswordDialog() {

        TradePasswordDialog dialog = new TradePasswordDialog(this);
        dialog.setDialogListener(new TradePasswordListener(this));
        dialog.show();

    }

    /**
     * data must be a RequestResult, because the cast throws on anything else.
     */
    protected void onRequestResult(Object source, Object data) {
        RequestResult result = (RequestResult) data;

        if (result.success) {

            // A success with no pending action does nothing.
            if (this.pendingAction != null) {
                this.pendingAction.run();
            }

        } else {

            MessageDialog dialog = new MessageDialog(this);
            // The dialog cannot be dismissed from outside, so the user has to answer it through
            // its buttons.
            dialog.setDismissible(false);
            dialog.setTitleRes(R.string.message_operation_error);

            // If fewer than one attempt remains, the pending action is dropped so that a later
            // success cannot run it. Otherwise the message shows the count (for example 2), and
            // the positive button gets a RetryListener.
            if (result.remainingAttempts < 1) {
                dialog.setMessageRes(R.string.message_operation_error_until_frozen);
                this.pendingAction = null;
            } else {
                dialog.setMessage(String.format(getString(R.string.message_operation_error_retry), result.remainingAttempts));
                dialog.setPositiveListener(new RetryListener(this));
            }

            dialog.display();

        }


    }

    /**
     * Passes the back activity and activityMode 1 to the setup screen, then finishes this activity
     * so it does not stay underneath.
     */
    void startGesturePasswordSetup() {
        Intent intent = new Intent(this, SetupGesturePasswordActivity.class);
        intent.putExtra("backActivity", DimensionUtil.getBackActivity(this));

        int activityMode = 1;
        intent.putExtra("activityMode", activityMode);
        startActivity(intent);
        this.finish();
    }

}
