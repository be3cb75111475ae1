/*
 * Shows the signed-in user's orders for one symbol in a pull-to-refresh list, and lets the user
 * cancel open ones. Subclasses supply the symbol code and build the fetch request. onCreate wires
 * the list, adapter and toast, and onStart makes the first load. Each load goes through
 * loadOrders, whose listener ends the refresh animation and passes the orders to the adapter. A
 * tap on a row's cancel button opens a confirmation dialog; confirming sends a cancel request,
 * logs an analytics event and, on success, reloads the list. The nested listeners reach the outer
 * view through explicit reference fields.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.o.android.adapter.BaseItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.BaseRequest;
import com.o.android.net.NetHelper$OrderNotFoundException;
import com.o.android.net.RequestListener;
import com.o.android.ui.BaseDialog;
import com.o.android.ui.DialogListener;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OnRefreshListener;
import com.brinerix.trader.BTCPendingOrderView;
import com.brinerix.trader.LTCPendingOrderView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.CancelOrderRequest;
import com.brinerix.trader.request.CancelOrderRequest.CancelOrderReq;
import com.brinerix.trader.request.CancelOrderRequest.CancelOrderRes;
import com.brinerix.trader.request.GetOrderRequest;
import com.brinerix.trader.request.GetOrderRequest.GetOrderReq;
import com.brinerix.trader.request.GetOrderRequest.GetOrderRes;
import com.brinerix.trader.request.OrderInfo;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.OToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class OrderListView extends MultiStateView {
	
	protected ListView listView;
	protected OPullRefreshList pullRefreshList;
	/**
	 * Created in onCreate, so onReset depends on onCreate having run first.
	 */
	OrderAdapter adapter;
	/**
	 * Put before every price shown in a row; both this and amountUnit are set at the end of
	 * onCreate.
	 */
	String symbolName;
	/**
	 * Put before every amount shown in a row, including the filled amount.
	 */
	String amountUnit;
	
	public OrderListView(Context context) {
		super(context);
	}

	public OrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A value of 0 selects the BTC title for symbolName; any other value selects the LTC title.
	 */
	protected abstract int getSymbol();
	
	/**
	 * Called once per load, so each load sends a new request object.
	 */
	protected abstract GetOrderRequest createRequest();

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.open_order_list_view);
		
		adapter = new OrderAdapter(this);
		
		pullRefreshList = (OPullRefreshList) findView(R.id.orderList);
		pullRefreshList.setOnRefreshListener(refreshListener);
		
		// Inside a MultiStateViewFrame, the list's touch events go to the frame's gesture
		// listener; in any other parent no touch listener is set.
		ViewParent parent = getParent();
		if(parent instanceof MultiStateViewFrame) {
			pullRefreshList.setOnTouchListener(((MultiStateViewFrame)parent).getGestureListener());
		}
		
		// The same object under two types: listView carries the adapter, and pullRefreshList
		// handles the refresh callbacks.
		listView = pullRefreshList;
		listView.setAdapter(adapter);
		toast = (OToast) findView(R.id.toast);
		
		Context context = getContext();
		
		symbolName = getSymbol() == 0 ? context.getString(R.string.trade_btc_title) : context.getString(R.string.trade_ltc_title);// btc or ltc
		// Futures mode uses the futures "hand" string as the amount prefix; otherwise the spot tab
		// string is used.
		amountUnit = FuturesModeUtil.isFutures(context) ? context.getString(R.string.trade_futures_hand) : context.getString(R.string.trade_spot_tab);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The first load is sent with repeat false, as is the reload after a cancel; only
		// pull-to-refresh passes true.
		loadOrders(false);
	}
	
	final void loadOrders(boolean repeat){
		GetOrderRequest request = createRequest();
		request.setListener(new OrderLoadListener(this));
		request.setRepeat(repeat);
		sendRequest(request);
	}
	
	@Override
	public void onReset() {
		super.onReset();
		// Passing null to the adapter clears the rows, so a reset view shows no old orders.
		adapter.setData(null);
	}
	
	private OnRefreshListener refreshListener = new RefreshListener(this);
	
	View.OnClickListener cancelClickListener = new CancelClickListener(this);
	
	private final String cancelEventName = "CancelOrder";

	static class RefreshListener implements OnRefreshListener {

		final OrderListView orderListView;

		RefreshListener(OrderListView orderListView) {
			this.orderListView = orderListView;
		}

		@Override
		public void onRefresh() {
			orderListView.toast.clear();
			orderListView.loadOrders(true);
		}
	}

	static class OrderLoadListener extends RequestListener<GetOrderReq, GetOrderRes> {

		final OrderListView orderListView;

		OrderLoadListener(OrderListView orderListView) {
			super();
			this.orderListView = orderListView;
		}

		@Override
		public void onSuccess(BaseRequest<GetOrderReq, GetOrderRes> reqa, GetOrderRes resp) {
			// The orders are read from the request object, not from resp. An empty list shows the
			// "no pending orders" message, and any other result hides the toast.
			ArrayList<OrderInfo> orders = ((GetOrderRequest) reqa).getOrders();
			if(orders.size() == 0)
				orderListView.toast.show(R.string.pending_order_empty, 0, 500);
			else
				orderListView.toast.hide(500);
			// Called on both success and failure, so the pull indicator stops whatever the
			// outcome.
			orderListView.pullRefreshList.onRefreshComplete();
			orderListView.adapter.setData(orders);
		}

		@Override
		public void onFailure(BaseRequest<GetOrderReq, GetOrderRes> reqa, Exception ex) {
			orderListView.pullRefreshList.onRefreshComplete();
			// Only the BTC and LTC pending-order subclasses turn OrderNotFoundException into the
			// "not found" message. That exception from any other subclass, and every other error,
			// goes to RequestErrorHandler.
			if(((orderListView instanceof BTCPendingOrderView) || (orderListView instanceof LTCPendingOrderView)) && (ex instanceof NetHelper$OrderNotFoundException))
				orderListView.toast.show(R.string.pending_order_not_found, 0, 500);
			else
				RequestErrorHandler.handle(ex, orderListView);
		}
	}

	static class CancelClickListener implements View.OnClickListener {

		final OrderListView orderListView;

		CancelClickListener(OrderListView orderListView) {
			this.orderListView = orderListView;
		}

		@Override
		public void onClick(View v) {
			// The tag is the OrderInfo that OrderItemView.onResume sets on cancelable rows; a
			// button with no tag does nothing.
			OrderInfo order = (OrderInfo) v.getTag();
			if(order != null) {
				// The request is built now and stored in the dialog, but it is sent only when the
				// user confirms.
				CancelOrderRequest request = new CancelOrderRequest();
				request.setOrder(order);
				ConfirmCancelingOrderDialog dialog = new ConfirmCancelingOrderDialog(orderListView.getContext());
				dialog.setRequest(request);
				dialog.setDialogListener(new CancelConfirmListener(this));
				dialog.show();
			}
		}

		static class CancelConfirmListener extends DialogListener {

			final CancelClickListener clickListener;

			CancelConfirmListener(CancelClickListener clickListener) {
				super();
				this.clickListener = clickListener;
			}

			@Override
			public boolean onConfirm(BaseDialog fragment) {
				CancelOrderRequest request;
				HashMap<String, String> map;
				// Gets back the request that CancelClickListener stored in the dialog.
				request = ((ConfirmCancelingOrderDialog) fragment).getRequest();
				request.setListener(new CancelResultListener(this));
				// A cancel is sent once, not repeated, and shows a progress indicator while it
				// runs.
				request.setRepeat(false);
				request.setShowProgress(true);
				clickListener.orderListView.sendRequest(request);
				map = new HashMap<String, String>();
				// The analytics event is logged as soon as the request is sent, before its outcome
				// is known.
				map.put("OrderId", request.getOrder().orderId);
				map.put("Symbol", request.getOrder().symbol);
				MobclickAgent.onEvent(clickListener.orderListView.getContext(), "CancelOrder", map);
				return false;
			}

			@Override
			public boolean onCancel(BaseDialog fragment) {
				return false;
			}

			static class CancelResultListener extends RequestListener<CancelOrderReq, CancelOrderRes> {

				final CancelConfirmListener dialogListener;

				CancelResultListener(CancelConfirmListener dialogListener) {
					super();
					this.dialogListener = dialogListener;
				}

				@Override
				public void onSuccess(BaseRequest<CancelOrderReq, CancelOrderRes> req, CancelOrderRes res) {
					dialogListener.clickListener.orderListView.toast.show(R.string.prompt_cancel_order_success);
					// Reloads with repeat false so the list shows the orders as they stand after
					// the cancel.
					dialogListener.clickListener.orderListView.loadOrders(false);
				}

				@Override
				public void onFailure(BaseRequest<CancelOrderReq, CancelOrderRes> req, Exception ex) {
					// On failure the list is not reloaded; only the shared error handler runs.
					RequestErrorHandler.handle(ex, dialogListener.clickListener.orderListView);
				}
			}
		}
	}

	/**
	 * Makes one OrderItemView per order and hands it the outer view, which the row needs for the
	 * cancel listener and the text prefixes.
	 */
	static class OrderAdapter extends BaseItemAdapter<OrderInfo> {

		final OrderListView orderListView;

		OrderAdapter(OrderListView orderListView) {
			super();
			this.orderListView = orderListView;
		}

		@Override
		public OItemView<OrderInfo> createItemView() {
			return new OrderItemView(orderListView, getContext());
		}
	}

	static class OrderItemView extends OItemView<OrderInfo> {

		@Override
		public void onCreate() {
			// Inflates the row layout and caches its text views for onResume.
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
		 * Fills the row from mDataProvider each time it is bound. A status other than "-1", "0",
		 * "1", "2" or "3" leaves the status text and cancel button as they last were.
		 */
		@Override
		public void onResume() {
			// Status codes: "0"/"3" and "1" can still be canceled
			if("-1".equals(((OrderInfo) mDataProvider).status))
			{
				statusText.setText(R.string.status_filled);
				// 4 is View.INVISIBLE: the button is hidden but still takes up its layout space.
				cancelButton.setVisibility(4);
			} else
			if("0".equals(((OrderInfo) mDataProvider).status) || "3".equals(((OrderInfo) mDataProvider).status))
			{
				statusText.setText(R.string.status_pending);
				cancelButton.setOnClickListener(orderListView.cancelClickListener);
				// Tagging the button with this order is what lets CancelClickListener know which
				// order to cancel.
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
			timeText.setText(DateFormatter.format(((OrderInfo) mDataProvider).time));
			// Limit orders ("buy", "sell") show the price label and price. Market orders
			// ("buy_market", "sell_market") hide both.
			if("buy".equals(((OrderInfo) mDataProvider).side))
			{
				sideText.setText(R.string.trade_limit_buy);
				sideText.setTextColor(buyColor);
				stateText.setText(R.string.order_type_limit);
				// Prefix and value are joined with no separator: amountUnit followed by an amount
				// of 2 gives the unit string directly followed by "2".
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
			// The filled amount and filled price are set for every side, including sides that
			// match none of the branches above.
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
		 * Both colors are read from resources when the row is built, not on each bind.
		 */
		final int buyColor = getResources().getColor(R.color.text_buy);
		final int sellColor = getResources().getColor(R.color.text_sell);

		public OrderItemView(OrderListView orderlistview, Context context) {
			super(context);
			this.orderListView = orderlistview;
		}
	}
}
