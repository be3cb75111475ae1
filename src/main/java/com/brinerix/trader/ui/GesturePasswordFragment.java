/*
 * Lock screen that asks the current user to draw their gesture pattern and checks it against the
 * per-user GpStore. A correct pattern resets the remaining attempts to 5 and fires the completion
 * callback. A wrong one lowers the count, and at zero a non-cancelable dialog clears the stored
 * pattern and logs out. The forgot-password and other-account links also log out. The one callback
 * therefore signals both unlock and logout without saying which happened.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OFragment;
import com.brinerix.trader.R;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.widget.GesturePasswordCanvas;
import com.brinerix.trader.widget.OToast;

public class GesturePasswordFragment extends OFragment {
    TextView nicknameText;
    GesturePasswordCanvas passwordCanvas;

    private boolean unlocked = false;

    /**
     * Set by the host through setCallback; it may be null, and every completion path checks for
     * that.
     */
    CompletionListener callback;

    public GesturePasswordFragment(Context context) {
        super(context);
    }

    public GesturePasswordFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setContentView(R.layout.view_gesture_password);

        toast = (OToast) findView(R.id.toast);
        nicknameText = (TextView) findView(R.id.nickname);
        passwordCanvas = (GesturePasswordCanvas) findView(R.id.canvas);

        passwordCanvas.setOnPasswordDrawnListener(passwordDrawnListener);

        findView(R.id.forgot_password).setOnClickListener(forgotPasswordListener);
        findView(R.id.login_another_account).setOnClickListener(loginAnotherAccountListener);
    }

    @Override
    public void onShow() {
        super.onShow();

        // Each time the fragment is shown, not only when it is created, the nickname is refreshed
        // and any leftover pattern is cleared.
        nicknameText.setText(GlobalSettings.getNickName(getContext()));

		passwordCanvas.clearPattern();
		toast.showResource(R.string.please_draw_gesture_password, 0, 500);
    }

    private GesturePasswordCanvas.OnPasswordDrawnListener passwordDrawnListener = (gp, password) -> {
        GpStore gpStore = GpStore.getInstance(getApplicationContext());
        String userId = GlobalSettings.getUserId(getApplicationContext());

        // Patterns with fewer than 4 points are rejected before the store is checked, so they cost
        // no attempt.
        if (password.length() < 4) {
            toast.show(getContext().getString(R.string.gesture_password_need_more_steps, 4));
            gp.clearPattern();
        } else if (!gpStore.checkPassword(userId, password)) {
            // Example: a stored count of 5 becomes 4 and the toast reports 4 attempts left. A
            // stored count of 1 becomes 0 and opens the lockout dialog instead.
            int attemptsLeft = gpStore.getAttemptsLeft(userId);
            attemptsLeft--;
            if (attemptsLeft > 0) {
                toast.show(getContext().getString(R.string.gesture_password_wrong_password, attemptsLeft));
                gp.clearPattern();
            } else {
                // The dialog is made non-cancelable and given only a positive label. Confirming it
                // clears the pattern, logs out and fires the callback.
                DialogBuilder dialog = new DialogBuilder(getContext());
                dialog.disableCancelable();
                dialog.setPositiveText(R.string.ok);
                dialog.setTitle(R.string.gesture_password_tried_too_many_times);
                dialog.setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public boolean onNegative() {
                        return false;
                    }

                    @Override
                    public boolean onPositive(DialogBuilder dialog) {
                        GpStore gpStore = GpStore.getInstance(getApplicationContext());
                        String userId = GlobalSettings.getUserId(getApplicationContext());
                        gpStore.clearPassword(userId);
                        LoginManager.logout(getApplicationContext());
                        if (callback != null) {
                            callback.onComplete();
                        }
                        return false;
                    }
                });
                dialog.show();
            }
            // The decremented count is stored after every wrong attempt, including when it reaches
            // zero.
            gpStore.setAttemptsLeft(userId, attemptsLeft);
        } else {
            unlocked = true;
            // A correct pattern restores the full 5 attempts for this user.
            gpStore.setAttemptsLeft(userId, 5);
            if (callback != null) {
                callback.onComplete();
            }
        }
    };

    private View.OnClickListener forgotPasswordListener = v -> {
        DialogBuilder dialog = new DialogBuilder(getContext());
        dialog.setPositiveText(R.string.ok);
        dialog.setNegativeText(R.string.cancel);
        dialog.setTitle(R.string.gesture_password_forgot_password_alert);
        dialog.setListener(new DialogBuilder.DialogListener() {
            @Override
            public boolean onNegative() {
                return false;
            }

            @Override
            public boolean onPositive(DialogBuilder dialog) {
                GpStore gpStore = GpStore.getInstance(getApplicationContext());
                String userId = GlobalSettings.getUserId(getApplicationContext());
                gpStore.clearPassword(userId);
                LoginManager.logout(getApplicationContext());
                if (callback != null) {
                    callback.onComplete();
                }
                return false;
            }
        });
        dialog.show();
    };

    private View.OnClickListener loginAnotherAccountListener = v -> {
        // This path blanks the saved account email and logs out but keeps the stored gesture
        // pattern. The forgot-password and lockout paths do the reverse: they clear the pattern
        // and keep the email.
        GlobalSettings.setAccountPref(getContext(), "accountEmail", "");
        LoginManager.logout(getApplicationContext());
        if (callback != null) {
            callback.onComplete();
        }
    };

    public void setCallback(CompletionListener callback) {
        this.callback = callback;
    }

    public interface CompletionListener {
        void onComplete();
    }
}
