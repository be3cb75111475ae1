package com.brinerix.trader.ui;

import com.o.android.net.BaseRequest;
import com.o.android.net.NetHelper$OrderNotFoundException;
import com.o.android.net.RequestListener;
import com.brinerix.trader.BTCPendingOrderView;
import com.brinerix.trader.LTCPendingOrderView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.GetOrderRequest;
import com.brinerix.trader.request.GetOrderRequest.GetOrderReq;
import com.brinerix.trader.request.GetOrderRequest.GetOrderRes;
import com.brinerix.trader.request.OrderInfo;
import com.brinerix.trader.request.RequestErrorHandler;

import java.util.ArrayList;

/**
 * Handles every order load: fills the adapter and shows or hides the empty message.
 */
class OrderListView$2 extends RequestListener<GetOrderReq, GetOrderRes> {

	final OrderListView orderListView;

	OrderListView$2(OrderListView orderListView) {
		super();
		this.orderListView = orderListView;
	}

	@Override
	public void onSuccess(BaseRequest<GetOrderReq, GetOrderRes> reqa, GetOrderRes resp) {
		// Orders are read from the request object, not from the response.
		ArrayList<OrderInfo> orders = ((GetOrderRequest) reqa).getOrders();
		if(orders.size() == 0)
			orderListView.toast.show(R.string.pending_order_empty, 0, 500);
		else
			orderListView.toast.hide(500);
		// Called on both success and failure so the pull indicator always stops.
		orderListView.pullRefreshList.onRefreshComplete();
		orderListView.adapter.setData(orders);
	}

	@Override
	public void onFailure(BaseRequest<GetOrderReq, GetOrderRes> reqa, Exception ex) {
		// Stop the refresh indicator before any error message is shown.
		orderListView.pullRefreshList.onRefreshComplete();
		// Only the BTC/LTC pending views turn an order-not-found error into an inline message.
		// Other views and errors go to the shared handler.
		if(((orderListView instanceof BTCPendingOrderView) || (orderListView instanceof LTCPendingOrderView)) && (ex instanceof NetHelper$OrderNotFoundException))
			orderListView.toast.show(R.string.pending_order_not_found, 0, 500);
		else
			RequestErrorHandler.handle(ex, orderListView);
	}
}
