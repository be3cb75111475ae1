package com.brinerix.trader.ui;

import com.o.android.adapter.BaseItemAdapter;
import com.o.android.adapter.OItemView;
import com.brinerix.trader.request.OrderInfo;

/**
 * Each item view gets the owning list so rows can reach its cancel listener, unit and symbol
 * strings.
 */
class OrderListView$OrderAdapter extends BaseItemAdapter<OrderInfo> {

	final OrderListView orderListView;

	OrderListView$OrderAdapter(OrderListView orderListView) {
		super();
		this.orderListView = orderListView;
	}

	@Override
	public OItemView<OrderInfo> createItemView() {
		return new OrderListView$OrderItemView(orderListView, getContext());
	}
}
