/*
 * Fills a confirmation dialog with the details of the order held by a CancelOrderRequest.
 * setRequest must be called before initViews. initViews reads the order's status, creation date,
 * type, price, amounts and average price into the layout's cells.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.request.CancelOrderRequest;
import com.brinerix.trader.request.OrderInfo;
import com.brinerix.trader.util.DateFormatter;

public class ConfirmCancelingOrderDialog extends TopDialog {
	
	private CancelOrderRequest request;
	
	public void setRequest(CancelOrderRequest request) {
		this.request = request;
	}
	
	public CancelOrderRequest getRequest() {
		return request;
	}

	@Override
	public void initViews() {
		setContentLayout(2130903074);
		OrderInfo order = request.getOrder();
		TextView status = (TextView) findView(R.id.confirm_canceling_order_status_entry);
		// Statuses "-1", "1" and "2" each pick their own label, "0" and "3" share one, and any
		// other status leaves the layout's default text.
		if("-1".equals(order.status)) {
			status.setText(2131231277);
		} else if("0".equals(order.status) || "3".equals(order.status)) {
			status.setText(2131231283);
		} else if("1".equals(order.status)) {
			status.setText(2131231282);
		} else if("2".equals(order.status)) {
			status.setText(2131231278);
		}
		TextView tradeDateCell = (TextView) findView(R.id.confirm_canceling_trade_date_entry);
		tradeDateCell.setText(DateFormatter.formatDate(order.createDate));
		TextView orderTypeCell = (TextView) findView(R.id.confirm_canceling_order_type_entry);
		TextView priceCell = (TextView) findView(R.id.confirm_canceling_price_entry);
		TextView amountTitle = (TextView) findView(R.id.confirm_canceling_amount_title);
		TextView amountCell = (TextView) findView(R.id.confirm_canceling_amount_entry);
		TextView orderAvgPriceCell = (TextView) findView(R.id.confirm_canceling_order_avg_price_entry);
		TextView orderQuantityCell = (TextView) findView(R.id.confirm_canceling_order_quantity_entry);
		// Limit orders show price and amount. Market orders also replace the order-type label and
		// hide the amount row, with a market buy showing its rate and a market sell its amount in
		// the price cell.
		if("buy".equals(order.type)) {
			priceCell.setText(order.rate);
			amountCell.setText(order.amount);
		} else if("sell".equals(order.type)) {
			priceCell.setText(order.rate);
			amountCell.setText(order.amount);
		} else if("buy_market".equals(order.type)) {
			orderTypeCell.setText(2131231276);
			priceCell.setText(order.rate);
			amountTitle.setVisibility(View.INVISIBLE);
			amountCell.setVisibility(View.INVISIBLE);
		} else if("sell_market".equals(order.type)) {
			orderTypeCell.setText(2131231287);
			priceCell.setText(order.amount);
			amountTitle.setVisibility(View.INVISIBLE);
			amountCell.setVisibility(View.INVISIBLE);
		}
		// The average price and the filled amount are shown for every order type.
		orderAvgPriceCell.setText(order.avgRate);
		orderQuantityCell.setText(order.dealAmount);
		setTitleText(2131230858);
	}
	
	public ConfirmCancelingOrderDialog(Context context) {
		super(context);
	}
}
