/*
 * Spot buy/sell tab that wires a trade panel, balance area, open-orders list, order-book depth
 * view, depth-gradient picker and an on-screen keyboard, all found in onCreateView, which must run
 * before any other method. Depth and ticker are first loaded over HTTP; each success starts a
 * socket subscription through the shared SocketManager, and while one exists the HTTP loaders
 * return at once. The depthTimer and tickerTimer re-run the HTTP loaders after each HTTP result
 * and while the socket reports polling. Subclasses supply the symbol and the plain depth and
 * ticker requests. Picking a price in the depth view switches the buy/sell side and pre-fills
 * price and size.
 */
package com.brinerix.trader.ui.trade.buysell;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.o.android.LifecycleHelper;
import com.o.android.codec.AppUtils;
import com.o.android.codec.DelayedRunnable;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.request.DepthMergeRequest;
import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.TickerRequest;
import com.brinerix.trader.request.UserInfoRequest;
import com.brinerix.trader.socket.SocketDepthRequest;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.socket.SocketTickerRequest;
import com.brinerix.trader.ui.futures.widget.DepthGradientRadioGroup;
import com.brinerix.trader.ui.futures.widget.DepthSettingsUtils;
import com.brinerix.trader.ui.trade.buysell.widget.MoneyArea;
import com.brinerix.trader.ui.trade.buysell.widget.OpenOrdersArea;
import com.brinerix.trader.ui.trade.buysell.widget.TradePanel;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.ScreenInfo;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.Keyboard;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.OToast;

/**
 * Subclasses must implement getSymbol, createDepthRequest and createTickerRequest; the symbol is
 * read many times, so it should stay fixed for the life of the view.
 */
public abstract class TradingTabView extends MultiStateView {
    MoneyArea moneyArea;
    OpenOrdersArea openOrdersArea;
    protected TradePanel tradePanel;
    protected Keyboard keyboard;
    protected MultiStateViewFrame keyboardFrame;
    protected DepthView depthView;
    protected DepthGradientRadioGroup gradientGroup;
    /**
     * Stays set after the first subscribeTicker call, so the gradient listener can tell that a
     * ticker subscription was started and must be rebuilt.
     */
    private SocketTickerRequest tickerRequest;
    /**
     * Site seen at creation or at the last settings change; onSettingsChanged compares against it
     * to clear a depth book from another site.
     */
    private int lastSite;
    /**
     * Re-runs loadDepth(true) after a 3000 delay; it is scheduled after every HTTP depth result
     * and while the depth socket reports polling.
     */
    private DelayedRunnable depthTimer;
    private DelayedRunnable tickerTimer;
    protected int selectedIndex = 0;// 0:buy, 1:sell
    /**
     * May stay null; it is told only about real index changes made through setSelectedIndex.
     */
    private OnSelectedIndexChangedListener selectedIndexListener = null;

    public interface OnSelectedIndexChangedListener {
        void onSelectedIndexChanged(int index);
    }

    public void setOnSelectedIndexChangedListener(OnSelectedIndexChangedListener onSelectedIndexChangedListener) {
        this.selectedIndexListener = onSelectedIndexChangedListener;
    }

    public TradingTabView(Context context) {
        super(context);
    }

    public TradingTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
        // The layout must be inflated before the findView calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.i_tab_view_buy_sell);
        tradePanel = (TradePanel) findView(R.id.trade_panel);
        // Back-reference used by the panel; selectPrice reads the balance through
        // panel.tabView.getMoneyArea().
        tradePanel.setTraddingTabView(this);

        moneyArea = ((MoneyArea) findView(R.id.money_area));
        moneyArea.setSymbol(getSymbol());
        moneyArea.setToastOwner(this);
        moneyArea.setCallback(new MoneyArea.Callback() {
            @Override
            public void onBorrowed() {
                // Borrowing changes the account, so the user info, and through applyUserInfo the
                // money area and password flag, is loaded again.
                loadUserInfo();
            }

            @Override
            public void onCleared() {
                tradePanel.reset(false);
            }
        });

        openOrdersArea = ((OpenOrdersArea) findView(R.id.open_orders_area));
        openOrdersArea.setSymbol(getSymbol());
        openOrdersArea.setToastOwner(this);
        openOrdersArea.setCallback(new OpenOrdersArea.OrdersChangeListener() {
            @Override
            public void onOrdersChanged() {
                // Any order change reloads the assets shown in moneyArea.
                moneyArea.loadAssets();
            }
        });

