/*
 * Dialog callbacks for an order item: the positive button dismisses the dialog itself and returns
 * false, and the negative button only returns false.
 */
package com.brinerix.trader.ui.futures.menu;

import com.o.android.ui.DialogBuilder;

final class OrderItemDialogListener extends DialogBuilder.DialogListener {
	final FuturesOrdersView.OrderItemView orderItemView;

	OrderItemDialogListener(FuturesOrdersView.OrderItemView orderItemView) {
		this.orderItemView = orderItemView;
	}

	@Override
	public boolean onPositive(DialogBuilder builder) {
		builder.dismiss();
		return false;
	}

	@Override
	public boolean onNegative() {
		return false;
	}
}
