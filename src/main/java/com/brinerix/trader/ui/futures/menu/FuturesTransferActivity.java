/*
 * Moves funds between the trading account and the futures account for the coin chosen by the
 * inherited contractType. On each resume loadAssets fetches both balances and shows them, with
 * negatives clamped to zero. The tab sets transferDirection, and the submit button checks the
 * typed amount and then calls transferFunds. That method sends symbol, direction and amount,
 * blocks the UI while waiting, and reloads the balances after a success.
 */
package com.brinerix.trader.ui.futures.menu;

import android.os.Bundle;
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
import com.brinerix.trader.widget.OToast;

public class FuturesTransferActivity extends FuturesActionBaseActivity {
    /**
     * 1 moves trading funds into futures and 2 moves futures funds back; it starts at 1, the value
     * that tab index 0 sets.
     */
    protected int transferDirection = 1;

    protected TextView tradingFundsView;
    protected TextView futuresFundsView;

    /**
     * Last balances loaded for the current coin, set by loadAssets and never left below zero
     * there.
     */
    protected double tradingAmount;
    protected double futuresAmount;

    protected EditText transferInput;

    protected TextView submitButton;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_futures_transfer);
		
		toast = (OToast) findViewById(R.id.toast);

        tradingFundsView = (TextView) findViewById(R.id.trading_funds);
        futuresFundsView = (TextView) findViewById(R.id.futures_funds);
        transferInput = (EditText) findViewById(R.id.transfer_funds);
        submitButton = (TextView) findViewById(R.id.submit_button);
        ((OTab) findViewById(R.id.tab)).setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // 1: trading account to futures, 2: futures to trading account
                switch (index) {
                    case 0:
                        transferDirection = 1;
                        break;
                    case 1:
                        transferDirection = 2;
                        break;
                }
            }
        });
        
        AppUtils.limitDecimals(transferInput, 4);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric text leaves amount at 0, so it fails the same check as zero
                // and negative values; both "" and "-1" show the not-null message and send
                // nothing.
                double amount = 0.0d;
                try {
                    amount = Double.parseDouble(transferInput.getText().toString());
                } catch (NumberFormatException e) {
                    // invalid input is treated as zero
                }
                
                if(amount <= 0 )
                {
                	toast.showResource(R.string.futures_transfer_msg_not_null, 3000);
					return;
                }

                transferFunds(amount);
            }
        });
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		loadAssets();
	}
	
	protected final void loadAssets()
	{
		GetAssetsRequest request = new GetAssetsRequest();
		request.addListener(new AbstractNetTask()
		{
			@Override
			public void onComplete(NetTask task, Object result)
			{
				GetAssetsRequest.Assets assets = (GetAssetsRequest.Assets) ((GetAssetsRequest) task).getResponseConverted();
				StringBuilder trading = new StringBuilder();
                StringBuilder future = new StringBuilder();
                // Only codes 0 and 1 are handled; for any other contractType both builders stay
                // empty, so both balance views are cleared while the stored amounts keep their old
                // values.
                switch (contractType) {
                    case 0:
                        // A negative balance such as -0.002 is stored and shown as 0. BTC amounts
                        // use formatFourDigits and LTC amounts formatFourDigitsAlt.
                        tradingAmount = assets.mTradingBTC;
                        if (tradingAmount < 0.0d) {
                            tradingAmount = 0.0d;
                        }
                        trading.append(getResources().getString(R.string.btc_symbol)).append(" ").append(NumberFormats.formatFourDigits(tradingAmount));
                        futuresAmount = assets.mFutureBTC;
                        if (futuresAmount < 0.0d) {
                            futuresAmount = 0.0d;
                        }
                        future.append(getResources().getString(R.string.btc_symbol)).append(" ").append(NumberFormats.formatFourDigits(futuresAmount));
                        break;
                    case 1:
                        tradingAmount = assets.mTradingLTC;
                        if (tradingAmount < 0.0d) {
                            tradingAmount = 0.0d;
                        }
                        trading.append(getResources().getString(R.string.ltc_symbol)).append(" ").append(NumberFormats.formatFourDigitsAlt(tradingAmount));
                        futuresAmount = assets.mFutureLTC;
                        if (futuresAmount < 0.0d) {
                            futuresAmount = 0.0d;
                        }
                        future.append(getResources().getString(R.string.ltc_symbol)).append(" ").append(NumberFormats.formatFourDigitsAlt(futuresAmount));
                        break;
                }
                tradingFundsView.setText(trading.toString());
                futuresFundsView.setText(future.toString());
			}
			
			@Override
			public void onException(QueueItem item, Exception ex)
			{
				ExceptionHandler.handle(ex, FuturesTransferActivity.this);
			}
		});
		sendRequest(request);
	}
	
	protected final void transferFunds(double amount)
	{
		// Disabled until the response arrives so the same transfer is not submitted twice; both
		// callbacks enable the button again.
		submitButton.setEnabled(false);

        FutureDevolveMoneyRequest.FutureDevolveMoneyReq req = new FutureDevolveMoneyRequest.FutureDevolveMoneyReq();
        req.symbol = contractType;
        req.type = transferDirection;
        req.amount = amount;
        
        FutureDevolveMoneyRequest request = new FutureDevolveMoneyRequest();
        request.setRequest(req);
        request.addListener(new AbstractNetTask()
        {
            @Override
            public void onComplete(NetTask task, Object result)
            {
                // After a success the balances are fetched again so both views show the result of
                // the move.
                toast.showResource(R.string.futures_transfer_msg_success, 3000);
                submitButton.setEnabled(true);
                loadAssets();
            }

            @Override
            public void onException(QueueItem item, Exception ex)
            {
                // The message is chosen from transferDirection as it stands when the response
                // arrives: 1 reports too little trading balance, 2 too little futures balance.
                if (ex instanceof HttpRequester.ApiFundsException)
                {
                    switch (transferDirection)
                    {
                        case 1:
                            toast.showResource(R.string.futures_transfer_msg_trading_insufficient, 3000);
                            break;
                        case 2:
                            toast.showResource(R.string.futures_transfer_msg_futures_insufficient, 3000);
                            break;
                    }

                }
                else
                {
                    ExceptionHandler.handle(ex, FuturesTransferActivity.this);
                }
                submitButton.setEnabled(true);
            }
        });
        // The transfer is sent with background running off and the UI blocked until it finishes.
        request.setRunInBackground(false);
        request.setBlockUI(true);
        sendRequest(request);
	}
}
