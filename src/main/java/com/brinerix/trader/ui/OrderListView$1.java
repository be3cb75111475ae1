package com.brinerix.trader.ui;

import com.o.android.ui.pullrefresh.OnRefreshListener;

class OrderListView$1 implements OnRefreshListener {

	final OrderListView orderListView;

	OrderListView$1(OrderListView orderListView) {
		this.orderListView = orderListView;
	}

	@Override
	public void onRefresh() {
		// Clear the old empty or not-found message before reloading.
		orderListView.toast.clear();
		orderListView.loadOrders(true);
	}
}
