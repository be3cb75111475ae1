package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OnRefreshListener;
import com.brinerix.trader.R;
import com.brinerix.trader.request.GetOrderRequest;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.OToast;

public abstract class OrderListView extends MultiStateView {
	
	protected ListView listView;
	protected OPullRefreshList pullRefreshList;
	OrderListView$OrderAdapter adapter;
	String symbolName;
	String amountUnit;
	
	public OrderListView(Context context) {
		super(context);
	}

	public OrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract int getSymbol();
	
	protected abstract GetOrderRequest createRequest();

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.open_order_list_view);
		
		adapter = new OrderListView$OrderAdapter(this);
		
		pullRefreshList = (OPullRefreshList) findView(R.id.orderList);
		pullRefreshList.setOnRefreshListener(refreshListener);
		
		// Touches on the list go to the parent frame's gesture listener, but only when the parent
		// is a MultiStateViewFrame. Any other parent leaves the list's default touch handling.
		ViewParent parent = getParent();
		if(parent instanceof MultiStateViewFrame) {
			pullRefreshList.setOnTouchListener(((MultiStateViewFrame)parent).getGestureListener());
		}
		
		listView = pullRefreshList;
		listView.setAdapter(adapter);
		toast = (OToast) findView(R.id.toast);
		
		Context context = getContext();
		
		// Any non-zero symbol gets the second title, not only one.
		symbolName = getSymbol() == 0 ? context.getString(R.string.trade_btc_title) : context.getString(R.string.trade_ltc_title);// btc or ltc
		// Used as a prefix on amounts, e.g. unit "U" and amount "2" gives "U2".
		amountUnit = FuturesModeUtil.isFutures(context) ? context.getString(R.string.trade_futures_hand) : context.getString(R.string.trade_spot_tab);
	}

	@Override
	public void onStart() {
		super.onStart();
		loadOrders(false);
	}
	
	/**
	 * Shared by start, pull-to-refresh and post-cancel reloads; only pull-to-refresh passes
	 * repeat=true. The subclass builds the request, and the shared listener fills the list.
	 */
	final void loadOrders(boolean repeat){
		GetOrderRequest request = createRequest();
		request.setListener(new OrderListView$2(this));
		request.setRepeat(repeat);
		sendRequest(request);
	}
	
	@Override
	public void onReset() {
		// Drops the previously loaded orders on reset.
		super.onReset();
		adapter.setData(null);
	}
	
	private OnRefreshListener refreshListener = new OrderListView$1(this);
	
	View.OnClickListener cancelClickListener = new OrderListView$3(this);
	
	private final String cancelEventName = "CancelOrder";
}
