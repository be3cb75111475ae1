/*
 * Moves funds of one coin between a trading balance and a futures balance. initView wires the
 * layout and the submit handler. Each onShow fetches both balances for the current symbol and
 * shows them. Submit parses the typed amount and sends a transfer request carrying symbol,
 * direction and amount, then refetches the balances once it succeeds. setSymbol must be called
 * before the view is shown, since both requests read symbol.
 */
package com.brinerix.trader.ui.account.transfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.codec.AppUtils;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureDevolveMoneyRequest;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

public class TransferView extends MultiStateView {
	protected TextView tradingFunds;
	protected TextView futuresFunds;
	protected EditText transferFunds;
	protected TextView submitButton;
	/**
	 * Direction code sent with a transfer: 1 while the first tab is selected (the default) and 2
	 * for the second. On an insufficient-funds error, 1 reports the trading balance and 2 the
	 * futures balance.
	 */
	protected int transferType = 1;
	
	/**
	 * Picks which pair of balance fields and which currency label loadBalances uses (0 or 1), and
	 * is sent as the transfer's symbol.
	 */
	protected int symbol;
	
	public TransferView(Context context) {
		super(context);
	}
	
	public TransferView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSymbol(int symbol) {
		this.symbol = symbol;
	}
	
	@Override
	public final void initView() {
		super.initView();
		setContentView(R.layout.view_futures_transfer);
		toast = (OToast)findView(R.id.toast);
		tradingFunds = (TextView) findView(R.id.trading_funds);
		futuresFunds = (TextView) findView(R.id.futures_funds);
		transferFunds = (EditText) findView(R.id.transfer_funds);
		submitButton = (TextView) findView(R.id.submit_button);
		OTab transferTab = (OTab) findView(R.id.tab);
		transferTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
			
			@Override
			public final void onIndexChanged(int index) {
				switch (index) {
				case 0:
					transferType = 1;
					break;

				case 1:
					transferType = 2;
					break;
				}
				
			}
		});
		
		AppUtils.limitDecimals(transferFunds, 4);
		
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				
				// Empty or unparsable text leaves amount at 0, so it is rejected like zero or
				// negative input. For example, "abc" or "" shows the not-null message and sends
				// nothing.
				double amount = 0;
				try {
					amount = Double.parseDouble(transferFunds.getText().toString());
				} catch(NumberFormatException e) {}
				
				if (amount <= 0) {
					toast.showResource(R.string.futures_transfer_msg_not_null, 3000);
					return;
				}
				submitTransfer(amount);
			}
		});
	}
	
	
	@Override
	public final void onShow() {
		super.onShow();
		loadBalances();
	}
	
	/**
	 * Last fetched balances for the current symbol, floored at zero.
	 */
	protected double tradingAmount;
	protected double futuresAmount;
	
	protected final void loadBalances() {
		GetAssetsRequest request = new GetAssetsRequest();
		request.addListener(new AbstractNetTask() {

			@Override
			public final void onComplete(NetTask task, Object response) {

				GetAssetsRequest.Assets assets = (GetAssetsRequest.Assets) ((GetAssetsRequest)task).getResponseConverted();

				StringBuilder tradingFundsString = new StringBuilder();
				StringBuilder futuresFundsString = new StringBuilder();
				
				// Negative balances are shown as 0, so an mTradingBTC of -0.5 is displayed as
				// zero. Symbol 0 reads the BTC fields and formats them with formatFourDigits.
				// Symbol 1 reads the LTC fields with formatFourDigitsAlt. Any other symbol leaves
				// both builders empty, so both labels are set to empty text.
				switch (symbol) {
				case 0:
					tradingAmount = assets.mTradingBTC;
					if(tradingAmount < 0.0d){
						tradingAmount = 0.0d;
					}
					tradingFundsString.append(getResources().getString(R.string.btc_symbol))
							.append(" ").append(NumberFormats.formatFourDigits(tradingAmount));
					futuresAmount = assets.mFutureBTC;
					if(futuresAmount< 0.0d){
						futuresAmount = 0.0d;
					}
					futuresFundsString.append(getResources().getString(R.string.btc_symbol))
							.append(" ").append(NumberFormats.formatFourDigits(futuresAmount));
					break;

				case 1:
					tradingAmount = assets.mTradingLTC;
					if(tradingAmount < 0.0d){
						tradingAmount = 0.0d;
					}
					tradingFundsString.append(getResources().getString(R.string.ltc_symbol))
							.append(" ").append(NumberFormats.formatFourDigitsAlt(tradingAmount));
					futuresAmount = assets.mFutureLTC;
					if(futuresAmount< 0.0d){
						futuresAmount = 0.0d;
					}
					futuresFundsString.append(getResources().getString(R.string.ltc_symbol))
							.append(" ").append(NumberFormats.formatFourDigitsAlt(futuresAmount));
					break;
				}
				

				tradingFunds.setText(tradingFundsString.toString());
				futuresFunds.setText(futuresFundsString.toString());
			}
			
			@Override
			public final void onException(QueueItem item, Exception exception) {
				ExceptionHandler.handle(exception, TransferView.this);
			}
		});
		sendRequest(request);
	}
	
	protected final void submitTransfer(final double amount) {
		// Disabled first so repeated taps cannot queue duplicate transfers. Both the completion
		// callback and the exception callback re-enable it.
		submitButton.setEnabled(false);

		FutureDevolveMoneyRequest.FutureDevolveMoneyReq req = new FutureDevolveMoneyRequest.FutureDevolveMoneyReq();
		req.symbol = symbol;
		req.type = transferType;
		req.amount = amount;
		FutureDevolveMoneyRequest request = new FutureDevolveMoneyRequest();
		request.setRequest(req);
		request.addListener(new AbstractNetTask() {

			@Override
			public final void onComplete(NetTask task, Object response) {
				toast.showResource(R.string.futures_transfer_msg_success, 3000);
				submitButton.setEnabled(true);
				// Refetches both labels so they show the balances after the move.
				loadBalances();
			}

			@Override
			public final void onException(QueueItem item, Exception e) {
				// Only an insufficient-funds error gets a direction-specific message. Every other
				// error goes to the shared ExceptionHandler.
				if (e instanceof HttpRequester.ApiFundsException) {
					switch (transferType) {
					case 1:
						toast.showResource(R.string.futures_transfer_msg_trading_insufficient, 3000);
						break;
						
					case 2:
						toast.showResource(R.string.futures_transfer_msg_futures_insufficient, 3000);
						break;
					}
				} else {
					ExceptionHandler.handle(e, TransferView.this);
				}
				
				submitButton.setEnabled(true);
			}
		});
		request.setRunInBackground(false);
		request.setBlockUI(true);
		sendRequest(request);
	}
}
