package com.brinerix.trader.ui;

import android.view.View;

import com.brinerix.trader.request.CancelOrderRequest;
import com.brinerix.trader.request.OrderInfo;

class OrderListView$3 implements View.OnClickListener {

	final OrderListView orderListView;

	OrderListView$3(OrderListView orderListView) {
		this.orderListView = orderListView;
	}

	@Override
	public void onClick(View v) {
		// The tag is set by the item view only for cancelable statuses.
		OrderInfo order = (OrderInfo) v.getTag();
		// A missing tag does nothing. Nothing is sent until the dialog is confirmed.
		if(order != null) {
			CancelOrderRequest request = new CancelOrderRequest();
			request.setOrder(order);
			ConfirmCancelingOrderDialog dialog = new ConfirmCancelingOrderDialog(orderListView.getContext());
			dialog.setRequest(request);
			dialog.setDialogListener(new OrderListView$3$1(this));
			dialog.show();
		}
	}
}
