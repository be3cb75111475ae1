package com.brinerix.trader.ui;

import com.o.android.ui.BaseDialog;
import com.o.android.ui.DialogListener;
import com.brinerix.trader.request.CancelOrderRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class OrderListView$3$1 extends DialogListener {

	final OrderListView$3 clickListener;

	OrderListView$3$1(OrderListView$3 clickListener) {
		super();
		this.clickListener = clickListener;
	}

	/**
	 * Runs when the user confirms. The request was built in the click listener and handed over
	 * through the dialog.
	 */
	@Override
	public boolean onConfirm(BaseDialog fragment) {
		CancelOrderRequest request;
		HashMap<String, String> map;
		request = ((ConfirmCancelingOrderDialog) fragment).getRequest();
		request.setListener(new OrderListView$3$1$1(this));
		// A cancel is sent once with a progress indicator.
		request.setRepeat(false);
		request.setShowProgress(true);
		clickListener.orderListView.sendRequest(request);
		// The analytics event is logged right after sending, before the result is known.
		map = new HashMap<String, String>();
		map.put("OrderId", request.getOrder().orderId);
		map.put("Symbol", request.getOrder().symbol);
		MobclickAgent.onEvent(clickListener.orderListView.getContext(), "CancelOrder", map);
		return false;
	}

	@Override
	public boolean onCancel(BaseDialog fragment) {
		return false;
	}
}
