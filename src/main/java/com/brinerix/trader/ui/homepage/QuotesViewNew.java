/*
 * Shows a market-quotes screen with a spot list and a futures list, switched by a four-tab bar,
 * and keeps both lists filled by polling ticker requests. Each request response goes into its
 * adapter's update method, which copies prices into row items and works out the price change
 * between two responses. The first spot row of each coin and the weekly futures row are drawn by a
 * chart view, which sends prices back through a listener. The timer bound after each futures
 * response, or reset on scrolling, keeps calling both loaders. coinIndex and justSwitched are
 * shared by the tab listener, the loaders and the row views.
 */
package com.brinerix.trader.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.o.android.LifecycleHelper;
import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.codec.DelayedRunnable;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OFragment;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.chart.ui.ChartActivity;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.TickerFutureInfoRequest;
import com.brinerix.trader.request.TickerInfoRequest;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.ui.homepage.setting.QuotesSettingsActivity;
import com.brinerix.trader.util.ContractIds;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.QuotesShowingSettings;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabLLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Fragment that owns both lists, their adapters and the refresh timer. onStart must run before any
 * setMarket call, because setMarket reads showSettings.
 */
public class QuotesViewNew extends OFragment {
	public QuotesViewNew(Context context) {
		super(context);  	
	}

