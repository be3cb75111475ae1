/*
 * Sends a futures transfer for the inherited symbol. onResume calls loadBalances, which fires two
 * independent requests, spot assets and futures user info, whose callbacks fill the balance views.
 * The tab listener drives transferType, and the confirm listener passes the entered amount to
 * submitTransfer. submitTransfer disables the confirm button before it builds the request.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.ui.OTab;
import com.o.android.util.EditTextUtil;
import com.brinerix.trader.request.FutureDevolveMoneyRequest;
import com.brinerix.trader.request.FutureDevolveMoneyRequest.FutureDevolveMoneyReq;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.widget.OToast;

public class FuturesTransferActivity extends FuturesActionBaseActivity {

	protected double balanceAmount, availableAmount;
	/**
	 * Transfer direction sent with the request. It is 1 until the tab listener changes it.
	 */
	protected int transferType = 1;

	protected TextView balanceView, availableView;
	protected EditText amountInput;
	protected TextView confirmButton;

	protected void submitTransfer(double amount) {
		// Disabled before sending, so taps during the request send no second transfer. This method
		// never re-enables it.
		confirmButton.setEnabled(false);

		FutureDevolveMoneyReq params = new FutureDevolveMoneyReq();
		params.symbol = symbol;
		params.type = transferType;
		params.amount = amount;

		FutureDevolveMoneyRequest request = new FutureDevolveMoneyRequest();
		request.setParams(params);
		request.setCallback(new DevolveMoneyCallback(this));
		request.setShowLoading(false);
		request.setSilent(true);
		// The amount goes out exactly as given; no range check happens here.
		sendRequest(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_futures_transfer);

		toast = (OToast) findView(R.id.ToastWindow);
		balanceView = (TextView) findView(R.id.balance);
		availableView = (TextView) findView(R.id.available);
		amountInput = (EditText) findView(R.id.number);
		confirmButton = (TextView) findView(R.id.confirm);

		OTab tab = (OTab) findView(R.id.tabControl);
		tab.setOnSelectedIndexChangedListener(new TransferTabChangeListener(this));

		EditTextUtil.applyInputMode(amountInput, 4);

		confirmButton.setOnClickListener(new TransferConfirmClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBalances();
	}

	protected void loadBalances() {
		// The two requests have no ordering between them, and either callback may arrive first.
		GetAssetsRequest request1 = new GetAssetsRequest();
		request1.setCallback(new AssetsCallback(this));
		sendRequest(request1);

		FutureUserInfoRequest request2 = new FutureUserInfoRequest();
		request2.setCallback(new TransferUserInfoCallback(this));
		sendRequest(request2);
	}

}
