/*
 * LTC variant of TradingTabView. initViews puts the LTC buy and sell layouts on the base class's
 * two panels with type 1. Every request factory sets coin 1 and getSymbol returns 1, so all trade,
 * depth and ticker data concerns the same coin. onResume refreshes both panels after the base
 * resume.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.TickerRequest;
import com.brinerix.trader.request.TradeRequest;
import com.brinerix.trader.ui.TradingTabView;

/**
 * 交易合并页
 * 
 * 
 */
public class LTCBuySellView extends TradingTabView {

	public LTCBuySellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LTCBuySellView(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		super.initViews();
		buyPanel.setContentView(R.layout.layout_trading_ltc_buy);
		// Both panels get type 1, matching the coin 1 used by the request factories.
		buyPanel.setType(1);

		sellPanel.setContentView(R.layout.layout_trading_ltc_sell);
		sellPanel.setType(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after super.onResume() so the panels refresh once the base view has resumed.
		buyPanel.refresh();
		sellPanel.refresh();
	}

	@Override
	public TradeRequest createTradeRequest() {
		TradeRequest request = new TradeRequest();
		request.setCoin(1);
		return request;
	}

	@Override
	protected DepthRequest createDepthRequest() {
		DepthRequest request = new DepthRequest();
		request.setCoin(1);
		return request;
	}

	@Override
	public int getSymbol() {
		return 1;
	}

	@Override
	protected TickerRequest createTickerRequest() {
		TickerRequest request = new TickerRequest();
		request.setCoin(1);
		return request;
	}

}
