/*
 * Shows up to four of the signed-in user's open orders for the current symbol, lets the user
 * cancel one order or all of them, and keeps the list current from socket pushes. loadOrders
 * fetches orders over HTTP and turns each result into a display-ready OrderItem through
 * buildOrderItem. It then registers a SocketPendingOrderRequest whose callbacks add, replace or
 * remove entries in the shared orders list on the UI thread. Both cancel paths reload the list and
 * notify the OrdersChangeListener once the request completes. initContent must run before
 * loadOrders, and detaching drops every socket request and logs the socket out.
 */
package com.brinerix.trader.ui.trade.buysell.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.o.android.adapter.LinearItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.ToastProvider;
import com.brinerix.trader.R;
import com.brinerix.trader.binding.OpenOrdersItemBinding;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.trade.CancelAllOrderRequest;
import com.brinerix.trader.request.trade.CancelOrderRequest;
import com.brinerix.trader.request.trade.GetOrderRequest;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.socket.SocketPendingOrderRequest;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OpenOrdersArea extends MultiStateView {

	/**
	 * Called after a single-order or cancel-all request completes, right after the list has been
	 * reloaded.
	 */
	public interface OrdersChangeListener {

		void onOrdersChanged();
	}

	/**
	 * Display-ready order row; buildOrderItem has already formatted each text field, so the
	 * binding only shows them.
	 */
	public static final class OrderItem {

		public String orderId;

		public String symbol;

		public String side;

		public int sideColor;

		public String priceText;

		public String amountText;

		public String statusText;

		public String createdTime;

		/**
		 * Kind of socket change carried by a pushed order: -1 and 2 remove it, 0 adds it when its
		 * id is absent, and 1 replaces the entry with the same id or adds it at the front.
		 */
		public int changeType;

	}

	public final class OrderPlaceholder {

		/**
		 * Cancel handler given to each row binding. The clicked view must carry its OrderItem as
		 * its tag, and a view with no tag is ignored; confirming the dialog runs
		 * OnCancelOrderListener for that item.
		 */
		public void onCancel(View v) {
			OrderItem item = ((OrderItem) v.getTag());
			if (item == null) {
				return;
			}
			DialogBuilder dialog = new DialogBuilder(getContext());
			dialog.setMessage(R.string.order_cancel_dialog_msg);
			dialog.setPositiveText(R.string.ok);
			dialog.setNegativeText(R.string.cancel);
			dialog.setListener(new OnCancelOrderListener(item));
			dialog.show();
		}
	}

	final class OrderAdapter extends LinearItemAdapter<OrderItem> {

		@Override
		public final OItemView<OrderItem> createItemView() {
			return new OrderItemView(getContext());
		}
	}

	class OrderItemView extends OItemView<OrderItem> {

		OpenOrdersItemBinding binding;

		public OrderItemView(Context context) {
			super(context);
		}

		/**
		 * Inflates the row binding once per view and wires the cancel handler; onResume then
		 * rebinds the current item each time the view is refreshed.
		 */
		@Override
		public void onCreate() {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			binding = OpenOrdersItemBinding.inflate(inflater, this);
			binding.setCancelHandler(new OrderPlaceholder());
		}

		@Override
		public void onResume() {
			binding.setItem(mDataProvider);
		}
	}

	private final class OnCancelOrderListener extends DialogBuilder.DialogListener {

		private final OrderItem item;

		public OnCancelOrderListener(OrderItem item) {
			super();
			this.item = item;
		}

		/**
		 * On confirmation, cancels the order identified only by symbol and id. On success the list
		 * is fetched again and the change listener, if set, is told; a failure goes to
		 * ExceptionHandler with the current toast owner.
		 */
		@Override
		public boolean onPositive(DialogBuilder builder) {
			MobclickAgent.onEvent(getContext(), "F_Spot_Order_Cancel");
			GetOrderRequest.Order order = new GetOrderRequest.Order();
			order.mSymbol = item.symbol;
			order.mOrderId = item.orderId;

			final CancelOrderRequest cancel = new CancelOrderRequest();
			cancel.setOrder(order);
			cancel.addListener(new AbstractNetTask() {

				@Override
				public void onComplete(NetTask task, Object data) {
					loadOrders();
					if (changeListener != null) {
						changeListener.onOrdersChanged();
					}
				}

				@Override
				public void onException(QueueItem task, Exception e) {
					ExceptionHandler.handle(e, toastOwner);
				}
			});
			cancel.setRunInBackground(false);
			cancel.setBlockUI(true);
			sendRequest(cancel);
			return false;
		}

		@Override
		public boolean onNegative() {
			return false;
		}
	}

	/**
	 * orderAdapter, cancelAllButton and emptyView are assigned only in initContent.
	 */
	OrderAdapter orderAdapter;
	View cancelAllButton, emptyView;
	/**
	 * Market index sent with every request; 0 also selects the R.string.btc_symbol amount prefix
	 * in buildOrderItem, and any other value selects R.string.ltc_symbol.
	 */
	int symbol = 0;
	ToastProvider toastOwner;
	OrdersChangeListener changeListener;
	/**
	 * Working copy changed by socket pushes; after the first push the adapter is given this list
	 * itself rather than the list built in loadOrders.
	 */
	List<OrderItem> orders;
	SocketPendingOrderRequest pendingRequest;

	public OpenOrdersArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpenOrdersArea(Context context) {
		super(context);
	}

	public void setSymbol(int symbol) {
		this.symbol = symbol;
	}

	public void setToastOwner(ToastProvider toastOwner) {
		this.toastOwner = toastOwner;
	}

	public void setCallback(OrdersChangeListener callback) {
		this.changeListener = callback;
	}

	/**
	 * Builds the content view and the adapter over the list container. loadOrders and
	 * updateCancelAllVisibility dereference the fields set here, so this must run before them. The
	 * cancel-all button asks for confirmation, then cancels every order of the current symbol and,
	 * on success, reloads and notifies like a single cancel.
	 */
	@Override
	public final void initContent() {
		super.initContent();

		setContentView(R.layout.layout_trade_openordersarea);

		LinearLayout layout = (LinearLayout) findView(R.id.list_view);
		orderAdapter = new OrderAdapter();
		orderAdapter.setContainer(layout);

		cancelAllButton = findView(R.id.txt_cancel_all);
		emptyView = findView(R.id.view_empty);
		cancelAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "F_Spot_Order_Cancel_All");
				DialogBuilder dialog = new DialogBuilder(getContext());
				dialog.setMessage(R.string.order_cancel_all_dialog_msg);
				dialog.setPositiveText(R.string.ok);
				dialog.setNegativeText(R.string.cancel);
				dialog.setListener(new DialogBuilder.DialogListener() {

					@Override
					public boolean onPositive(DialogBuilder builder) {
						CancelAllOrderRequest cancelAll = new CancelAllOrderRequest();
						cancelAll.setSymbol(symbol);
						cancelAll.addListener(new AbstractNetTask() {

							@Override
							public void onComplete(NetTask task, Object data) {
								loadOrders();
								if (changeListener != null) {
									changeListener.onOrdersChanged();
								}
							}

							@Override
							public void onException(QueueItem task, Exception e) {
								ExceptionHandler.handle(e, toastOwner);
							}
						});
						cancelAll.setRunInBackground(false);
						cancelAll.setBlockUI(true);
						sendRequest(cancelAll);
						return false;
					}

					@Override
					public boolean onNegative() {
						return false;
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * A null or empty adapter list hides cancel-all and shows the empty view; any item reverses
	 * both.
	 */
	final void updateCancelAllVisibility() {
		if (orderAdapter.getItems() != null && orderAdapter.getItems().size() > 0) {
			cancelAllButton.setVisibility(VISIBLE);
			emptyView.setVisibility(GONE);
		} else {
			cancelAllButton.setVisibility(GONE);
			emptyView.setVisibility(VISIBLE);
		}
	}

	public final void loadOrders() {
		// When signed out, the list is cleared and the empty state shown without sending any
		// request.
		if (!LoginManager.isLoggedIn(getContext())) {
			orderAdapter.setItems(new ArrayList<OrderItem>());
			updateCancelAllVisibility();
			return;
		}
		GetOrderRequest request = new GetOrderRequest();
		request.setSymbol(symbol);
		request.addListener(new AbstractNetTask() {

			@Override
			public void onComplete(NetTask task, Object data) {
				GetOrderRequest.GetOrderRes res = (GetOrderRequest.GetOrderRes) data;
				List<OrderItem> items = new ArrayList<OrderItem>();
				orders = new ArrayList<OpenOrdersArea.OrderItem>();
				// Only the first four results are kept; for example, seven orders from the server
				// give four rows. Each result is converted twice, so the adapter list and orders
				// hold separate OrderItem objects.
				for (int i = 0; i < res.orders.size() && i < 4; i++) {
					items.add(buildOrderItem(res.orders.get(i)));
					orders.add(buildOrderItem(res.orders.get(i)));
				}
				orderAdapter.setItems(items);
				updateCancelAllVisibility();

				SocketManager.getInstance();
				// Socket updates are set up only when the socket manager allows a connection;
				// otherwise the list stays as fetched until the next loadOrders.
				if (SocketManager.isConnectionAllowed(getContext())) {
					if (pendingRequest != null) {
						pendingRequest = null;
					}
					pendingRequest = new SocketPendingOrderRequest(getContext());
					pendingRequest.setSymbol(symbol);
					pendingRequest.setListener(new SocketPendingOrderRequest.PendingOrderListener() {

						// Socket callbacks are moved onto the UI thread before touching orders or
						// the adapter, which requires this view's context to be an Activity.
						@Override
						public void onOrderItem(final OrderItem order) {
							((Activity) getContext()).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									switch (order.changeType) {
									// remove
									case -1:
									// Removes the first entry with the same id; an unknown id
									// leaves the list unchanged.
									case 2:
										Iterator<OrderItem> iterator = orders.iterator();
										while (iterator.hasNext()) {
											if (iterator.next().orderId.equals(order.orderId)) {
												iterator.remove();
												break;
											}
										}
										break;
									// A known id only refreshes the display and returns early; a
									// new id goes to the front.
									case 0:
										int i = 0;
										while (i < orders.size()) {
											if (orders.get(i).orderId.equals(order.orderId)) {
												orderAdapter.setItems(orders);
												updateCancelAllVisibility();
												return;
											}
											i++;
										}
										orders.add(0, order);
										break;
									// Replaces the matching entry in place and returns early; an
									// order not yet listed is inserted at the front.
									case 1:
										int j = 0;
										while (j < orders.size()) {
											if (orders.get(j).orderId.equals(order.orderId)) {
												orders.set(j, order);
												orderAdapter.setItems(orders);
												updateCancelAllVisibility();
												return;
											}
											j++;
										}
										orders.add(0, order);
										break;
									}
									// Keeps the list at four entries after an insertion: four
									// listed orders plus a new one at the front leaves the first
									// four, dropping the last.
									if (orders.size() > 4) {
										orders = orders.subList(0, 4);
									}
									orderAdapter.setItems(orders);
									updateCancelAllVisibility();
								}
							});
						}
					});
					// register the pending-order request and log the socket in
					SocketManager manager = SocketManager.getInstance();
					Context context = getContext();
					manager.retryCount = 0;
					// The request is stored under its type, with the retry counter reset to zero,
					// before login is emitted with the login payload.
					manager.requests.put(pendingRequest.getType(), pendingRequest);
					String params = SocketManager.getLoginPayload(context);
					manager.currentSocket().emit("login", params);

				}
			}

			@Override
			public void onException(QueueItem task, Exception e) {

			}
		});
		sendRequest(request);
	}

	/**
	 * Turns one server order into display text. The type string decides both the side label and
	 * how price and amount are computed, and an unknown type yields empty strings.
	 */
	final OrderItem buildOrderItem(GetOrderRequest.OrderResult order) {
		OrderItem item = new OrderItem();
		item.symbol = order.symbol;
		item.orderId = String.valueOf(order.orders_id);

		switch (order.type) {
		case "buy":
		case "buy_market":
			item.side = getResources().getString(R.string.order_buy);
			item.sideColor = 0xFF00A646;
			break;
		case "sell":
		case "sell_market":
			item.side = getResources().getString(R.string.order_sell);
			item.sideColor = 0xFFEE4341;
			break;
		default:
			item.side = "";
			item.sideColor = 0x00000000;
			break;
		}

		// The fiat prefix depends on the site setting: R.string.symbol_cny on the default site,
		// R.string.symbol_usd otherwise.
		String legalText = "";
		String currencyText = "";
		if (SiteSettings.isDefaultSite(getContext())) {
			legalText = getResources().getString(R.string.symbol_cny);
		} else {
			legalText = getResources().getString(R.string.symbol_usd);
		}

		if (symbol == 0) {
			currencyText = getResources().getString(R.string.btc_symbol);
		} else {
			currencyText = getResources().getString(R.string.ltc_symbol);
		}

		switch (order.type) {
		case "sell":
		case "buy":
			item.priceText = legalText + NumberFormats.formatTwoDigits(order.rate);
			// Limit orders show the unfilled quantity; amount 2.5 with deal_amount 1.0 shows 1.5
			// with four decimals after the coin prefix.
			item.amountText = currencyText + NumberFormats.formatFourDigits(order.amount - order.deal_amount);
			break;
		case "buy_market":
			item.priceText = getResources().getString(R.string.order_market);
			// Market buys show the remaining fiat value, rate minus turnover; rate 1000 with
			// turnover 400 shows 600 with two decimals after the fiat prefix.
			item.amountText = legalText + NumberFormats.formatTwoDigits(order.rate - order.turnover);
			break;
		case "sell_market":
			item.priceText = getResources().getString(R.string.order_market);
			item.amountText = currencyText + NumberFormats.formatFourDigits(order.amount - order.deal_amount);
			break;
		default:
			item.priceText = "";
			item.amountText = "";
			break;
		}

		// Status 0 gets R.string.order_pending and status 1 gets R.string.order_partially; any
		// other status leaves the text empty.
		switch (order.status) {
		case 0:
			item.statusText = getResources().getString(R.string.order_pending);
			break;
		case 1:
			item.statusText = getResources().getString(R.string.order_partially);
			break;
		default:
			item.statusText = "";
			break;
		}

		// createDate is read as milliseconds since the epoch and shown as month-day and
		// hour:minute in the default time zone, without the year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		item.createdTime = sdf.format(new Date(order.createDate));
		return item;
	}

	/**
	 * Clears every request held by the shared socket manager, not only this view's, resets its
	 * retry counter and emits logout with the login payload.
	 */
	@Override
	public final void onDetached() {
		super.onDetached();
		// drop all socket requests and log the socket out
		SocketManager manager = SocketManager.getInstance();
		Context context = getContext();
		manager.retryCount = 0;
		manager.requests.clear();
		String params = SocketManager.getLoginPayload(context);
		manager.currentSocket().emit("logout", params);
	}
}