        depthView = (DepthView) findView(R.id.depth_view);
        depthView.setSymbol(getSymbol());

        depthView.setOnPriceSelectedListener(new DepthView.PriceSelectedListener() {
            @Override
            public void onPriceSelected(final double price) {
                AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Click_Depth", "USD_Spot_Click_Depth");
                selectPrice(price);
            }
        });

        gradientGroup = (DepthGradientRadioGroup) findView(R.id.radioGroup_gradient);
        gradientGroup.setOnGradientChangeListener(new DepthGradientRadioGroup.OnGradientChangeListener() {
            @Override
            public void onGradientChanged(String gradient) {
                AnalyticsEvents.trackEvent(getContext(), "CNY_Spot_Group_Depth", "USD_Spot_Group_Depth");
                // A non-negative flagIndex picks one of four comma-separated slots in the per-user
                // "trade_gradient" pref; a negative one means this symbol stores no choice.
                int flagIndex = DepthSettingsUtils.getSettingFlags(getSymbol());
                if (flagIndex >= 0) {
                    Context context = OKApplication.getInstance();
                    String oldSetting = AppUtils.getStringPref(context, "trade_gradient", GlobalSettings.getUserId(context), "");
                    // Limit -1 keeps empty entries, so ",0.1,," gives four parts; the empty
                    // default gives one part and so starts a fresh four-slot array.
                    String[] parts = oldSetting.split(",", -1);
                    // start over when the stored entries don't match the expected count
                    if (parts.length != 4) {
                        parts = new String[4];
                    }

                    // The pref is written only when the slot changes, e.g. parts ["", "", "", ""],
                    // flagIndex 2 and gradient "1" store ",,1,".
                    if (!gradient.equals(parts[flagIndex])) {
                        parts[flagIndex] = gradient;
                        String newSetting = DepthSettingsUtils.joinWithComma(parts);
                        AppUtils.putStringPref(context, "trade_gradient", GlobalSettings.getUserId(context), newSetting);
                    }
                }

                // tickerRequest is non-null once the ticker socket subscription has been started.
                // unsubscribeAll drops both the depth and the ticker subscriptions, so those that
                // existed are made again, and the depth type follows the new gradient.
                boolean hadTicker = tickerRequest != null;
                // With neither subscription present nothing is rebuilt; the next HTTP depth load
                // starts the socket with the new gradient.
                if (hadTicker || SocketManager.getInstance().hasRequestOfType(SocketDepthRequest.class)) {
                    SocketManager.getInstance().unsubscribeAll();
                    requestSocketDepth();
                    if (hadTicker) {
                        subscribeTicker();
                    }
                }
            }
        });

        keyboard = (Keyboard) findView(R.id.keyboard);
        keyboard.setOnCloseListener(new Keyboard.OnCloseListener() {
            @Override
            public void onClose() {
                // Index 0 of keyboardFrame is the hidden-keyboard state, as
                // setKeyboardVisible(false) also selects.
                keyboardFrame.setSelectedIndex(0);
                tradePanel.clearEditorFocus();
            }
        });
        keyboardFrame = (MultiStateViewFrame) findView(R.id.keyboard_frame);

        // bindStopable ties each scheduled run to this view, so refresh can cancel pending runs
        // with stopStopables.
        depthTimer = new DelayedRunnable(new Runnable() {
            @Override
            public void run() {
                loadDepth(true);
            }
        }, 3000L);

        tickerTimer = new DelayedRunnable(new Runnable() {
            @Override
            public void run() {
                loadTicker(true);
            }
        }, 3000L);

        // Assigned here so the request callbacks can hide it after each load.
        toast = (OToast) findView(R.id.toast);

        keyboardFrame.setSelectedIndex(0);
        tradePanel.setKeyboard(keyboard);

        lastSite = SiteSettings.getSite(getContext());

