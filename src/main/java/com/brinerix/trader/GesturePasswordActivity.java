/*
 * Lock screen that asks the signed-in user to redraw their gesture password. Each drawn pattern is
 * checked against GpStore for the current user id. A pattern that is too short is rejected without
 * cost, a wrong one uses up one remaining attempt, and a match resets the count to 5 and returns
 * to the back activity. Running out of attempts, or confirming the forgot-password dialog, clears
 * the stored gesture, logs out and opens MainActivity. Back presses do nothing.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.widget.GesturePasswordCanvas;
import com.brinerix.trader.widget.OToast;

public class GesturePasswordActivity extends BaseActivity {
	private boolean passwordDrawn = false;
	private GesturePasswordCanvas.OnPasswordDrawnListener passwordDrawnListener = new GesturePasswordCanvas.OnPasswordDrawnListener() {
		@Override
		public void onPasswordDrawn(GesturePasswordCanvas canvas,
				String password) {
			GpStore store = GpStore.getInstance(getApplicationContext());
			String gpAccountId = GlobalSettings
					.getUserId(getApplicationContext());
			// Patterns shorter than 4 steps are rejected before the store is consulted and cost no
			// attempt. The message is formatted with the same minimum of 4.
			if (password.length() < 4) {
				toast.show(String.format(
						getString(R.string.gesture_password_need_more_steps),
						4));
				canvas.clearPattern();
			} else if (!store.checkPassword(gpAccountId, password)) {
				// The stored count is decremented before it is shown. With 3 left, a wrong pattern
				// reports 2; with 1 left, it reaches 0 and the lockout dialog opens instead of a
				// message.
				int attemptsLeft = store.getAttemptsLeft(gpAccountId);
				attemptsLeft--;
				if (attemptsLeft > 0) {
					toast.show(String
							.format(getString(R.string.gesture_password_wrong_password),
									attemptsLeft));
					canvas.clearPattern();
				} else {
					DialogBuilder dialog = new DialogBuilder(
							GesturePasswordActivity.this);
					// The dialog has no cancel and only an OK button, so the user has to accept
					// the reset.
					dialog.disableCancelable();
					dialog.setPositiveText(R.string.ok);
					dialog.setTitle(R.string.gesture_password_tried_too_many_times);
					dialog.setListener(new DialogBuilder.DialogListener() {

						@Override
						public boolean onPositive(DialogBuilder dialog) {
							GpStore store = GpStore
									.getInstance(getApplicationContext());
							String userId = GlobalSettings
									.getUserId(getApplicationContext());
							// Same reset as the forgot-password path: clear this user's gesture,
							// log out, open MainActivity, then record GESTURE_PASSWORD_CLEARED as
							// the login mode.
							store.clearPassword(userId);
							LoginManager.logout(getApplicationContext());
							MainActivity.start(GesturePasswordActivity.this);
							LoginManager
									.setCurrentMode(LoginManager.LoginMode.GESTURE_PASSWORD_CLEARED);
							return false;
						}

						@Override
						public boolean onNegative() {
							return false;
						}
					});
					dialog.show();
				}
				// Written on both branches, so after a lockout the stored count for this account
				// is 0.
				store.setAttemptsLeft(gpAccountId, attemptsLeft);
			} else {
				passwordDrawn = true;
				// A correct pattern restores the full 5 attempts for this account.
				store.setAttemptsLeft(gpAccountId, 5);
				returnToBackActivity();
			}
		}
	};
	private android.view.View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogBuilder dialog = new DialogBuilder(GesturePasswordActivity.this);
			dialog.setPositiveText(R.string.ok);
			dialog.setNegativeText(R.string.cancel);
			dialog.setTitle(R.string.gesture_password_forgot_password_alert);
			dialog.setListener(new DialogBuilder.DialogListener() {

				@Override
				public boolean onPositive(DialogBuilder dialog) {
					GpStore store = GpStore
							.getInstance(getApplicationContext());
					String userId = GlobalSettings
							.getUserId(getApplicationContext());
					store.clearPassword(userId);
					LoginManager.logout(getApplicationContext());
					MainActivity.start(GesturePasswordActivity.this);
					LoginManager.setCurrentMode(LoginManager.LoginMode.GESTURE_PASSWORD_CLEARED);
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
	private android.view.View.OnClickListener loginAnotherAccountListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the forgot-password path, this keeps the stored gesture. It only blanks the
			// saved account email before logging out.
			GlobalSettings.setAccountPref(GesturePasswordActivity.this,
					"accountEmail", "");
			LoginManager.logout(getApplicationContext());
			MainActivity.start(GesturePasswordActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_password);

		toast = (OToast) findViewById(R.id.toast);

		((TextView) findViewById(R.id.nickname))
				.setText(GlobalSettings.getNickName(this));
		((GesturePasswordCanvas) findViewById(R.id.canvas))
				.setOnPasswordDrawnListener(passwordDrawnListener);
		findViewById(R.id.forgot_password).setOnClickListener(
				forgotPasswordListener);
		findViewById(R.id.login_another_account).setOnClickListener(
				loginAnotherAccountListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown on every resume, so coming back to the lock screen repeats the prompt.
		toast.showResource(R.string.please_draw_gesture_password, 0, 500);
	}

	/**
	 * Left empty so the back key cannot leave the lock screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
