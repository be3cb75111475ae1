package com.brinerix.trader.ui;

import android.content.Context;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.OrderInfo;
import com.brinerix.trader.util.DateFormatter;

class OrderListView$OrderItemView extends OItemView<OrderInfo> {

	@Override
	public void onCreate() {
		setContentView(R.layout.open_order_item_view);
		cancelButton = (TextView) getViewById(R.id.cancelButton);
		statusText = (TextView) getViewById(R.id.status);
		timeText = (TextView) getViewById(R.id.time);
		sideText = (TextView) getViewById(R.id.direction);
		stateText = (TextView) getViewById(R.id.orderType);
		amountText = (TextView) getViewById(R.id.amount);
		priceLabel = (TextView) getViewById(R.id.priceLabel);
		priceText = (TextView) getViewById(R.id.price);
		filledAmountText = (TextView) getViewById(R.id.filledAmount);
		filledPriceText = (TextView) getViewById(R.id.filledPrice);
	}

	/**
	 * Binds one order to the row. A status outside the four handled codes sets neither the status
	 * text nor the button visibility.
	 */
	@Override
	public void onResume() {
		// Status codes: "0"/"3" and "1" can still be canceled
		if("-1".equals(((OrderInfo) mDataProvider).status))
		{
			statusText.setText(R.string.status_filled);
			// 4 is View.INVISIBLE: the button is hidden but keeps its space in the row.
			cancelButton.setVisibility(4);
		} else
		if("0".equals(((OrderInfo) mDataProvider).status) || "3".equals(((OrderInfo) mDataProvider).status))
		{
			statusText.setText(R.string.status_pending);
			cancelButton.setOnClickListener(orderListView.cancelClickListener);
			// The cancel listener reads the order back from this tag.
			cancelButton.setTag(mDataProvider);
			// 0 is View.VISIBLE.
			cancelButton.setVisibility(0);
		} else
		if("1".equals(((OrderInfo) mDataProvider).status))
		{
			statusText.setText(R.string.status_partial);
			cancelButton.setOnClickListener(orderListView.cancelClickListener);
			cancelButton.setTag(mDataProvider);
			cancelButton.setVisibility(0);
		} else
		if("2".equals(((OrderInfo) mDataProvider).status))
		{
			statusText.setText(R.string.status_canceled);
			cancelButton.setVisibility(4);
		}
		// Time is set for every order, whatever the status or side.
		timeText.setText(DateFormatter.format(((OrderInfo) mDataProvider).time));
		if("buy".equals(((OrderInfo) mDataProvider).side))
		{
			sideText.setText(R.string.trade_limit_buy);
			sideText.setTextColor(buyColor);
			stateText.setText(R.string.order_type_limit);
			// Amount is unit + value and price is symbol + value. For example, symbol "S" with
			// price "10" shows "S10".
			amountText.setText((new StringBuilder()).append(orderListView.amountUnit).append(((OrderInfo) mDataProvider).amount).toString());
			priceText.setText((new StringBuilder()).append(orderListView.symbolName).append(((OrderInfo) mDataProvider).price).toString());
			priceLabel.setVisibility(0);
			priceText.setVisibility(0);
		} else
		if("sell".equals(((OrderInfo) mDataProvider).side))
		{
			sideText.setText(R.string.trade_limit_sell);
			sideText.setTextColor(sellColor);
			stateText.setText(R.string.order_type_limit);
			amountText.setText((new StringBuilder()).append(orderListView.amountUnit).append(((OrderInfo) mDataProvider).amount).toString());
			priceText.setText((new StringBuilder()).append(orderListView.symbolName).append(((OrderInfo) mDataProvider).price).toString());
			priceLabel.setVisibility(0);
			priceText.setVisibility(0);
		} else
		if("buy_market".equals(((OrderInfo) mDataProvider).side))
		{
			sideText.setText(R.string.trade_market_buy);
			sideText.setTextColor(buyColor);
			stateText.setText(R.string.order_type_market);
			amountText.setText((new StringBuilder()).append(orderListView.amountUnit).append(((OrderInfo) mDataProvider).amount).toString());
			// Market rows hide the price label and value but keep their space.
			priceLabel.setVisibility(4);
			priceText.setVisibility(4);
		} else
		if("sell_market".equals(((OrderInfo) mDataProvider).side))
		{
			sideText.setText(R.string.trade_market_sell);
			sideText.setTextColor(sellColor);
			stateText.setText(R.string.order_type_market);
			amountText.setText((new StringBuilder()).append(orderListView.symbolName).append(((OrderInfo) mDataProvider).price).toString());
			priceLabel.setVisibility(4);
			priceText.setVisibility(4);
		}
		// Filled values are set for every side, including unknown ones.
		filledAmountText.setText((new StringBuilder()).append(orderListView.amountUnit).append(((OrderInfo) mDataProvider).filledAmount).toString());
		filledPriceText.setText((new StringBuilder()).append(orderListView.symbolName).append(((OrderInfo) mDataProvider).filledPrice).toString());
	}

	final OrderListView orderListView;
	protected TextView statusText;
	protected TextView timeText;
	protected TextView sideText;
	protected TextView stateText;
	protected TextView amountText;
	protected TextView priceLabel;
	protected TextView priceText;
	protected TextView filledAmountText;
	protected TextView filledPriceText;
	protected TextView cancelButton;
	/**
	 * Field initializers run after the super constructor, so getResources() is available here.
	 * orderListView is assigned after them.
	 */
	final int buyColor = getResources().getColor(R.color.text_buy);
	final int sellColor = getResources().getColor(R.color.text_sell);

	public OrderListView$OrderItemView(OrderListView orderlistview, Context context) {
		super(context);
		this.orderListView = orderlistview;
	}
}
