/*
 * Supplies the OrderListView base with a request for coin 0 and reports symbol 0. No status is
 * set, so the request keeps GetOrderRequest's default status.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.GetOrderRequest;
import com.brinerix.trader.ui.OrderListView;

public class BTCPendingOrderView extends OrderListView {
	public BTCPendingOrderView(Context context) {
		super(context);
	}

	public BTCPendingOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GetOrderRequest createRequest() {
		// A new request per call; unlike the history view, no status filter is applied.
		GetOrderRequest req = new GetOrderRequest();
		req.setCoin(0);
		return req;
	}

	@Override
	protected int getSymbol() {
		return 0;
	}
}
