/*
 * Shows and edits futures settings: two locally stored flags (convert and transfer), an
 * auto-convert toggle and a bond type label. onCreate binds the views and seeds convertFlag and
 * transferFlag from FuturesSettings. Each choice returned to onActivityResult is reduced to 0 or
 * 1, written back through FuturesSettings and redrawn. Each onResume requests user info and the
 * ticker for the inherited symbol, and their callbacks handle the responses. The update*View
 * methods read only the flag fields and symbol, so those fields must be set before the views are
 * redrawn.
 */
package com.brinerix.trader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinerix.trader.request.FutureAutoConvertRequest;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.widget.OToast;

public class FuturesSettingsActivity extends FuturesActionBaseActivity {

	/**
	 * Starts at -1, the value updateBondType treats as no bond type.
	 */
	protected int bondType = -1;

	protected Button autoConvertButton;

	protected TextView convertSettingView;
	/**
	 * Mirrors the stored convert flag; after onActivityResult it is always 0 or 1, and any other
	 * stored value leaves the convert text as the layout set it.
	 */
	protected int convertFlag;

	protected TextView transferSettingView;
	protected int transferFlag;

	protected TextView convertStatusView;

	protected TextView bondTypeView;

	/**
	 * The parameter shadows the bondType field, which this method does not write. -1 blanks and
	 * hides the label; INVISIBLE keeps its layout space. 2 picks the broker string, and any other
	 * value, e.g. 0 or 5, picks the user string.
	 */
	protected void updateBondType(int bondType) {
		if (bondType == -1) {
			bondTypeView.setText("");
			bondTypeView.setVisibility(View.INVISIBLE);
		} else {
			if (bondType == 2) {
				bondTypeView.setText(R.string.equity_mortgage_broker);
			} else {
				bondTypeView.setText(R.string.equity_mortgage_user);
			}
			bondTypeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied, so a cancelled picker leaves the flags and stored
		// settings as they were.
		if (resultCode == RESULT_OK) {
			final int selected = data.getIntExtra("selected", 0);
			if (requestCode == 0) {
				// Any nonzero selection becomes 1, e.g. selected 3 gives flag 1, so storage and
				// the views only ever receive 0 or 1.
				convertFlag = (selected != 0) ? 1 : 0;
				FuturesSettings.setConvertFlag(this, convertFlag);
				updateConvertView();
			} else if (requestCode == 1) {
				transferFlag = (selected != 0) ? 1 : 0;
				FuturesSettings.setTransferFlag(this, transferFlag);
				updateTransferView();
			} else if (requestCode == 10) {
				// A result without the bondtype extra yields -1, which hides the label.
				updateBondType(data.getIntExtra("bondtype", -1));
			}
		}
		// super receives every result, including ones handled above and non-OK ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_futures_settings);

		toast = (OToast) findView(R.id.ToastWindow);

		autoConvertButton = (Button) findView(R.id.auto_convert);
		autoConvertButton.setOnClickListener(new AutoConvertClickListener(this));

		convertSettingView = (TextView) findView(R.id.convert_setting);
		convertSettingView.setOnClickListener(new ConvertSettingClickListener(this));

		transferSettingView = (TextView) findView(R.id.transfer_setting);
		transferSettingView.setOnClickListener(new TransferSettingClickListener(this));

		convertStatusView = (TextView) findView(R.id.convert_status);

		bondTypeView = (TextView) findView(R.id.bond_type);
		bondTypeView.setOnClickListener(new BondTypeClickListener(this));

		// The stored flags seed the views once. onActivityResult stores each new choice.
		convertFlag = FuturesSettings.getConvertFlag(this);
		updateConvertView();

		transferFlag = FuturesSettings.getTransferFlag(this);
		updateTransferView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both loads run on every resume, so data is fetched again after returning from a picker.
		loadUserInfo();
		loadTicker();
	}

	protected void updateConvertView() {
		if (convertFlag == 0) {
			convertSettingView.setText(R.string.futures_setting_convert);
		} else if (convertFlag == 1) {
			convertSettingView.setText(R.string.futures_setting_convert_alarm);
		}
	}

	protected void updateTransferView() {
		if (transferFlag == 0) {
			transferSettingView.setText(R.string.futures_setting_never_warning);
		} else if (transferFlag == 1) {
			// The warning text depends on the inherited symbol. A symbol other than 0 or 1 leaves
			// the previous text in place.
			if (symbol == 0) {
				transferSettingView.setText(R.string.futures_setting_warning_1_btc);
			} else if (symbol == 1) {
				transferSettingView.setText(R.string.futures_setting_warning_2_btc);
			}
		}
	}

	protected void loadUserInfo() {
		FutureUserInfoRequest request = new FutureUserInfoRequest();
		request.setCallback(new UserInfoCallback(this));
		sendRequest(request);
	}

	protected void submitAutoConvert() {
		FutureAutoConvertRequest.FutureAutoConvertReq params = new FutureAutoConvertRequest.FutureAutoConvertReq();
		// The request asks for the opposite of the button's current selected state: selected sends
		// 0, unselected sends 1. The button itself is not toggled here.
		if (autoConvertButton.isSelected()) {
			params.flag = 0;
		} else {
			params.flag = 1;
		}

		FutureAutoConvertRequest request = new FutureAutoConvertRequest();
		request.setParams(params);
		request.setCallback(new AutoConvertCallback(this));
		// No loading overlay and silent mode, so the toggle sends without blocking the screen.
		request.setShowLoading(false);
		request.setSilent(true);
		sendRequest(request);
	}

	protected void loadTicker() {
		FutureTickerRequest.FutureTickerReq params = new FutureTickerRequest.FutureTickerReq();
		// The ticker is requested for the symbol inherited from the base activity.
		params.symbol = symbol;

		FutureTickerRequest request = new FutureTickerRequest();
		request.setParams(params);
		request.setCallback(new TickerCallback(this));
		sendRequest(request);
	}

}
