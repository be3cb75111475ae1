/*
 * Supplies the OrderListView base with a request for coin 0 filtered to COMPLETE orders, and
 * reports symbol 0.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.GetOrderRequest;
import com.brinerix.trader.ui.OrderListView;

public class BTCOrderHistoryView extends OrderListView {
	public BTCOrderHistoryView(Context context) {
		super(context);
	}

	public BTCOrderHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GetOrderRequest createRequest() {
		// A new request is built on each call, so no filter state is shared between loads.
		GetOrderRequest req = new GetOrderRequest();
		req.setCoin(0);
		req.setStatus(GetOrderRequest.STATUS.COMPLETE);
		return req;
	}

	@Override
	protected int getSymbol() {
		return 0;
	}
}