	public QuotesViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Reruns both loaders. It is bound as a stopable with scheduleWithDelay after each futures
	 * response or failure, and with schedule on touch moves, so that LifecycleHelper.stopStopables
	 * can cancel a pending run.
	 */
	private DelayedRunnable refreshTimer;
	/**
	 * Delay in milliseconds before the next poll. It is 3000 until the first futures response,
	 * then the quotesAutoUpdateInterval preference in seconds times 1000: the default 5 gives
	 * 5000.
	 */
	private long refreshIntervalMs = 3000L;
	private OPullRefreshList spotList;
	private QuotesAdapter spotAdapter;
	private OPullRefreshList futureList;
	private QuotesAdapterFuture futureAdapter;
	/**
	 * Read in onStart. setMarket iterates its settings to pick the optional spot rows.
	 */
	private QuotesShowingSettings.ShowSettings showSettings;
	private int upColor, downColor, flatColor;
	private Drawable klineIcon;
	private MiningDataView miningView;
	/**
	 * 0 for the btc tabs (indexes 0 and 2) and 1 for the ltc tabs (1 and 3). It selects the spot
	 * row set, the futures request symbol, the volume prefix and the futures price format.
	 */
	private int coinIndex = 0;
	/**
	 * Set on each tab change. While it is true, futures rows ignore their change value and draw
	 * gray with no arrow. A Handler posted from the row clears it after refreshIntervalMs.
	 */
	private boolean justSwitched = false;
	/**
	 * Field initializers run after the super constructor, so getResources is usable here. Both
	 * symbols prefix the volume text in both row types.
	 */
	private final String btcSymbol = getResources().getString(R.string.btc_symbol);
	private final String ltcSymbol = getResources().getString(R.string.ltc_symbol);
    /**
     * Builds the view tree once. It adds a banner header to each list, adds the mining view as the
     * spot list footer, wires the adapters, click and pull-refresh listeners, creates the timer,
     * loads colors, and installs the tab listener that switches lists and reloads quotes.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        setContentView(R.layout.tab_view_quotes_new_v2);

        ((ImageView) findView(R.id.settings_button)).setOnClickListener(settingsClickListener);

        spotList = (OPullRefreshList) findView(R.id.list_view);
        spotAdapter = new QuotesAdapter();
        futureList = (OPullRefreshList) findView(R.id.list_view_future);

        //现货列表的横幅头部
        LinearLayout bannerLayout = new LinearLayout(getContext());
        // The 5 dp bottom padding separates the banner from the first quote row.
        bannerLayout.setPadding(0, 0, 0, DensityUtil.dpToPx(5.0F));
        BannersView spotView = new BannersView(getContext());
        bannerLayout.addView(spotView);
        LifecycleHelper.bindStateView(this, spotView);
        spotList.addHeaderView(bannerLayout);

        //期货列表的横幅头部
        LinearLayout bannerLayout2 = new LinearLayout(getContext());
        bannerLayout2.setPadding(0, 0, 0, DensityUtil.dpToPx(5.0F));
        BannersView banner2View = new BannersView(getContext());
        bannerLayout2.addView(banner2View);
        LifecycleHelper.bindStateView(this, banner2View);
        futureList.addHeaderView(bannerLayout2);

        // A view can have only one parent, and Android throws when adding a child that already has
        // one. So a mining view kept from an earlier onCreate is detached before being put into
        // the new footer layout.
        if (miningView == null) {
            miningView = new MiningDataView(getContext());
        } else if (miningView.getParent() != null) {
            ((ViewGroup) miningView.getParent()).removeView(miningView);
        }
        LinearLayout mingLayout = new LinearLayout(getContext());
        mingLayout.addView(miningView);
        spotList.addFooterView(mingLayout);
        LifecycleHelper.bindStateView(this, miningView);

        // Each list gets its own adapter instance. The futures one starts empty until
        // updateFutureQuotes receives a non-empty result.
        futureAdapter = new QuotesAdapterFuture();
        futureList.setAdapter(futureAdapter);

        futureList.setOnItemClickListener(futureItemClickListener);
        spotList.setAdapter(spotAdapter);
        spotList.setOnItemClickListener(spotItemClickListener);

        spotList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        futureList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // A pull on either list reloads only that list's quotes.
        spotList.setOnRefreshListener(spotRefreshListener);
        futureList.setOnRefreshListener(futureRefreshListener);

        //定时轮询刷新行情
        refreshTimer = new DelayedRunnable(new Runnable() {
            @Override
            public void run() {
                // Cancels the bound stopables, including the pending schedule that just fired,
                // before loading, so each cycle leaves at most the schedule bound by the next
                // futures response.
                LifecycleHelper.stopStopables(QuotesViewNew.this, false);
                loadSpotQuotes();
                loadFutureQuotes();
            }
        }, 3000L);

        // The colors and k-line icon are read once here and reused by every row's onResume.
        toast = (OToast) findView(R.id.toast);
        Resources res = getResources();
        flatColor = res.getColor(R.color.trading_gray);
        upColor = res.getColor(R.color.trading_green);
        downColor = res.getColor(R.color.trading_red);
        klineIcon = res.getDrawable(R.drawable.k_line);

        TabLLayout tabLLayout = (TabLLayout) findView(R.id.tab_bar);
        // The tab index decides which list is visible, which coin the rows use, and which
        // analytics event is logged. Every switch then cancels pending work and loads both lists
        // at once, without waiting for the timer.
        tabLLayout.setmOnSelectedIndexChangedListener(new TabLLayout.OnTabSelectedListener() {

            @Override
            public void onIndexChanged(int selectedIndex) {
                // Socket subscriptions are dropped on each switch so that no stream from the
                // previous tab keeps running.
                SocketManager.getInstance().unsubscribeAll();

                // Spot tabs rebuild the spot rows with setMarket, and futures tabs rebuild the
                // futures rows with reload from the cached response. The mining footer is shown
                // only for tab 0. On the futures tabs the whole spot list, and with it the footer,
                // is hidden.
                if (selectedIndex == 0) {
                    coinIndex = 0;
                    spotAdapter.setMarket(0);
                    spotList.setVisibility(View.VISIBLE);
                    futureList.setVisibility(View.GONE);
                    miningView.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(getContext(), "F_Market_N_BTC");
                } else if (selectedIndex == 1) {
                    coinIndex = 1;
                    spotAdapter.setMarket(1);
                    spotList.setVisibility(View.VISIBLE);
                    futureList.setVisibility(View.GONE);
                    miningView.setVisibility(View.GONE);
                    MobclickAgent.onEvent(getContext(), "F_Market_N_LTC");
                } else if (selectedIndex == 2) {
                    coinIndex = 0;
                    futureAdapter.reload();
                    spotList.setVisibility(View.GONE);
                    futureList.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(getContext(), "F_Market_N_BTC_Futures");
                } else if (selectedIndex == 3) {
                    coinIndex = 1;
                    futureAdapter.reload();
                    spotList.setVisibility(View.GONE);
                    futureList.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(getContext(), "F_Market_N_LTC_Futures");
                }

                // For futures tabs this resets a chart found in the spot list, and for spot tabs
                // one found in the futures list.
                if (selectedIndex > 1) {
                    refreshSpotChart(spotList);
                } else {
                    refreshFutureChart(futureList);
                }
                // Set before the loads, so the first futures rows bound after this switch draw in
                // gray.
                justSwitched = true;
                LifecycleHelper.stopStopables(QuotesViewNew.this, false);
                loadSpotQuotes();
                loadFutureQuotes();
            }
        });
        // The negative top padding pulls each list's content 5 dp upward.
        spotList.setPadding(0, DensityUtil.dpToPx(-5.0F), 0, 0);
        futureList.setPadding(0, DensityUtil.dpToPx(-5.0F), 0, 0);
    }

    /**
     * On every ACTION_MOVE, pending stopables are cancelled and the timer is bound again with
     * schedule(), so the next poll is pushed back while the finger keeps moving. The event is
     * always passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            LifecycleHelper.stopStopables(QuotesViewNew.this, false);
            LifecycleHelper.bindStopable(QuotesViewNew.this, refreshTimer.schedule());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reloads the display settings, rebuilds the spot rows for the current coin, starts both loads
     * and the mining data load, then marks the analytics page start.
     */
    @Override
    public final void onStart() {
        super.onStart();
        // Must come before setMarket, which loops over showSettings.settings. Reading it here
        // picks up changes made in the settings screen.
        showSettings = QuotesShowingSettings.getShowSettings(getContext());
        spotAdapter.setMarket(coinIndex);
        loadSpotQuotes();
        loadFutureQuotes();

        miningView.loadMiningData();
        MobclickAgent.onPageStart("QuotesViewNew");
    }

    /**
     * Drops socket subscriptions on each resume and sends the analytics page end for this screen.
     */
    @Override
    public final void onResume() {
        super.onResume();
        SocketManager.getInstance().unsubscribeAll();
        MobclickAgent.onPageEnd("QuotesViewNew");
    }


