package com.brinerix.trader.ui;

import com.o.android.net.BaseRequest;
import com.o.android.net.RequestListener;
import com.brinerix.trader.R;
import com.brinerix.trader.request.CancelOrderRequest.CancelOrderReq;
import com.brinerix.trader.request.CancelOrderRequest.CancelOrderRes;
import com.brinerix.trader.request.RequestErrorHandler;

/**
 * Result of a confirmed cancel. The list is reloaded only after a successful cancel.
 */
class OrderListView$3$1$1 extends RequestListener<CancelOrderReq, CancelOrderRes> {

	final OrderListView$3$1 dialogListener;

	OrderListView$3$1$1(OrderListView$3$1 dialogListener) {
		super();
		this.dialogListener = dialogListener;
	}

	@Override
	public void onSuccess(BaseRequest<CancelOrderReq, CancelOrderRes> req, CancelOrderRes res) {
		dialogListener.clickListener.orderListView.toast.show(R.string.prompt_cancel_order_success);
		// Reload without repeat so the canceled order's new state is shown.
		dialogListener.clickListener.orderListView.loadOrders(false);
	}

	@Override
	public void onFailure(BaseRequest<CancelOrderReq, CancelOrderRes> req, Exception ex) {
		// On failure the list keeps its current rows.
		RequestErrorHandler.handle(ex, dialogListener.clickListener.orderListView);
	}
}