        // Starts empty until the first depth arrives.
        depthView.setDepth((DepthRequest.Depth) null);
    }

    public void setOrderTypeSelectedIndex(int index) {
        tradePanel.setOrderTypeSelectedIndex(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only 0 and 1 update the money area and panel; any other value is still stored and passed to
     * the listener. Switching side also resets the panel without the flag used on resume.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            if (index == 0) {
                moneyArea.setBuyOrSell(0);
                tradePanel.setBuyOrSell(0);
                tradePanel.reset(false);
            } else if (index == 1) {
                moneyArea.setBuyOrSell(1);
                tradePanel.setBuyOrSell(1);
                tradePanel.reset(false);
            }
            if (selectedIndexListener != null) {
                selectedIndexListener.onSelectedIndexChanged(index);
            }
        }
    }

    @Override
    public final void onSettingsChanged() {
        super.onSettingsChanged();

        int site = SiteSettings.getSite(getContext());
        if (lastSite != site) {
            depthView.setDepth((DepthRequest.Depth) null);
            lastSite = site;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        Context context = getContext();
        // 按站点＋交易对设置默认档位

        boolean defaultOkCoin = SiteSettings.isDefaultSite(context);
        // Logged out always gives true; logged in follows isDefaultSite. The last argument is 1 on
        // the default site and 0 otherwise.
        boolean trilateral;
        if (!LoginManager.isLoggedIn(context)) {
            trilateral = true;
        } else {
            trilateral = SiteSettings.isDefaultSite(context);
        }
        String[] gradients = DepthSettingsUtils.getDepthGradientArray(trilateral, getSymbol(), defaultOkCoin ? 1 : 0);
        gradientGroup.setGradients(gradients);

        int symbol = getSymbol();
        OKApplication application = OKApplication.getInstance();
        int flagIndex = DepthSettingsUtils.getSettingFlags(symbol);
        String selectedGradient;
        if (flagIndex < 0) {
            selectedGradient = "";
        } else {
            // stored gradients: one comma separated entry per settings slot
            String[] parts = AppUtils.getStringPref(application, "trade_gradient", GlobalSettings.getUserId(application), "").split(",", -1);
            selectedGradient = parts.length != 4 ? "" : parts[flagIndex];
        }
        gradientGroup.setSelectedGradient(selectedGradient);

        // Runs on every resume, with true where a side switch uses false.
        tradePanel.reset(true);

    }

    @Override
    public final void onPause() {
        super.onPause();
        tradePanel.clearEditorFocus();

        // Drops every subscription on the shared manager, so hasRequestOfType is no longer
        // blocking and the next refresh loads over HTTP again.
        SocketManager.getInstance().unsubscribeAll();
    }

    public void refresh() {
        // Pending timer runs bound to this view are cancelled first, so a reload does not leave an
        // older poll running beside the new one.
        LifecycleHelper.stopStopables(this, false);
        // HTTP loads run in the background when the view is not shown and in the foreground when
        // it is.
        loadDepth(!isShown());
        loadTicker(!isShown());
        loadUserInfo();
        moneyArea.loadAssets();
        openOrdersArea.loadOrders();
    }

    protected abstract DepthRequest createDepthRequest();

    protected abstract TickerRequest createTickerRequest();

    public MoneyArea getMoneyArea() {
        return moneyArea;
    }

    protected final void updatePriceFromDepth(DepthRequest.Depth depth) {
        // Buy fills from the lowest ask and sell from the highest bid; e.g. asks [105, 103, 101]
        // give 101. An empty side leaves the price alone, and setPriceIfUnset keeps any price
        // already entered.
        if (tradePanel.getBuyOrSell() == 0) {// 0:buy, 1:sell
            if (depth.mAsks.length > 0) {// set price to the lowest ask price
                tradePanel.setPriceIfUnset(depth.mAsks[depth.mAsks.length - 1].mPrice);// asks are in descending order
            }
        } else if (depth.mBids.length > 0) {// set price to the highest bid price
            tradePanel.setPriceIfUnset(depth.mBids[0].mPrice);// bids are in descending order
        }
    }

    public abstract int getSymbol();

    protected final void requestSocketDepth() {

        // If the connection is not allowed no subscription is made, so HTTP polling continues
        // through the timers.
        if (!SocketManager.getInstance().isConnectionAllowed(getContext()))
            return;

        SocketDepthRequest request = new SocketDepthRequest();
        request.setSymbol(getSymbol());

        // Index 0 uses depth type 0; any other gradient uses type 1 only on the default site with
        // symbol 0 and a dot-stripped gradient of "01", else type 2. loadDepth applies the same
        // test to the merge request.
        if (gradientGroup.getSelectedIndex() == 0) {
            request.setDepthType(0);
        } else {
            String gradient = DepthSettingsUtils.removeDots(gradientGroup.getSelectedGradient());
            if (SiteSettings.isDefaultSite(getContext()) && getSymbol() == 0 && "01".equals(gradient)) {
                request.setDepthType(1);
            } else {
                request.setDepthType(2);
            }
        }

        request.setListener(new SocketDepthRequest.DepthListener() {
            @Override
            public void onPollBegin() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While the socket polls, the HTTP timer is armed; onPollEnd stops it
                        // again.
                        LifecycleHelper.bindStopable(TradingTabView.this, depthTimer.schedule());
                    }
                });
            }

            @Override
            public void onPollEnd() {

                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        depthTimer.stop();
                    }
                });
            }

            @Override
            public void onDataReceived(SocketDepthRequest.DataBean dataBean) {

            }

            @Override
            public void onDepthReceived(final DepthRequest.Depth depth) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A book with either side empty is not shown; the subscriptions are
                        // cleared instead.
                        if (depth.mAsks.length == 0 || depth.mBids.length == 0) {
                            SocketManager.getInstance().clearSubscriptions();
                        } else {
                            depthView.setDepth(depth);
                            updatePriceFromDepth(depth);
                        }
                    }
                });

            }
        });
        SocketManager.getInstance().subscribe(request, 0);
    }

    private void loadDepth(boolean runInBackground) {
        // While a socket depth subscription exists this returns without rescheduling, so a timer
        // tick that lands here ends the HTTP polling.
        if (SocketManager.getInstance().hasRequestOfType(SocketDepthRequest.class)) {
            return;
        }

        DepthRequest request;
        // Index 0 uses the subclass's plain request; any other gradient asks for a merged book.
        if (gradientGroup.getSelectedIndex() == 0) {
            request = createDepthRequest();
            request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object result) {
                    toast.hideDelayed(500);
                    DepthRequest.Depth depth = ((DepthRequest) task).getResponseConverted();
                    depthView.setDepth(depth);
                    updatePriceFromDepth(depth);

                    // 启动 socket 订阅
                    requestSocketDepth();

                    // 设置刷新定时器
                    LifecycleHelper.bindStopable(TradingTabView.this, depthTimer.schedule());
                }

                @Override
                public void onException(QueueItem task, Exception ex) {
                    ExceptionHandler.handle(ex, TradingTabView.this);

                    // 设置下一次刷新定时器
                    LifecycleHelper.bindStopable(TradingTabView.this, depthTimer.schedule());
                }
            });
            request.setRunInBackground(runInBackground);
            sendRequest(request);
        } else {

            String gradient = DepthSettingsUtils.removeDots(gradientGroup.getSelectedGradient());
            DepthMergeRequest mergeRequest = new DepthMergeRequest();
            mergeRequest.setSymbol(getSymbol());
            // The type is set only in the same case that gives socket depth type 1; otherwise the
            // merge request keeps its own default type.
            if (SiteSettings.isDefaultSite(getContext()) && getSymbol() == 0 && "01".equals(gradient)) {
                mergeRequest.setType(gradient);
            }
            mergeRequest.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object result) {
                    toast.hideDelayed(500);
                    DepthRequest.Depth depth = ((DepthMergeRequest) task).getResponseConverted();
                    depthView.setDepth(depth);
                    updatePriceFromDepth(depth);

                    // 启动 socket 订阅
                    requestSocketDepth();

                    // 设置刷新定时器
                    LifecycleHelper.bindStopable(TradingTabView.this, depthTimer.schedule());
                }

                @Override
                public void onException(QueueItem task, Exception ex) {
                    ExceptionHandler.handle(ex, TradingTabView.this);

                    // 设置下一次刷新定时器
                    LifecycleHelper.bindStopable(TradingTabView.this, depthTimer.schedule());
                }
            });
            mergeRequest.setRunInBackground(runInBackground);
            sendRequest(mergeRequest);
        }

    }

    protected final void selectPrice(double price) {
        // The sign of the depth selection picks the side; zero leaves the current side unchanged.
        // setSelectedIndex resets the panel before the price is filled.
        int industry = depthView.getSelectedIndex();
        // 切换到下单面板
        if (industry > 0) {
            setSelectedIndex(0);// 卖一区域设置为买区域
        } else if (industry < 0) {
            setSelectedIndex(1);// 买一区域设置为卖区域
        }

        TradePanel panel = tradePanel;
        double enoughVol4Selected = depthView.getEnoughVol4Selected();
        // Order type 0 is forced so the chosen price goes into the price field.
        panel.setOrderTypeSelectedIndex(0);
        panel.lastInputId = 0;
        panel.setPrice(price, true);
        double available = panel.tabView.getMoneyArea().getAvailable();
        // A negative balance skips the size fill and leaves only the price set.
        if (!(available < 0.0)) {
            // buy: fill the total, limited by the available money; sell: fill the amount, limited by the available coins
            if (panel.buyOrSell == 0) {
                // E.g. volume 2 at price 100 gives total 200; with 150 available the total becomes
                // 150. Selling volume 2 with 1.5 coins available sets amount 1.5.
                double total = enoughVol4Selected * price;
                panel.setTotal(total > available ? available : total, true, true);
            } else {
                panel.setAmount(enoughVol4Selected > available ? available : enoughVol4Selected, true, true);
            }
        }
    }

    protected final void subscribeTicker() {

        // Same connection check as the depth subscription; without it the ticker stays on HTTP
        // polling.
        if (!SocketManager.getInstance().isConnectionAllowed(getContext()))
            return;

        if (tickerRequest != null)
            tickerRequest = null;

        // A new request is built on each call, carrying the current symbol.
        tickerRequest = new SocketTickerRequest();
        tickerRequest.setSymbol(getSymbol());
        tickerRequest.setListener(new SocketTickerRequest.TickerListener() {
            @Override
            public void onBeginPoll() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Arms the HTTP ticker timer while the socket polls; onEndPoll stops it.
                        LifecycleHelper.bindStopable(TradingTabView.this, tickerTimer.schedule());
                    }
                });
            }

            @Override
            public void onEndPoll() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tickerTimer.stop();
                    }
                });
            }

            @Override
            public void onTicker(final TickerRequest.Ticker ticker) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        depthView.setTicker(ticker);
                    }
                });
            }
        });
        SocketManager.getInstance().subscribe(tickerRequest, 0);
    }

    private void loadTicker(boolean runInBackground) {
        // A live socket ticker blocks HTTP loads, and a timer tick that lands here is not
        // rescheduled.
        if (SocketManager.getInstance().hasRequestOfType(SocketTickerRequest.class)) {
            return;
        }

        TickerRequest request = createTickerRequest();
        request.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                TickerRequest.Ticker ticker = ((TickerRequest) task).getResponseConverted();

                toast.hideDelayed(500);

                depthView.setTicker(ticker);

                // 启动 socket 订阅
                subscribeTicker();
                // 设置刷新定时器
                LifecycleHelper.bindStopable(TradingTabView.this, tickerTimer.schedule());

            }

            @Override
            public void onException(QueueItem task, Exception ex) {
                ExceptionHandler.handle(ex, TradingTabView.this);

                // 设置下一次刷新定时器
                LifecycleHelper.bindStopable(TradingTabView.this, tickerTimer.schedule());
            }
        });
        request.setRunInBackground(runInBackground);
        sendRequest(request);

    }

    /**
     * Shared by loadUserInfo and open to subclasses; userInfo must be non-null, since its field is
     * read directly.
     */
    protected final void applyUserInfo(UserInfoRequest.UserInfo userInfo) {
        moneyArea.setUserInfo(userInfo);
        tradePanel.setTradePasswordRequired(userInfo.mTradePasswordRequired);
    }

    private void loadUserInfo() {
        // Logged out, no request is sent and the money area keeps what it already had.
        if (LoginManager.isLoggedIn(getContext())) {
            UserInfoRequest request = new UserInfoRequest();
            request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object result) {
                    UserInfoRequest.UserInfo tunedUserInfo = ((UserInfoRequest) task).getResponseConverted();
                    applyUserInfo(tunedUserInfo);
                }

                @Override
                public void onException(QueueItem task, Exception ex) {
                    ExceptionHandler.handle(ex, TradingTabView.this);
                }
            });
            sendRequest(request);
        }
    }

    public final void setKeyboardVisible(boolean visible) {
        // Index 1 shows the keyboard and index 0 hides it.
        keyboardFrame.setSelectedIndex(visible ? 1 : 0);
    }

    @Override
    public final boolean onBackPressed() {
        boolean handled = false;
        // Back first hides an open keyboard and clears editor focus; only when it is already
        // hidden does the parent handle the key.
        if (keyboardFrame.getSelectedIndex() != 0) {
            keyboardFrame.setSelectedIndex(0);
            tradePanel.clearEditorFocus();
            handled = true;
        }
        return handled || super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Raw coordinates are screen positions; a press outside both the panel and the keyboard
        // drops editor focus, and the event is still dispatched as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            if (!ScreenInfo.isInsideView(tradePanel, x, y)
                    && !ScreenInfo.isInsideView(keyboard, x, y)) {
                tradePanel.clearEditorFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