    /**
     * Logs an analytics event and opens the quotes settings screen. The next onStart reads the
     * changed settings.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getContext(), "F_Market_Setting");
            Intent intent = new Intent(getContext(), QuotesSettingsActivity.class);
            getContext().startActivity(intent);
        }
    };

    /**
     * Cancels the bound stopables, including the timer schedule, before a manual spot reload.
     * Polling resumes only when a later futures response or failure rebinds the timer.
     */
    OPullRefreshListView.OnRefreshListener spotRefreshListener = new OPullRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LifecycleHelper.stopStopables(QuotesViewNew.this, false);
            loadSpotQuotes();
        }
    };


    OPullRefreshListView.OnRefreshListener futureRefreshListener = new OPullRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LifecycleHelper.stopStopables(QuotesViewNew.this, false);
            loadFutureQuotes();
        }
    };

    /**
     * Opens the chart screen for a futures row and logs an event by coin and contract type. Only
     * types 1, 2 and 4 have events.
     */
    private AdapterView.OnItemClickListener futureItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the banner header row and is skipped.
            if (position != 0) {
                // Position counts header rows, so subtracting the header count gives the item
                // index. With one header, position 1 maps to futureItems index 0.
                FutureQuoteItem item = futureAdapter.futureItems.get(position - futureList.getHeaderViewsCount());
                // Rows built from a response but never filled have no contractId, and Long.valueOf
                // would throw on it, so the click is ignored.
                if (item == null || TextUtils.isEmpty(item.contractId)) {
                    return;
                }

                Intent intent = new Intent(getContext(), ChartActivity.class);
                ChartActivity.ChartExtra cextra = new ChartActivity.ChartExtra();
                // The chart screen takes both the numeric contract id and a market code that
                // ContractIds.getSequence derives from it, the same derivation the chart row uses.
                cextra.marketCode = ContractIds.getSequence(Long.valueOf(item.contractId));
                cextra.contractId = Long.valueOf(item.contractId);
                cextra.contractType = item.contractType;
                cextra.symbol = coinIndex == 0 ? 0 : 1;
                cextra.putTo(intent);
                startActivity(intent);

                if (coinIndex == 0) {
                    switch (item.contractType) {
                        case 1:
                            MobclickAgent.onEvent(getContext(), "F_Market_BTC_Futures_Week_KLine");
                            break;
                        case 2:
                            MobclickAgent.onEvent(getContext(), "F_Market_BTC_Futures_Bi_Week_KLine");
                            break;
                        case 4:
                            MobclickAgent.onEvent(getContext(), "F_Market_BTC_Futures_Quarter_KLine");
                            break;
                    }
                } else {
                    switch (item.contractType) {
                        case 1:
                            MobclickAgent.onEvent(getContext(), "F_Market_LTC_Futures_Week_KLine");
                            break;
                        case 2:
                            MobclickAgent.onEvent(getContext(), "F_Market_LTC_Futures_Bi_Week_KLine");
                            break;
                        case 4:
                            MobclickAgent.onEvent(getContext(), "F_Market_LTC_Futures_Quarter_KLine");
                            break;
                    }
                }
            }
        }
    };

    /**
     * Opens the chart screen only for the first two spot rows, the two fixed rows that setMarket
     * always adds first. Clicks on other rows do nothing.
     */
    private AdapterView.OnItemClickListener spotItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The two accepted positions are the header count and header count + 1. Subtracting
            // the header count gives index 0 or 1 into spotItems.
            if (position == spotList.getHeaderViewsCount() || position == spotList.getHeaderViewsCount() + 1) {
                SpotQuoteItem item = spotAdapter.spotItems.get(position - spotList.getHeaderViewsCount());
                Intent intent = new Intent(getContext(), ChartActivity.class);
                ChartActivity.ChartExtra cextra = new ChartActivity.ChartExtra();
                cextra.marketCode = item.marketCode;
                // Any symbol other than btc, case ignored, is sent as 1.
                cextra.symbol = item.symbol.equalsIgnoreCase("btc") ? 0 : 1;
                cextra.putTo(intent);
                startActivity(intent);
                // Events are logged only for the four fixed-row market codes 0, 3, 30 and 33.
                switch (item.marketCode) {
                    case 0:
                        MobclickAgent.onEvent(getContext(), "F_Market_BTC_CNY_KLine");
                        break;
                    case 3:
                        MobclickAgent.onEvent(getContext(), "F_Market_LTC_CNY_KLine");
                        break;
                    case 30:
                        MobclickAgent.onEvent(getContext(), "F_Market_BTC_USD_KLine");
                        break;
                    case 33:
                        MobclickAgent.onEvent(getContext(), "F_Market_LTC_USD_KLine");
                        break;
                }
            }

        }
    };

    /**
     * Sends one futures ticker request for the current coin. Its completion or failure is what
     * rebinds the refresh timer, so it drives the polling loop for both lists.
     */
    private void loadFutureQuotes() {
        TickerFutureInfoRequest tickerFutureInfoRequest =
                new TickerFutureInfoRequest();
        // Assigned through the class, so the value is shared by every TickerFutureInfoRequest. It
        // must be set before sendRequest.
        TickerFutureInfoRequest.outSymbol =
                coinIndex == 0 ? 0 : 1;
        // Listener callbacks end the pull-refresh spinner, pass errors to ExceptionHandler, or
        // feed the converted response to the futures adapter.
        tickerFutureInfoRequest.addListener(new AbstractNetTask() {
            @Override
            public void onException(QueueItem queueItem, Exception e) {
                futureList.onRefreshComplete();
                ExceptionHandler.handle(e, QuotesViewNew.this);
                // A failure still schedules the next poll with the current interval, so polling
                // keeps going after a failed request.
                LifecycleHelper.bindStopable(QuotesViewNew.this, refreshTimer.scheduleWithDelay(refreshIntervalMs));
            }

            @Override
            public void onComplete(NetTask task, Object o) {
                futureList.onRefreshComplete();
                Object obj = ((TickerFutureInfoRequest) task).getResponseConverted();
                futureAdapter.updateFutureQuotes((TickerFutureInfoRequest.FutureTickerInfo) obj);
                toast.hideDelayed(500);

                // The interval is read again on each success, so a preference change takes effect
                // at the next poll. A stored 10 gives 10000 ms.
                refreshIntervalMs = GlobalSettings.getPrefInt(getContext(), "quotesAutoUpdateInterval", 5) * 1000L;
                LifecycleHelper.bindStopable(QuotesViewNew.this,
                        refreshTimer.scheduleWithDelay(refreshIntervalMs));
            }
        });

        sendRequest(tickerFutureInfoRequest);
    }

    /**
     * Sends one spot ticker request and hands the converted response to the spot adapter. Unlike
     * the futures loader, it never schedules the timer.
     */
    private void loadSpotQuotes() {
        final TickerInfoRequest tickerInfoRequest = new TickerInfoRequest();
        tickerInfoRequest.addListener(new AbstractNetTask() {
            @Override
            public void onException(QueueItem queueItem, Exception e) {
                // On failure the spinner is closed and the rows keep their last values. No new
                // poll is scheduled from here.
                ExceptionHandler.handle(e, QuotesViewNew.this);
                spotList.onRefreshComplete();
            }

            @Override
            public void onComplete(NetTask task, Object o) {
                spotList.onRefreshComplete();
                Object obj = ((TickerInfoRequest) task).getResponseConverted();
                spotAdapter.updateSpotQuotes((TickerInfoRequest.TickerInfo) obj);
                toast.hideDelayed(500);
            }
        });

        sendRequest(tickerInfoRequest);
    }

    /**
     * Futures list adapter. futureItems is the list handed to setItems, so changing it and calling
     * notifyDataSetChanged redraws the rows. The last response is cached in tickerInfo.
     */
    protected final class QuotesAdapterFuture extends ItemAdapter<FutureQuoteItem> {
        private ArrayList<FutureQuoteItem> futureItems = new ArrayList<FutureQuoteItem>();
        /**
         * Holds the last response so that reload can rebuild rows for the other coin without
         * waiting for the network.
         */
        protected TickerFutureInfoRequest.FutureTickerInfo tickerInfo =
                new TickerFutureInfoRequest.FutureTickerInfo();

        public QuotesAdapterFuture() {
            setItems(futureItems);
        }

        /**
         * Clearing first makes the item count 0. Any non-empty cached result then differs in size,
         * so updateFutureQuotes rebuilds the rows with the current coin's symbol.
         */
        public final void reload() {
            futureItems.clear();
            updateFutureQuotes(tickerInfo);
        }

        @Override
        public final OItemView<FutureQuoteItem> createItemView() {
            QuotesItemView itemView = new QuotesItemView(getParentContext());
            return itemView;
        }

        /**
         * Row view for one futures contract. Type 1 rows wrap a hidden standard row together with
         * a HomeChartView, and other types show the standard row only.
         */
        public class QuotesItemView extends OItemView<FutureQuoteItem> {
            TextView bigLast, bigUnit, smallLast, smallUnit, volumeText;
            TextView siteName, marketName;
            HomeChartView chartView;

            final String thisWeekLabel = getResources().getString(R.string.quotes_futures_this_week);
            final String nextWeekLabel =  getResources().getString(R.string.quotes_futures_next_week);
            final String monthLabel =  getResources().getString(R.string.quotes_futures_month);
            final String quarterLabel =  getResources().getString(R.string.quotes_futures_quarter);
            final String availableLabel =  getResources().getString(R.string.futures_available_cont);

            public QuotesItemView(Context context) {
                super(context);
            }

            @Override
            public void onCreate() {
                // mPosition picks the view type at creation. Row views are not recreated when the
                // adapter later reports a different type at that position.
                if (QuotesAdapterFuture.this.getItemViewType(mPosition) == 1) {
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    // The inflated row stays hidden but remains in the tree. Its text views are
                    // still found below and filled in onResume, and their strings become the chart
                    // header.
                    View view = inflater.inflate(R.layout.list_item_quotes_new, frameLayout, false);
                    view.setVisibility(View.GONE);
                    frameLayout.addView(view);

                    chartView = new HomeChartView(getContext());
                    chartView.setHomeChartListener(new HomeChartView.HomeChartListener() {
                        @Override
                        public void onPriceChanged(int marketCode, double cachePrice) {
                            for (FutureQuoteItem quote : futureItems) {
                                if (marketCode == ContractIds.getSequence(Long.parseLong(quote.contractId))) {
                                    // change stays 0 on the first price, so a new row shows no
                                    // arrow. With a last of 100 and a cache price of 102, change
                                    // becomes 2.
                                    if (quote.last > 0) {
                                        quote.change = cachePrice - quote.last;
                                    }
                                    quote.last = cachePrice;
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                    frameLayout.addView(chartView);

                    setContentView(frameLayout);
                    LifecycleHelper.bindStateView(QuotesViewNew.this, chartView);
                } else {
                    setContentView(R.layout.list_item_quotes_new);
                }

                // These lookups find the views either in the hidden inflated row or in the plain
                // row layout.
                marketName = (TextView) getViewById(R.id.market_name);
                siteName = (TextView) getViewById(R.id.site);
                bigLast = (TextView) getViewById(R.id.big_last);
                bigUnit = (TextView) getViewById(R.id.big_unit);
                smallLast = (TextView) getViewById(R.id.small_last);
                smallUnit = (TextView) getViewById(R.id.small_unit);
                volumeText = (TextView) getViewById(R.id.volume);
            }

            /**
             * Fills the row from mDataProvider: name, contract label, volume, converted prices
             * and, for chart rows, the chart header and contract. Colors come from change unless a
             * tab switch was just made.
             */
            @Override
            public void onResume() {
                marketName.setText(mDataProvider.name);
                marketName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                StringBuffer strBuffer = new StringBuffer();
                // Contract types 1 to 4 get a period label. Any other type gets none.
                switch (mDataProvider.contractType) {
                    case 1:
                        strBuffer.append(thisWeekLabel);
                        break;
                    case 2:
                        strBuffer.append(nextWeekLabel);
                        break;
                    case 3:
                        strBuffer.append(monthLabel);
                        break;
                    case 4:
                        strBuffer.append(quarterLabel);
                        break;
                }

                // Characters 4 to 7 of the contract id are appended after the label.
                if (!TextUtils.isEmpty(mDataProvider.contractId)) {
                    strBuffer.append(mDataProvider.contractId.substring(4, 8));
                }

                strBuffer.append("   ");
                siteName.setText(strBuffer);

                siteName.setCompoundDrawablesWithIntrinsicBounds(null, null, klineIcon, null);
                // The raw volume is scaled by unitAmount and divided by last. A volume of 1000
                // with a unitAmount of 100 and a last of 400 shows 250.
                volumeText.setText((coinIndex == 0 ? btcSymbol : ltcSymbol) + NumberFormats.formatGroupedIntOrDash(mDataProvider.volume * mDataProvider.unitAmount / mDataProvider.last));
                double last;
                // Only preference value 0 shows CNY, using last times the USD-CNY rate. The
                // default 2 and every other value show USD.
                if (GlobalSettings.getPrefInt(getContext(), "quotesAutoUpdateCurrency", 2) == 0) {
                    //以RMB计价
                    bigUnit.setText(R.string.cny);
                    last = mDataProvider.last * ExchangeRateSettings.getUsdCnyRate(getContext());
                } else {
                    //以USD计价
                    bigUnit.setText(R.string.usd);
                    last = mDataProvider.last;
                }
                // ltc prices use three decimals, and btc prices use grouped two decimals.
                if (coinIndex == 1) {
                    bigLast.setText(NumberFormats.formatThreeDecimalsOrDash(last));
                } else {
                    bigLast.setText(NumberFormats.formatGroupedTwoOrDash(last));
                }

                smallUnit.setText(R.string.cny);
                // The small line always shows the CNY value, whatever the big line shows.
                smallLast.setText(NumberFormats.formatGroupedTwoOrDash(mDataProvider.last * ExchangeRateSettings.getUsdCnyRate(getContext())));

                // Only type-1 rows have a chart. It is created and started on first bind, and on
                // later binds only its header and contract are updated.
                if (chartView != null) {
                    if (!chartView.isStarted()) {
                        LifecycleHelper.dispatchCreate(chartView);
                        chartView.start();
                    }

                    // The header takes the strings just written into the hidden text views, plus
                    // the numeric change.
                    HomeChartView.HomeChartHeader header = new HomeChartView.HomeChartHeader();
                    header.name = marketName.getText().toString();
                    header.code = siteName.getText().toString();
                    header.type = volumeText.getText().toString();
                    header.unit = bigLast.getText().toString();
                    header.currency = bigUnit.getText().toString();
                    header.exchange = smallLast.getText().toString();
                    header.pair = smallUnit.getText().toString();
                    header.price = mDataProvider.change;

                    chartView.setHeader(header);
                    chartView.setMarketCode(ContractIds.getSequence(Long.valueOf(mDataProvider.contractId)));
                    chartView.setContractId(Long.valueOf(mDataProvider.contractId));
                    chartView.setContractType(mDataProvider.contractType);
                }
                // Each bind made while justSwitched is true posts another delayed clear.
                if (justSwitched) {
                    bigLast.setTextColor(flatColor);
                    smallLast.setTextColor(flatColor);
                    bigLast.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            justSwitched = false;
                        }
                    }, refreshIntervalMs);
                } else {
                    // A positive change gives up color and arrow, a negative one gives down color
                    // and arrow, and zero gives gray with no arrow.
                    if (mDataProvider.change > 0) {
                        bigLast.setTextColor(upColor);
                        smallLast.setTextColor(upColor);
                        bigLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up, 0, 0, 0);
                    } else if (mDataProvider.change < 0) {
                        bigLast.setTextColor(downColor);
                        smallLast.setTextColor(downColor);
                        bigLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
                    } else {
                        bigLast.setTextColor(flatColor);
                        smallLast.setTextColor(flatColor);
                        bigLast.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        }

        /**
         * The view type comes from the item's contract type, so reordering rows can change a
         * position's type.
         */
        @Override
        public final int getItemViewType(int position) {
            return resolveViewType(futureItems.get(position).contractType);
        }

        /**
         * Contract type 1 is the only type drawn as a chart row.
         */
        private int resolveViewType(int type) {
            switch (type) {
                case 1:
                    return 1;
                default:
                    return 0;
            }
        }

        /**
         * Two types: 0 for plain rows and 1 for chart rows.
         */
        @Override
        public final int getViewTypeCount() {
            return 2;
        }


        /**
         * Stores the response, rebuilds the rows when the response has a different non-empty
         * count, then copies each contract's values by contract type and redraws.
         */
        public final void updateFutureQuotes(TickerFutureInfoRequest.FutureTickerInfo futureTickerInfo) {
            tickerInfo = futureTickerInfo;

            String symbol = coinIndex == 0 ? "BTC" : "LTC";
            // A null or empty response, or one with the same count, keeps the existing rows. A
            // later response with 3 results while 2 rows exist clears and rebuilds 3 rows, each
            // starting with last 0.
            if (futureTickerInfo != null && futureTickerInfo.result != null
                    && futureTickerInfo.result.size() > 0 &&
                    futureItems.size() != futureTickerInfo.result.size()) {
                futureItems.clear();
                int size = futureTickerInfo.result.size();
                for (int i = 0; i < size; i++) {
                    TickerFutureInfoRequest.FutureResultItem item = futureTickerInfo.result.valueAt(i);
                    futureItems.add(new FutureQuoteItem(item.contractType, "OKCoin", symbol));
                }
            }

            // result is looked up by contract type. Rows whose type is missing from this response
            // keep their old values.
            for (FutureQuoteItem item : futureItems) {
                TickerFutureInfoRequest.FutureResultItem result = futureTickerInfo.result.get(item.contractType);
                if (result != null) {
                    item.buy = result.buy;
                    item.high = result.high;
                    item.low = result.low;
                    item.sell = result.sell;
                    item.volume = result.volume;
                    item.contractId = result.contractId;
                    item.unitAmount = result.unitAmount;

                    // Plain rows get last and change from the response. Chart rows get them only
                    // through the chart listener. A change from 100 to 98 gives -2.
                    int viewType = resolveViewType(item.contractType);
                    if (viewType == 0) {
                        if (item.last > 0) {
                            item.change = result.last - item.last;
                        }
                        item.last = result.last;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Spot list adapter. setMarket builds the rows for one coin, and updateSpotQuotes fills them
     * from a response keyed by market code.
     */
    protected final class QuotesAdapter extends ItemAdapter<SpotQuoteItem> {
        private ArrayList<SpotQuoteItem> spotItems = new ArrayList<SpotQuoteItem>();
        /**
         * Filled by setMarket with an int for each market code added.
         */
        private SparseIntArray indexByCode = new SparseIntArray();
        protected TickerInfoRequest.TickerInfo tickerInfo = new TickerInfoRequest.TickerInfo();

        public QuotesAdapter() {
            setItems(spotItems);
        }

        /**
         * Replaces all rows. The two fixed rows come first, and the optional rows follow in the
         * order of showSettings, then the cached response is applied.
         */
        public final void setMarket(int mtkId) {
            spotItems.clear();
            indexByCode.clear();
            // 0 builds the btc rows with market codes 0 and 30. Any other value builds the ltc
            // rows with codes 3 and 33.
            if (mtkId == 0) {
                // 币行情
                spotItems.add(new SpotQuoteItem(0,
                        getResources().getString(R.string.quotes_name_okcoin_cn), "cny", "btc"));
                indexByCode.put(0, 0);
                spotItems.add(new SpotQuoteItem(30,
                        getResources().getString(R.string.quotes_name_okcoin_com), "usd", "btc"));
                indexByCode.put(30, 1);

                // Settings of type 1 or 2 are skipped, and only checked settings whose name
                // matches a case add a row. A name with no case adds nothing.
                for (QuotesShowingSettings.ShowSetting setting : showSettings.settings) {
                    if (setting.isChecked
                            && setting.type != 1
                            && setting.type != 2) {
                        switch (setting.name) {
                            case "BTCChina":
                                spotItems.add(new SpotQuoteItem(2,
                                        getResources().getString(R.string.quotes_name_btcchina), "cny", "btc"));
                                indexByCode.put(2, 7);
                                break;
                            case "HuoBi":
                                spotItems.add(new SpotQuoteItem(8,
                                        getResources().getString(R.string.quotes_name_huobi), "cny", "btc"));
                                indexByCode.put(8, 6);
                                break;
                            case "BTC-e":
                                spotItems.add(new SpotQuoteItem(7,
                                        getResources().getString(R.string.quotes_name_btce), "usd", "btc"));
                                indexByCode.put(7, 8);
                                break;
                            case "Bitstamp":
                                spotItems.add(new SpotQuoteItem(4,
                                        getResources().getString(R.string.quotes_name_bitstamp), "usd", "btc"));
                                indexByCode.put(4, 3);
                                break;
                            case "itBit":
                                spotItems.add(new SpotQuoteItem(25,
                                        getResources().getString(R.string.quotes_name_itbit), "usd", "btc"));
                                indexByCode.put(25, 5);
                                break;
                            case "Coinbase":
                                spotItems.add(new SpotQuoteItem(27,
                                        getResources().getString(R.string.quotes_name_coinbase), "usd", "btc"));
                                indexByCode.put(27, 4);
                                break;
                            case "BitFinex":
                                spotItems.add(new SpotQuoteItem(19,
                                        getResources().getString(R.string.quotes_name_bitfinex), "usd", "btc"));
                                indexByCode.put(19, 2);
                                break;
                        }
                    }
                }
            } else {
                // 莱特币行情开始
                spotItems.add(new SpotQuoteItem(3,
                        getResources().getString(R.string.quotes_name_okcoin_cn), "cny", "ltc"));
                indexByCode.put(3, 0);
                spotItems.add(new SpotQuoteItem(33,
                        getResources().getString(R.string.quotes_name_okcoin_com), "usd", "ltc"));
                indexByCode.put(33, 1);

                for (QuotesShowingSettings.ShowSetting setting : showSettings.settings) {
                    if (setting.isChecked
                            && setting.type != 1
                            && setting.type != 2) {
                        switch (setting.name) {
                            case "BTCChina":
                                spotItems.add(new SpotQuoteItem(10,
                                        getResources().getString(R.string.quotes_name_btcchina), "cny", "ltc"));
                                indexByCode.put(10, 4);
                                break;
                            case "HuoBi":
                                spotItems.add(new SpotQuoteItem(9,
                                        getResources().getString(R.string.quotes_name_huobi), "cny", "ltc"));
                                indexByCode.put(9, 3);
                                break;
                            case "BTC-e":
                                spotItems.add(new SpotQuoteItem(5,
                                        getResources().getString(R.string.quotes_name_btce), "usd", "ltc"));
                                indexByCode.put(5, 5);
                                break;
                            case "BitFinex":
                                spotItems.add(new SpotQuoteItem(20,
                                        getResources().getString(R.string.quotes_name_bitfinex), "usd", "ltc"));
                                indexByCode.put(20, 2);
                                break;
                        }
                    }
                }
            }

            // Applying the cached response fills new rows at once. Without it they would show
            // empty until the next poll.
            updateSpotQuotes(tickerInfo);
        }

        @Override
        public final OItemView<SpotQuoteItem> createItemView() {
            QuotesItemView itemView = new QuotesItemView(getParentContext());
            return itemView;
        }

        /**
         * Row view for one spot market. The first row of each coin (codes 0 and 3) wraps a hidden
         * standard row with a HomeChartView, and other rows show the standard row only.
         */
        public class QuotesItemView extends OItemView<SpotQuoteItem> {
            TextView bigLast, bigUnit, smallLast, smallUnit, volumeText;
            TextView siteName, marketName;
            HomeChartView chartView;

            public QuotesItemView(Context context) {
                super(context);
            }

            @Override
            public void onCreate() {
                // The view type is fixed when the row view is created, from the item at mPosition
                // at that time.
                if (QuotesAdapter.this.getItemViewType(mPosition) == 1) {
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view = inflater.inflate(R.layout.list_item_quotes_new, frameLayout, false);
                    view.setVisibility(View.GONE);
                    frameLayout.addView(view);

                    chartView = new HomeChartView(getContext());
                    chartView.setHomeChartListener(new HomeChartView.HomeChartListener() {
                        @Override
                        public void onPriceChanged(int marketCode, double cachePrice) {
                            // Matches by market code, updates last and change for that item, then
                            // redraws. This is the only source of last for codes 0 and 3.
                            for (SpotQuoteItem quote : spotItems) {
                                if (marketCode == quote.marketCode) {
                                    if (quote.last > 0) {
                                        quote.change = cachePrice - quote.last;
                                    }
                                    quote.last = cachePrice;
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                    frameLayout.addView(chartView);

                    setContentView(frameLayout);
                    LifecycleHelper.bindStateView(QuotesViewNew.this, chartView);
                } else {
                    setContentView(R.layout.list_item_quotes_new);
                }

                marketName = (TextView) getViewById(R.id.market_name);
                siteName = (TextView) getViewById(R.id.site);
                bigLast = (TextView) getViewById(R.id.big_last);
                bigUnit = (TextView) getViewById(R.id.big_unit);
                smallLast = (TextView) getViewById(R.id.small_last);
                smallUnit = (TextView) getViewById(R.id.small_unit);
                volumeText = (TextView) getViewById(R.id.volume);
            }

            @Override
            public void onResume() {
                marketName.setText(mDataProvider.name);
                marketName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Only the two fixed rows get a site label and the k-line icon, the same two rows
                // that open the chart screen on click.
                if (mPosition == 0) {
                    siteName.setText(R.string.quotes_name_cn);
                    siteName.append("   ");
                    siteName.setCompoundDrawablesWithIntrinsicBounds(null, null, klineIcon, null);
                } else if (mPosition == 1) {
                    siteName.setText(R.string.quotes_name_com);
                    siteName.append("   ");
                    siteName.setCompoundDrawablesWithIntrinsicBounds(null, null, klineIcon, null);
                } else {
                    siteName.setText("");
                    siteName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // The spot volume is shown as is, with grouped two decimals after the coin symbol.
                volumeText.setText((coinIndex == 0 ? btcSymbol : ltcSymbol) +
                        NumberFormats.formatGroupedTwoOrDash(mDataProvider.volume));

                // Rows with the usd currency show USD or CNY in the big line. The small line
                // always shows CNY, at last times the rate.
                if ("usd".equalsIgnoreCase(mDataProvider.currency)) {
                    // The CNY preference converts every usd row except position 1. With a last of
                    // 600 and a rate of 6.2, the big line shows 3,720.00 CNY.
                    if (GlobalSettings.getPrefInt(getContext(), "quotesAutoUpdateCurrency", 2) == 0
                            && mPosition != 1) {
                        bigUnit.setText(R.string.cny);
                        bigLast.setText(NumberFormats.formatGroupedTwoOrDash(
                                mDataProvider.last * ExchangeRateSettings.getUsdCnyRate(getContext())));
                    } else {
                        bigUnit.setText(R.string.usd);
                        bigLast.setText(NumberFormats.formatGroupedTwoOrDash(mDataProvider.last));
                    }
                    smallUnit.setText(R.string.cny);
                    smallLast.setText(NumberFormats
                            .formatGroupedTwoOrDash(mDataProvider.last * ExchangeRateSettings.getUsdCnyRate(getContext())));
                } else {
                    // The USD preference converts every cny row except position 0, dividing by the
                    // rate. The default 2 converts neither kind, so each row shows its own
                    // currency.
                    if (GlobalSettings.getPrefInt(getContext(), "quotesAutoUpdateCurrency", 2) == 1
                            && mPosition != 0) {
                        bigUnit.setText(R.string.usd);
                        bigLast.setText(NumberFormats.formatGroupedTwoOrDash(
                                mDataProvider.last / ExchangeRateSettings.getUsdCnyRate(getContext())));
                    } else {
                        bigUnit.setText(R.string.cny);
                        bigLast.setText(NumberFormats.formatGroupedTwoOrDash(mDataProvider.last));
                    }
                    smallUnit.setText(R.string.usd);
                    // The small line of cny rows always shows the USD value.
                    smallLast.setText(NumberFormats.formatGroupedTwoOrDash(
                            mDataProvider.last / ExchangeRateSettings.getUsdCnyRate(getContext())));
                }

                // The color and arrow follow the sign of change, and zero, as on a first fill,
                // gives gray with no arrow.
                if (mDataProvider.change > 0) {
                    bigLast.setTextColor(upColor);
                    smallLast.setTextColor(upColor);
                    bigLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up, 0, 0, 0);
                } else if (mDataProvider.change < 0) {
                    bigLast.setTextColor(downColor);
                    smallLast.setTextColor(downColor);
                    bigLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
                } else {
                    bigLast.setTextColor(flatColor);
                    smallLast.setTextColor(flatColor);
                    bigLast.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // Only chart rows reach here. The chart starts on first bind, and later binds just
                // update its header and market code.
                if (chartView != null) {
                    if (!chartView.isStarted()) {
                        LifecycleHelper.dispatchCreate(chartView);
                        chartView.start();
                    }

                    HomeChartView.HomeChartHeader header = new HomeChartView.HomeChartHeader();
                    header.name = marketName.getText().toString();
                    header.code = siteName.getText().toString();
                    header.type = volumeText.getText().toString();
                    header.unit = bigLast.getText().toString();
                    header.currency = bigUnit.getText().toString();
                    header.exchange = smallLast.getText().toString();
                    header.pair = smallUnit.getText().toString();
                    header.price = mDataProvider.change;

                    chartView.setHeader(header);
                    chartView.setMarketCode(mDataProvider.marketCode);
                }
            }
        }

        /**
         * The view type follows the item's market code.
         */
        @Override
        public final int getItemViewType(int position) {
            return resolveViewType(spotItems.get(position).marketCode);
        }

        /**
         * Codes 0 and 3, the first fixed row of each coin, are drawn as chart rows.
         */
        private int resolveViewType(int marketCode) {
            switch (marketCode) {
                case 0:
                case 3:
                    return 1;
                default:
                    return 0;
            }
        }

        @Override
        public final int getViewTypeCount() {
            return 2;
        }


        /**
         * Copies buy, high, low, sell and volume for each row from the entry found by market code.
         * Rows without an entry are left unchanged.
         */
        public final void updateSpotQuotes(TickerInfoRequest.TickerInfo tickerInfo) {
            this.tickerInfo = tickerInfo;
            for (SpotQuoteItem item : spotItems) {
                TickerInfoRequest.ResultItem result = tickerInfo.result.get(item.marketCode);
                if (result != null) {
                    item.buy = result.buy;
                    item.high = result.high;
                    item.low = result.low;
                    item.sell = result.sell;
                    item.volume = result.volume;

                    // Only plain rows take last from the response. Chart rows are updated by their
                    // chart listener. A first response sets last with change 0, and a later one
                    // from 50 to 55 sets change to 5.
                    int viewType = resolveViewType(item.marketCode);
                    if (viewType == 0) {
                        if (item.last > 0) {
                            item.change = result.last - item.last;
                        }
                        item.last = result.last;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Resets the chart of the spot chart row if that row is the first child after the headers.
     */
    static void refreshSpotChart(ListView listView) {
        // getChildAt counts only the views on screen, so this finds the first data row only while
        // the header rows are also on screen.
        View quotesItemViewPlain = listView.getChildAt(listView.getHeaderViewsCount());
        if (quotesItemViewPlain != null && quotesItemViewPlain instanceof QuotesViewNew.QuotesAdapter.QuotesItemView) {
            HomeChartView chartView = ((QuotesAdapter.QuotesItemView) quotesItemViewPlain).chartView;
            if (chartView != null) {
                chartView.reset();
            }
        }
    }

    /**
     * Same as refreshSpotChart, but for the futures chart row.
     */
    static void refreshFutureChart(ListView listView) {

        View quotesItemViewPlain = listView.getChildAt(listView.getHeaderViewsCount());
        if (quotesItemViewPlain != null && quotesItemViewPlain instanceof QuotesViewNew.QuotesAdapterFuture.QuotesItemView) {
            HomeChartView chartView = ((QuotesAdapterFuture.QuotesItemView) quotesItemViewPlain).chartView;
            if (chartView != null) {
                chartView.reset();
            }
        }

    }

    /**
     * One spot row. marketCode keys the response lookup and the view type, currency is usd or cny,
     * and symbol is btc or ltc.
     */
    public static final class SpotQuoteItem {
        public SpotQuoteItem(int mc, String siteName, String symbo, String pai) {
            this.marketCode = mc;
            this.name = siteName;
            this.currency = symbo;
            this.symbol = pai;
        }

        public double buy;
        public double high;
        public double last;
        public double low;
        public double sell;
        public double volume;
        /**
         * The difference between the latest last and the one before it. It stays 0 until last has
         * been set once.
         */
        public double change;//change
        public int marketCode;
        public String name;
        public String currency;
        public String symbol;
    }

    /**
     * One futures row, keyed by contractType. contractId and unitAmount stay unset until a
     * response with that type arrives.
     */
    public static final class FutureQuoteItem {
        public double buy;
        public String contractId;
        public int contractType;
        public double high;
        public double last;
        public double low;
        public double sell;
        /**
         * Multiplies the raw volume before dividing by last for the volume column.
         */
        public double unitAmount;
        public double volume;
        public double change;
        public String name;
        public String symbol;

        public FutureQuoteItem(int cCode, String siteName, String pai) {
            this.contractType = cCode;
            this.name = siteName;
            this.symbol = pai;
        }
    }

}
