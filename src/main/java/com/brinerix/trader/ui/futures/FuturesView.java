/*
 * Runs the futures screen: a tab bar switches the page in a MultiStateViewFrame, a side drawer
 * holds a FuturesMenu, and a header shows the contract selected in FuturesTickerHolder. Each
 * onResume rebuilds the drawer menu for the current login state and calls loadTickers. That method
 * fetches all tickers over HTTP, stores them in the holder, reschedules itself through
 * refreshTimer, and, when sockets are allowed, subscribes a ticker stream and a contract-list
 * stream. Picking a contract, or a change in the pushed contract list, drops every subscription
 * and reloads, so new streams are built from the current selection. onPause closes popups and
 * drops all subscriptions.
 */
package com.brinerix.trader.ui.futures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.LifecycleHelper;
import com.o.android.codec.DelayedRunnable;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OFragment;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.chart.ui.ChartActivity;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.socket.SocketBTCContractsRequest;
import com.brinerix.trader.socket.SocketFutureTickerRequest;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.ui.futures.widget.ContractsMenu;
import com.brinerix.trader.ui.futures.widget.FuturesMenu;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.ContractIds;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.RequestCodes;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabLLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FuturesView extends OFragment {
    /**
     * Replaced by a new stream object on each successful load when sockets are allowed.
     */
    SocketFutureTickerRequest tickerSocket;
    TabLLayout tabBar;
    MultiStateViewFrame viewFrame;
    TextView contractText;
    ContractsMenu contractsMenu;
    DrawerLayout drawerLayout;
    private ImageView moreButton;
    private TextView chartButton;
	/**
	 * Kept so onPause can dismiss a login prompt still on screen.
	 */
	private DialogBuilder loginDialog;
    private FuturesMenu futuresMenu;

    FuturesTradeView tradeView;
    private Intent chartIntent;
    /**
     * Reruns loadTickers 3000 ms after schedule(); loadTickers reschedules it on success and on
     * error, which keeps HTTP polling going, while the ticker stream's onPollEnd stops it.
     */
    DelayedRunnable refreshTimer = new DelayedRunnable(new Runnable() {
        @Override
        public void run() {
            loadTickers();
        }
    }, 3000L);

    public FuturesView(Context context) {
        super(context);
    }

    public FuturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.view_futures_v2);
        tabBar = (TabLLayout) findView(R.id.tab_bar);
        openOrdersLayout = (RelativeLayout) findView(R.id.rl_open_orders);
        openPositionsLayout = (RelativeLayout) findView(R.id.rl_open_positions);
        // The tab is set before the listener is attached, so this call does not touch viewFrame,
        // which is only assigned a few lines below.
        tabBar.setSelectedIndex(0);
        tabBar.setmOnSelectedIndexChangedListener(new TabLLayout.OnTabSelectedListener() {
			
			@Override
			public void onIndexChanged(int selectedIndex) {
				FuturesView.this.viewFrame.setSelectedIndex(selectedIndex);
			}
		});
        viewFrame = (MultiStateViewFrame) findView(R.id.view_frame);
        viewFrame.setSelectedIndex(0);
        contractText = (TextView) findView(R.id.txt_select);
        contractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                // With no tickers loaded, the tap only closes the drawer and no menu opens.
                if(FuturesTickerHolder.getInstance().tickers.size()==0)return;
                // Kept in a field so onPause and a changed ticker list can dismiss it.
                contractsMenu = new ContractsMenu(v);
                contractsMenu.selectedContractId = FuturesTickerHolder.getInstance().getSelectedContractId();
                contractsMenu.selectListener = new ContractsMenu.OnContractSelectedListener() {
                    @Override
                    public void onContractSelected(ContractsMenu.ContractItem item) {
                        contractText.setText(FuturesTickerHolder.describeTicker(item.ticker));
                        FuturesTickerHolder.getInstance().selectContract(item.ticker.contractId);
                        // Old subscriptions are dropped before loadTickers subscribes again with
                        // the new contract's digit and ticker.
                        SocketManager.getInstance().unsubscribeAll();
                        loadTickers();
                        refreshSelectedView();
                        // Cleared after a selection so later dismiss calls skip this menu.
                        contractsMenu = null;
                    }
                };
                contractsMenu.show();
            }
        });
        drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        moreButton = (ImageView) findView(R.id.more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        chartButton = (TextView) findView(R.id.chart);
        chartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FutureTickerRequest.Ticker selectedTicker = FuturesTickerHolder.getInstance().getSelectedTicker();
                if (selectedTicker != null) {
                    chartIntent = new Intent(getContext(), ChartActivity.class);
                    ChartActivity.ChartExtra extra = new ChartActivity.ChartExtra();
                    // symbol carries the holder's cached contract-id digit rather than a text
                    // symbol; marketCode is derived by ContractIds from the same contract id.
                    extra.symbol = FuturesTickerHolder.getInstance().getCachedIndex();
                    extra.marketCode = ContractIds.getSequence(selectedTicker.contractId);
                    extra.contractId = selectedTicker.contractId;
                    extra.contractType = selectedTicker.contractType;
                    extra.putTo(chartIntent);
                    getContext().startActivity(chartIntent);
                    chartIntent = null;
                }
            }
        });
        // Configure trade view.
        tradeView = (FuturesTradeView) findView(R.id.futures_trade_view);
        futuresMenu = (FuturesMenu) findView(R.id.futures_menu);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Signed-out users, or those not on the alt site, reach the account tabs only through a
        // login prompt, so both the tab bar and the frame are forced back to the first page.
        if (!LoginManager.isLoggedIn(getContext()) || !SiteSettings.isAltSite(getContext())) {
            tabBar.setSelectedIndex(0);
            viewFrame.setSelectedIndex(0);
        }
    }

	@Override
    public void onResume() {
        super.onResume();
        // Signed-out or non-alt-site users get four entries (overview, settings, K-line,
        // calculator). Everyone else gets seven account and order entries followed by those same
        // four, eleven in all. Entries that set sectionRes carry a section label.
        if (!LoginManager.isLoggedIn(getContext()) || !SiteSettings.isAltSite(getContext())) {
            List<FuturesMenu.MenuEntry> entries = new ArrayList<>();
            FuturesMenu.MenuEntry overview = new FuturesMenu.MenuEntry();
            overview.sectionRes = R.string.futures_menu_contracts;
            overview.titleRes = R.string.futures_menu_overview;
            entries.add(overview);
            FuturesMenu.MenuEntry settings = new FuturesMenu.MenuEntry();
            settings.titleRes = R.string.futures_menu_settings;
            entries.add(settings);
            FuturesMenu.MenuEntry kline = new FuturesMenu.MenuEntry();
            kline.sectionRes = R.string.futures_menu_tools;
            kline.titleRes = R.string.futures_menu_kline;
            entries.add(kline);
            FuturesMenu.MenuEntry calculator = new FuturesMenu.MenuEntry();
            calculator.titleRes = R.string.futures_menu_calculator;
            entries.add(calculator);
            // A new adapter is built on every resume, so the menu follows login changes made while
            // the screen was paused.
            futuresMenu.adapter = futuresMenu.new MenuAdapter();
            futuresMenu.adapter.setItems(entries);
            futuresMenu.setAdapter(futuresMenu.adapter);
        } else {
            List<FuturesMenu.MenuEntry> entries = new ArrayList<>();
            FuturesMenu.MenuEntry equity = new FuturesMenu.MenuEntry();
            equity.sectionRes = R.string.futures_menu_account;
            equity.titleRes = R.string.account_equity;
            entries.add(equity);
            FuturesMenu.MenuEntry transfer = new FuturesMenu.MenuEntry();
            transfer.titleRes = R.string.futures_menu_transfer;
            entries.add(transfer);
            FuturesMenu.MenuEntry openOrders = new FuturesMenu.MenuEntry();
            openOrders.sectionRes = R.string.futures_menu_contracts;
            openOrders.titleRes = R.string.futures_menu_open_orders;
            entries.add(openOrders);
            FuturesMenu.MenuEntry openPositions = new FuturesMenu.MenuEntry();
            openPositions.titleRes = R.string.futures_menu_open_positions;
            entries.add(openPositions);
            FuturesMenu.MenuEntry orderHistory = new FuturesMenu.MenuEntry();
            orderHistory.titleRes = R.string.futures_menu_order_history;
            entries.add(orderHistory);
            FuturesMenu.MenuEntry transactions = new FuturesMenu.MenuEntry();
            transactions.titleRes = R.string.futures_transactions;
            entries.add(transactions);
            FuturesMenu.MenuEntry liquidation = new FuturesMenu.MenuEntry();
            liquidation.titleRes = R.string.futures_menu_Liquidation;
            entries.add(liquidation);
            FuturesMenu.MenuEntry overview = new FuturesMenu.MenuEntry();
            overview.titleRes = R.string.futures_menu_overview;
            entries.add(overview);
            FuturesMenu.MenuEntry settings = new FuturesMenu.MenuEntry();
            settings.titleRes = R.string.futures_menu_settings;
            entries.add(settings);
            FuturesMenu.MenuEntry kline = new FuturesMenu.MenuEntry();
            kline.sectionRes = R.string.futures_menu_tools;
            kline.titleRes = R.string.futures_menu_kline;
            entries.add(kline);
            FuturesMenu.MenuEntry calculator = new FuturesMenu.MenuEntry();
            calculator.titleRes = R.string.futures_menu_calculator;
            entries.add(calculator);
            futuresMenu.adapter = futuresMenu.new MenuAdapter();
            futuresMenu.adapter.setItems(entries);
            futuresMenu.setAdapter(futuresMenu.adapter);
        }

        openOrdersLayout.setOnClickListener(orderClickListener);
        openPositionsLayout.setOnClickListener(positionsClickListener);
        // Shows the stored selection at once, before loadTickers returns fresh data.
        FutureTickerRequest.Ticker selectedTicker = FuturesTickerHolder.getInstance().getSelectedTicker();
        contractText.setText(FuturesTickerHolder.describeTicker(selectedTicker));
        loadTickers();
        MobclickAgent.onPageStart("FuturesView");
    }
	
	@Override
    public void onPause() {
        super.onPause();
        if (contractsMenu != null) {
            contractsMenu.dismiss();
        }

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }

		if (loginDialog != null) {
			loginDialog.dismiss();
		}
        // Dropping all subscriptions here means onResume's loadTickers starts the streams afresh.
        SocketManager.getInstance().unsubscribeAll();
        MobclickAgent.onPageEnd("FuturesView");
    }

    @Override
    public boolean onBackPressed() {
        // An open drawer consumes back presses and touches by closing, instead of passing them on.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        } else {
            return super.onTouchEvent(e);
        }
    }

    void subscribeContracts() {
        final SocketBTCContractsRequest contractsRequest = new SocketBTCContractsRequest();
        // Cleared so the first non-empty list from this new subscription becomes the baseline for
        // comparison.
        contracts = null;
        contractsRequest.setSymbol(FuturesTickerHolder.getInstance().getCachedIndex());
        tradeView.updatePriceDisplay();
        contractsRequest.setListener(new SocketBTCContractsRequest.ContractListener() {

            @Override
            public void onContractsReceived(final ArrayList<SocketBTCContractsRequest.Contract> result) {
                // Empty pushes are ignored, so they neither set nor reset the baseline.
                if (result.size() == 0) {
                    return;
                }
                if (contracts == null) {
                    contracts = result;
                } else if (!contracts.equals(result)) {
                    contracts = null;
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SocketManager.getInstance().unsubscribeAll();
                            loadTickers();
                        }
                    });
                }
            }
        });
        SocketManager.getInstance().subscribe(contractsRequest, 2);
    }

    void refreshSelectedView() {
        View view = viewFrame.getSelectedView();
        // Only a visible page that implements Refreshable is refreshed; other pages are left as
        // they are.
        if (view.isShown() && view instanceof Refreshable) {
            ((Refreshable) view).refresh();
        }
    }

    private ArrayList<SocketBTCContractsRequest.Contract> contracts;
    private RelativeLayout openOrdersLayout;
    private RelativeLayout openPositionsLayout;
	View.OnClickListener orderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            // The analytics event is recorded before the login check, so taps count whether or not
            // the user is signed in.
            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Order", "USD_Future_Order");
			// Signed-out users, or those not on the alt site, get a login prompt; others switch to
			// tab 1.
			if (!LoginManager.isLoggedIn(getContext()) || !SiteSettings.isAltSite(getContext())) {
				loginDialog = new DialogBuilder(getContext());
				loginDialog.setPositiveText(R.string.login);
				loginDialog.setNegativeText(R.string.cancel);
				loginDialog.setMessage(R.string.trading_login_dlg_msg);
				loginDialog.setListener(new DialogBuilder.DialogListener() {
					@Override
					public boolean onPositive(DialogBuilder dialog) {
						// The login result is routed back by a request code that
						// RequestCodes.forListener gives this dialog listener.
						LoginActivity.start(getContext(), LoginActivity.class, RequestCodes.forListener(this));
						return false;
					}

					@Override
					public boolean onNegative() {
						return false;
					}
				});
				loginDialog.show();
			} else {
				tabBar.setSelectedIndex(1);
			}
		}
	};

	View.OnClickListener positionsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Order_Position", "USD_Future_Order_Position");
			// Same flow as orderClickListener, except that a signed-in user on the alt site lands
			// on tab 2.
			if (!LoginManager.isLoggedIn(getContext()) || !SiteSettings.isAltSite(getContext())) {
				loginDialog = new DialogBuilder(getContext());
				loginDialog.setPositiveText(R.string.login);
				loginDialog.setNegativeText(R.string.cancel);
				loginDialog.setMessage(R.string.trading_login_dlg_msg);
				loginDialog.setListener(new DialogBuilder.DialogListener() {
					@Override
					public boolean onPositive(DialogBuilder dialog) {
						LoginActivity.start(getContext(), LoginActivity.class, RequestCodes.forListener(this));
						return false;
					}
					@Override
					public boolean onNegative() {
						return false;
					}
				});
				loginDialog.show();
			} else {
				tabBar.setSelectedIndex(2);
			}
		}
	};

    void loadTickers(){
        FutureTickerRequest.FutureTickerReq req = new FutureTickerRequest.FutureTickerReq();
        req.symbol = -1;
        FutureTickerRequest request = new FutureTickerRequest();
        request.setRequest(req);
        request.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                final FutureTickerRequest.FutureTickerRes res = (FutureTickerRequest.FutureTickerRes) result;
                // Uses List.equals, so the outcome depends on Ticker's equals; the holder's list
                // is replaced in either case.
                boolean tickersChanged = !FuturesTickerHolder.getInstance().tickers.equals(res.ticker);
                FuturesTickerHolder.getInstance().tickers = res.ticker;

                if (tickersChanged) {
                    if (res.ticker.size() > 0) {
                        // For a changed list, the ticker at the stored index is read, with the
                        // index reset to 0 if out of range. It is selected again by contract id,
                        // then shown in the header and in the refreshed page.
                        FutureTickerRequest.Ticker ticker = FuturesTickerHolder.getInstance().getSelectedTicker();
                        FuturesTickerHolder.getInstance().selectContract(ticker.contractId);
                        contractText.setText(FuturesTickerHolder.describeTicker(ticker));
                        refreshSelectedView();
                    }
                    // A menu opened on the old list is dismissed, since its items came from that
                    // list.
                    if (contractsMenu != null) {
                        contractsMenu.dismiss();
                    }
                }

                // start poll again
                LifecycleHelper.bindStopable(FuturesView.this, refreshTimer.schedule());

                // subscribe socket
                if (SocketManager.getInstance().isConnectionAllowed(getContext())) {
                    if (tickerSocket != null) {
                        tickerSocket = null;
                    }
                    // Built from the holder's cached digit and selected ticker, so the stream
                    // targets the contract chosen at this moment.
                    tickerSocket = new SocketFutureTickerRequest();
                    tickerSocket.setSymbol(FuturesTickerHolder.getInstance().getCachedIndex());
                    tickerSocket.setSelectTicker(FuturesTickerHolder.getInstance().getSelectedTicker());
                    tickerSocket.setListener(new SocketFutureTickerRequest.TickerListener() {
                        @Override
                        public void onPollBegin() {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LifecycleHelper.bindStopable(FuturesView.this, refreshTimer.schedule());
                                }
                            });
                        }

                        @Override
                        public void onPollEnd() {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshTimer.stop();
                                }
                            });
                        }

                        @Override
                        public void onTicker(final FutureTickerRequest.Ticker ticker) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A pushed ticker is applied only when it equals the current
                                    // selection under Ticker.equals; otherwise the callback
                                    // returns without changes.
                                    boolean tickerChanged = !FuturesTickerHolder.getInstance().getSelectedTicker().equals(ticker);
                                    if (tickerChanged) return;
                                    // Replace the selected ticker with the pushed one.
                                    FuturesTickerHolder holder = FuturesTickerHolder.getInstance();
                                    if (ticker != null) {
                                        // The pushed object replaces the list entry at the
                                        // selected index, guarded against a list that has shrunk,
                                        // and the trade view then redraws its prices.
                                        int index = holder.resolveSelectedIndex();
                                        if (index < holder.tickers.size()) {
                                            holder.tickers.set(index, ticker);
                                        }
                                    }
                                    tradeView.updatePriceDisplay();
                                }
                            });
                        }
                    });

                    SocketManager.getInstance().subscribe(tickerSocket, 2);
                    // The contract-list stream follows the ticker stream and is set up only when
                    // sockets are allowed.
                    subscribeContracts();
                }
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                ExceptionHandler.handle(e, FuturesView.this);
                // A failed fetch is passed to ExceptionHandler and polling is still rescheduled,
                // so it is retried after 3000 ms.
                LifecycleHelper.bindStopable(FuturesView.this, refreshTimer.schedule());
            }
        });
        sendRequest(request);
    }
}
