/*
 * Quotes fragment showing two lists, spot tickers and futures tickers, each with an adapter and an
 * item click listener. onResume clears any chart-button animation and requests both lists.
 * currentTab picks the futures ticker type. initViews builds two ResettableTimers with separate
 * callbacks, 1000 ms for futures and 2000 ms for tickers. dispatchTouchEvent cancels pending tasks
 * and restarts the auto-refresh timer on every move. The up, down and flat colours and the arrow
 * drawable are loaded once in initViews, and the adapters built with this fragment can read them.
 */
package com.brinerix.trader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.o.android.ui.OFragment;
import com.o.android.ui.OTab;
import com.o.android.util.ResettableTimer;
import com.brinerix.trader.request.TickerFutureInfoRequest;
import com.brinerix.trader.request.TickerInfoRequest;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabLLayout;

public class QuotesView extends OFragment {

	/**
	 * Resolved at construction. Field initializers run after the OFragment super constructor, so
	 * getResources() has a context.
	 */
	final String btcSymbol = getResources().getString(R.string.btc_symbol);
	final String ltcSymbol = getResources().getString(R.string.ltc_symbol);

	private AdapterView.OnItemClickListener futureItemClickListener = new FutureItemClickListener(
			this);

	private AdapterView.OnItemClickListener tickerItemClickListener = new TickerItemClickListener(this);
	/**
	 * chartButton gets this QuotesRefreshClickListener and refreshButton gets
	 * refreshClickListener, a QuotesSettingsClickListener, as wired in initViews.
	 */
	private View.OnClickListener chartClickListener = new QuotesRefreshClickListener(this);
	private View.OnClickListener refreshClickListener = new QuotesSettingsClickListener(this);
	/**
	 * 0 asks for futures ticker type 0; any other value asks for type 1.
	 */
	int currentTab = 0;
	boolean refreshing = false;
	private ImageView refreshButton;
	ImageView chartButton;
	private OTab tabControl;
	private TabLLayout tabLayout;
	Animation rotateAnimation;
	protected Drawable headerBackground;

	ResettableTimer refreshTimer;

	FutureTickerAdapter futureAdapter;
	TickerAdapter tickerAdapter;

	ListView futureList;
	ListView tickerList;

	long refreshInterval = 2000L;

	ResettableTimer autoRefreshTimer;

	/**
	 * 上涨颜色
	 */
	int upColor;
	/**
	 * 下跌颜色
	 */
	int downColor;
	/**
	 * 持平颜色
	 */
	int flatColor;

	Drawable arrowDrawable;

	public QuotesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuotesView(Context context) {
		super(context);
	}

	final void loadFutureTickers() {
		TickerFutureInfoRequest request = new TickerFutureInfoRequest();
		// type is static on TickerFutureInfoRequest, so this value is shared by every instance and
		// applies to any such request sent later. For example, currentTab 2 gives type 1.
		TickerFutureInfoRequest.type = (currentTab == 0 ? 0 : 1);
		request.setCallback(new FutureTickerCallback(this));
		sendRequest(request);
	}

	final void loadTickers() {
		TickerInfoRequest request = new TickerInfoRequest();
		request.setCallback(new TickerInfoCallback(this));
		sendRequest(request);
	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_quotes);
		refreshButton = (ImageView) findView(R.id.refresh);
		refreshButton.setOnClickListener(refreshClickListener);

		chartButton = (ImageView) findView(R.id.quotes_chart);
		// The original background is kept before any listener can change the button.
		headerBackground = chartButton.getBackground();
		chartButton.setOnClickListener(chartClickListener);

		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_anim);
		rotateAnimation.setAnimationListener(new QuotesAnimationListener(this));

		// Futures refresh callback with a 1000 ms period.
		refreshTimer = new ResettableTimer(new FutureRefreshTimerCallback(this),
				1000L);

		futureList = (ListView) findView(R.id.RecordList);

		futureAdapter = new FutureTickerAdapter(this);

		tickerList = (ListView) findView(R.id.TickerList);
		tickerAdapter = new TickerAdapter(this);
		tickerList.setAdapter(tickerAdapter);
		tickerList.setOnItemClickListener(tickerItemClickListener);

		// Mode 0 is set before the adapter is attached to the list.
		futureAdapter.setMode(0);
		futureList.setAdapter(futureAdapter);
		futureList.setOnItemClickListener(futureItemClickListener);

		// Ticker auto-refresh with a 2000 ms period; dispatchTouchEvent restarts it.
		autoRefreshTimer = new ResettableTimer(new TickerRefreshTimerCallback(this), 2000L);

		toast = (OToast) this.findView(R.id.ToastWindow);

		final Resources resources = getResources();

		flatColor = resources.getColor(R.color.quote_flat);
		upColor = resources.getColor(R.color.quote_up);
		downColor = resources.getColor(R.color.quote_down);
		arrowDrawable = resources.getDrawable(R.drawable.ic_quotes_downup);

		tabControl = (OTab) this.findView(R.id.tabControl);
		tabControl.setOnSelectedIndexChangedListener(new QuotesViewTabChangeListener(this));
		tabLayout = (TabLLayout) this.findView(R.id.tabLayout);
		tabLayout.setmOnSelectedIndexChangedListener(new QuotesViewTabLayoutChangeListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any rotation left from an earlier refresh before the reload starts.
		chartButton.clearAnimation();
		loadTickers();
		loadFutureTickers();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// restart the auto refresh countdown while the user is scrolling
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// ACTION_MOVE arrives many times per scroll. Each one cancels pending tasks and passes
			// the task returned by reset() to sendRequest, so the timer keeps restarting for as
			// long as the user scrolls.
			cancelTasks();
			sendRequest(autoRefreshTimer.reset());
		}

		// Always forwarded, so scrolling and clicks still reach the lists.
		return super.dispatchTouchEvent(ev);
	}

}
