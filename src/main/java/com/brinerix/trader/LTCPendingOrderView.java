/*
 * Lists LTC orders for OrderListView with coin 1 and symbol 1. No status is set, unlike
 * LTCOrderHistoryView.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.GetOrderRequest;
import com.brinerix.trader.ui.OrderListView;

public class LTCPendingOrderView extends OrderListView {

	public LTCPendingOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LTCPendingOrderView(Context context) {
		super(context);
	}

	@Override
	protected GetOrderRequest createRequest() {
		GetOrderRequest request = new GetOrderRequest();
		// Without setStatus, the request carries whatever status GetOrderRequest defaults to.
		request.setCoin(1);
		return request;
	}

	@Override
	protected int getSymbol() {
		return 1;
	}

}
