/*
 * Lists completed LTC orders for OrderListView: the request uses coin 1 with status COMPLETE, and
 * getSymbol returns 1.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.GetOrderRequest;
import com.brinerix.trader.ui.OrderListView;

/**
 * 成交单
 * 
 */
public class LTCOrderHistoryView extends OrderListView {

	public LTCOrderHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LTCOrderHistoryView(Context context) {
		super(context);
	}

	@Override
	protected GetOrderRequest createRequest() {
		GetOrderRequest request = new GetOrderRequest();
		request.setCoin(1);
		// The status filter is the only difference from the request in LTCPendingOrderView.
		request.setStatus(GetOrderRequest.STATUS.COMPLETE);
		return request;
	}

	@Override
	protected int getSymbol() {
		return 1;
	}

}
