/*
 * Lets a futures user switch between cross and fixed margin. The current bond type arrives in a
 * SelectModeIntentExtra and decides which row carries the selected mark. Tapping a row opens a
 * confirmation dialog, and confirming sends a switch request with the UI blocked. When the request
 * completes, the activity returns RESULT_OK with the chosen mode under "bondtype" and finishes. On
 * error it stays open after the shared handler reports the problem.
 */
package com.brinerix.trader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.io.IntentExtra;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureSwitchPositionRequest;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.ui.base.FuturesLoginRequiredActivity;
import com.brinerix.trader.widget.OToast;

public class FuturesSelectAccountModeActivity extends
		FuturesLoginRequiredActivity {

	/**
	 * Filled from the launching intent in onCreate; only its bondType is read.
	 */
	protected SelectModeIntentExtra modeExtra;

	public static class SelectModeIntentExtra extends IntentExtra {
		public int bondType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_futures_select);

		toast = (OToast) findViewById(R.id.toast);
		TextView tipsTextView = (TextView) findViewById(R.id.tips);
		tipsTextView.setText(R.string.futures_switch_account_mode_tips);

		TextView navigationTitleTextView = (TextView) findViewById(R.id.navigation_title);
		TextView item0TextView = (TextView) findViewById(R.id.item_0);
		TextView item1TextView = (TextView) findViewById(R.id.item_1);

		navigationTitleTextView.setText(R.string.futures_switch_account_mode);
		item0TextView.setText(R.string.futures_switch_account_mode_cross);
		item1TextView.setText(R.string.futures_switch_account_mode_fixed);

		// get selection from intent extra

		modeExtra = new SelectModeIntentExtra();
		modeExtra.getFrom(getIntent());
		// bondType is compared with the bond type constants in FutureUserInfoRequest.Info. A value
		// matching neither constant leaves both rows without the selected mark.
		if (modeExtra.bondType == FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN) {
			item0TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.selected, 0);
			item1TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (modeExtra.bondType == FutureUserInfoRequest.Info.BOND_TYPE_FIXED_MARGIN) {
			item0TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			item1TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.selected, 0);
		}

		// click
		item0TextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row 0 (cross) passes mode 1 and row 1 (fixed) passes mode 2. That same number
				// becomes the request direction and the returned bondtype.
				showSwitchDialog(1);
			}
		});
		item1TextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSwitchDialog(2);
			}
		});
	}

	/**
	 * mode is expected to be 1 or 2. Any other value leaves the dialog without a message, but
	 * confirming still sends a request with that mode.
	 */
	protected final void showSwitchDialog(final int mode) {
		DialogBuilder dialog = new DialogBuilder(this);
		dialog.setTitle(R.string.futures_switch_account_mode);
		if (mode == 1) {
			dialog.setMessage(R.string.futures_select_account_mode_msg_cross);
		} else if (mode == 2) {
			dialog.setMessage(R.string.futures_select_account_mode_msg_fixed);
		}
		dialog.setPositiveText(R.string.ok);
		dialog.setNegativeText(R.string.cancel);
		dialog.setListener(new DialogBuilder.DialogListener() {

			// The request is built only when the user confirms, so cancelling sends nothing.
			@Override
			public boolean onPositive(DialogBuilder dialog) {
				FutureSwitchPositionRequest.FutureSwitchPositionReq switchPositionReq = new FutureSwitchPositionRequest.FutureSwitchPositionReq();
				switchPositionReq.direction = mode;

				FutureSwitchPositionRequest switchPositionRequest = new FutureSwitchPositionRequest();
				switchPositionRequest.setRequest(switchPositionReq);
				switchPositionRequest.addListener(new AbstractNetTask() {

					@Override
					public void onException(QueueItem item, Exception e) {
						ExceptionHandler.handle(e, FuturesSelectAccountModeActivity.this);
					}

					@Override
					public void onComplete(NetTask task, Object state) {
						// The response state is not inspected. Completion alone counts as success,
						// and the caller receives the mode that was requested, not one read from
						// the server.
						Intent intent = new Intent();
						intent.putExtra("bondtype", mode);
						FuturesSelectAccountModeActivity.this.setResult(RESULT_OK, intent);
						FuturesSelectAccountModeActivity.this.finish();
					}

				});
				switchPositionRequest.setRunInBackground(false);
				switchPositionRequest.setBlockUI(true);
				FuturesSelectAccountModeActivity.this.sendRequest(switchPositionRequest);
				return false;
			}

			@Override
			public boolean onNegative() {
				return false;
			}
		});
		dialog.show();
	}
}
