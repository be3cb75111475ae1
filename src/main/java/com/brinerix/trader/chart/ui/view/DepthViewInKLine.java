/*
 * Shows up to ten rows of order-book depth, with bids and asks side by side under a chart.
 * onCreate builds the header and row container and picks volume decimals, and onResume picks price
 * decimals, fetches depth over HTTP and, when sockets are allowed, subscribes to socket depth
 * pushes. Both the HTTP and socket paths feed updateDepth, which formats the levels into DepthRow
 * items for DepthAdapter. refreshTimer re-runs requestDepth 5000 ms after each HTTP result or
 * error, and after socket polling begins; it is stopped when polling ends. The setters must run
 * before onCreate and onResume, because those methods read marketCode, symbol and contractType.
 */
package com.brinerix.trader.chart.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.LifecycleHelper;
import com.o.android.adapter.LinearItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.codec.DelayedRunnable;
import com.brinerix.trader.util.DensityUtil;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OStateView;
import com.brinerix.trader.R;
import com.brinerix.trader.chart.ChartManager;
import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureDepthV1Request;
import com.brinerix.trader.socket.SocketDepthRequest;
import com.brinerix.trader.socket.SocketFutureDepthRequest;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.ui.futures.widget.FuturesDepthView;
import com.brinerix.trader.util.FuturesSettings;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DepthViewInKLine extends OStateView {
    /**
     * Fixed row count: updateDepth always builds exactly this many rows, and onCreate sizes the
     * list to hold them.
     */
    protected final int maxDepthRows = 10;
    protected int marketCode;
    protected int symbol;
    /**
     * Stays -1 until setContractType is called, and is only sent with futures requests.
     */
    protected int contractType = -1;
    /**
     * Heights are in dp and are converted to pixels with DensityUtil.dpToPx wherever they are
     * used.
     */
    protected final int headerHeight = 32;
    protected final int rowHeight = 20;
    protected DepthAdapter adapter;
    protected NumberFormat priceFormat;
    protected NumberFormat volumeFormat;
    /**
     * When true, updateDepth reads each level's amount from index 2 instead of index 1; onResume
     * sets it only for futures markets whose volume unit setting is 1.
     */
    protected boolean usesAltVolume;
    protected DelayedRunnable refreshTimer;
    /**
     * Recomputed on every onResume and true only for futures markets with currency type 1; it
     * changes the price decimals and adds the CNY symbol to HTTP and socket requests.
     */
    boolean isCnyCurrency;

    /**
     * A single displayed line; fields start as empty strings so that a side with fewer entries
     * than maxDepthRows shows blank cells instead of null.
     */
    final class DepthRow {
        protected String buyAmount;
        protected String buyPrice;
        protected String sellPrice;
        protected String sellAmount;

        DepthRow() {
            buyAmount = "";
            buyPrice = "";
            sellPrice = "";
            sellAmount = "";
        }

    }

    /**
     * Binds one DepthRow to four TextViews: onCreate inflates the layout and looks the views up,
     * then onResume copies the row's strings into them.
     */
    class DepthItemView extends OItemView<DepthRow> {
        protected TextView buyAmountView;
        protected TextView buyPriceView;
        protected TextView sellPriceView;
        protected TextView sellAmountView;

        public DepthItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.list_item_depth_view_in_kline);
            setMinimumHeight(DensityUtil.dpToPx(getContext(), rowHeight));
            buyAmountView = (TextView) getViewById(R.id.buy_amount);
            buyPriceView = (TextView) getViewById(R.id.buy_price);
            sellPriceView = (TextView) getViewById(R.id.sell_price);
            sellAmountView = (TextView) getViewById(R.id.sell_amount);
        }

        @Override
        public void onResume() {
            // mDataProvider is the DepthRow this item view is currently bound to.
            buyPriceView.setText(mDataProvider.buyPrice);
            sellPriceView.setText(mDataProvider.sellPrice);
            buyAmountView.setText(mDataProvider.buyAmount);
            sellAmountView.setText(mDataProvider.sellAmount);
        }
    }

    /**
     * The container is attached in onCreate through setContainer, and setItems in updateDepth
     * replaces the bound rows.
     */
    final class DepthAdapter extends LinearItemAdapter<DepthRow> {
        @Override
        public final OItemView<DepthRow> createItemView() {
            return new DepthItemView(getParentContext());
        }
    }

    /**
     * Intermediate level with the price already formatted and the amount still raw; updateDepth
     * formats the amount with volumeFormat when it builds rows.
     */
    final class DepthEntry {
        protected String price;
        protected double amount;

        DepthEntry() {
            this.price = "";
        }
    }

    /**
     * Every constructor wires refreshTimer the same way, to call requestDepth after a 5000 ms
     * delay.
     */
    public DepthViewInKLine(Context context) {
        super(context);
        this.refreshTimer = new DelayedRunnable(new Runnable() {
            @Override
            public final void run() {
                requestDepth();
            }
        }, 5000L);
        isCnyCurrency = false;
    }

    public DepthViewInKLine(final Context context, final AttributeSet set) {
        super(context, set);
        this.refreshTimer = new DelayedRunnable(new Runnable() {
            @Override
            public final void run() {
                requestDepth();
            }
        }, 5000L);
        isCnyCurrency = false;
    }

    public DepthViewInKLine(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.refreshTimer = new DelayedRunnable(new Runnable() {
            @Override
            public final void run() {
                requestDepth();
            }
        }, 5000L);
        isCnyCurrency = false;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.setContentView(R.layout.view_depth_in_kline);
        ((LinearLayout) this.findView(R.id.list_header)).setMinimumHeight(DensityUtil.dpToPx(this.getContext(), headerHeight));
        final LinearLayout linearLayout = (LinearLayout) this.findView(R.id.list_view);
        // Reserves room for all ten rows before any data arrives, e.g. 20 dp times 10 gives 200
        // dp.
        linearLayout.setMinimumHeight(DensityUtil.dpToPx(this.getContext(), rowHeight) * maxDepthRows);
        (this.adapter = new DepthAdapter()).setContainer(linearLayout);
        (this.volumeFormat = NumberFormat.getNumberInstance(Locale.US)).setGroupingUsed(false);
        this.volumeFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Volume decimals: futures with volume unit 0 get 0; other futures get 4 for symbol 0,
        // else 2; spot markets get 3 for symbol 0, else 2.
        int maximumFractionDigits;
        if (isFuturesMarket(marketCode)) {
            if (FuturesSettings.getVolumeUnit(this.getContext()) == 0) {
                maximumFractionDigits = 0;
            } else if (symbol == 0) {
                maximumFractionDigits = 4;
            } else {
                maximumFractionDigits = 2;
            }
        } else if (symbol == 0) {
            maximumFractionDigits = 3;
        } else {
            maximumFractionDigits = 2;
        }
        this.volumeFormat.setMaximumFractionDigits(maximumFractionDigits);
        // Setting the minimum equal to the maximum keeps trailing zeros, e.g. 1.5 with 3 digits
        // becomes "1.500", so the columns line up.
        this.volumeFormat.setMinimumFractionDigits(maximumFractionDigits);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reset first so that a spot market never keeps the CNY flag from an earlier resume.
        isCnyCurrency = false;
        if (isFuturesMarket(marketCode)) {
            isCnyCurrency = FuturesSettings.getCurrencyType(getContext()) == 1;
        }
        this.priceFormat = NumberFormat.getNumberInstance(Locale.US);
        this.priceFormat.setGroupingUsed(false);
        int maximumFractionDigits = 0;
        // Price decimals: market codes 0, 3 and 30 get 2 and code 33 gets 3; futures get 1 or 2 in
        // CNY and 2 or 3 otherwise, the lower value for symbol 0. E.g. marketCode 5, symbol 0,
        // currency type 1 gives 1 digit.
        switch (marketCode) {
            case 0:
            case 3:
            case 30: {
                maximumFractionDigits = 2;
                break;
            }
            case 33: {
                maximumFractionDigits = 3;
                break;
            }
            default: {
                if (isCnyCurrency) {
                    if (symbol == 0) {
                        maximumFractionDigits = 1;
                        break;
                    } else {
                        maximumFractionDigits = 2;
                        break;
                    }
                } else if (symbol == 0) {
                    maximumFractionDigits = 2;
                    break;
                } else {
                    maximumFractionDigits = 3;
                    break;
                }
            }
        }
        this.priceFormat.setMaximumFractionDigits(maximumFractionDigits);
        this.priceFormat.setMinimumFractionDigits(maximumFractionDigits);
        // The chosen decimals are published on the ChartManager singleton so other chart code can
        // format prices the same way.
        ChartManager.getInstance().priceDecimals = maximumFractionDigits;
        final DepthViewInKLine depthInKlineView = this;
        boolean b = false;
        if (isFuturesMarket(depthInKlineView.marketCode)) {
            b = (FuturesSettings.getVolumeUnit(this.getContext()) == 1);
        }
        depthInKlineView.usesAltVolume = b;
        // An immediate HTTP fetch fills the rows without waiting for a socket push, and it also
        // starts the timed refresh cycle.
        requestDepth();
        SocketManager.getInstance();
        if (SocketManager.isConnectionAllowed(this.getContext())) {
            if (isFuturesMarket(marketCode)) {
                final SocketFutureDepthRequest socketFutureDepthRequest = new SocketFutureDepthRequest();
                socketFutureDepthRequest.setSymbol(symbol);
                socketFutureDepthRequest.setContractType(contractType);
                socketFutureDepthRequest.isUse4KLine(true);
                if (isCnyCurrency) {
                    socketFutureDepthRequest.setCurrentSymbol(FutureDepthV1Request.FutureDepthV1Req.CNY);
                }
                socketFutureDepthRequest.setListener(new SocketFutureDepthRequest.DepthListener() {
                    @Override
                    public void onPollBegin() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Binding the scheduled refresh to this view lets
                                // LifecycleHelper.stopStopables cancel it later, for example at
                                // the start of requestDepth.
                                LifecycleHelper.bindStopable(DepthViewInKLine.this, refreshTimer.schedule());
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
                    public void onDepthData(FuturesDepthView.DepthData data) {

                    }

                    @Override
                    public void onFourKLineData(final SocketFutureDepthRequest.DataBean data) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If either side arrives empty, every socket subscription on the
                                // manager is cleared and the rows keep their previous contents.
                                if (data.sellDepthList.size() == 0 || data.buyDepthList.size() == 0) {
                                    SocketManager.getInstance().clearSubscriptions();
                                } else {
                                    // The sell list is passed as asks and the buy list as bids.
                                    DepthViewInKLine.this.updateDepth(data.sellDepthList, data.buyDepthList);
                                }

                            }
                        });
                    }
                });
                // Futures subscriptions always use 2 as the second argument.
                SocketManager.getInstance().subscribe(socketFutureDepthRequest, 2);
            } else {
                final SocketDepthRequest socketDepthRequest = new SocketDepthRequest();
                socketDepthRequest.setSymbol(symbol);
                socketDepthRequest.isUse4KLine(true);
                socketDepthRequest.setListener(new SocketDepthRequest.DepthListener() {
                    @Override
                    public void onPollBegin() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LifecycleHelper.bindStopable(DepthViewInKLine.this, refreshTimer.schedule());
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
                    public void onDepthReceived(DepthRequest.Depth depth) {

                    }

                    @Override
                    public void onDataReceived(final SocketDepthRequest.DataBean data) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (data.buyDepthList.size() == 0 || data.sellDepthList.size() == 0) {
                                    SocketManager.getInstance().clearSubscriptions();
                                } else {
                                    DepthViewInKLine.this.updateDepth(data.sellDepthList, data.buyDepthList);
                                }

                            }
                        });
                    }
                });
                // Among spot markets, codes 30 and 33 subscribe with 2, and codes 0 and 3
                // subscribe with 1.
                if (marketCode > 3) {
                    SocketManager.getInstance().subscribe(socketDepthRequest, 2);
                } else {
                    SocketManager.getInstance().subscribe(socketDepthRequest, 1);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // unsubscribeAll acts on the shared SocketManager, so it drops every subscription, not
        // just this view's.
        SocketManager.getInstance().unsubscribeAll();
    }

    // Fetches the depth over HTTP and schedules the next refresh when done.
    protected final void requestDepth() {
        // Cancels stopables bound to this view, such as a pending refresh, so an already scheduled
        // run does not fire on top of this request.
        LifecycleHelper.stopStopables(this, false);
        if (isFuturesMarket(marketCode)) {
            final FutureDepthV1Request.FutureDepthV1Req futureDepthV1Req = new FutureDepthV1Request.FutureDepthV1Req();
            futureDepthV1Req.setSymbol(symbol);
            futureDepthV1Req.setContractType(contractType);
            if (isCnyCurrency) {
                futureDepthV1Req.current_symbol = FutureDepthV1Request.FutureDepthV1Req.CNY;
            }
            // Asks for ten levels per side, matching maxDepthRows.
            futureDepthV1Req.size = 10;
            final FutureDepthV1Request futureDepthV1Request = new FutureDepthV1Request();
            futureDepthV1Request.setRequest(futureDepthV1Req);
            futureDepthV1Request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(final NetTask netTask, final Object o) {
                    final FutureDepthV1Request.FutureDepthV1Res futureDepthV1Res = (FutureDepthV1Request.FutureDepthV1Res) o;
                    DepthViewInKLine.this.updateDepth(futureDepthV1Res.sellDepthList, futureDepthV1Res.buyDepthList);
                    // The next refresh is scheduled only after the response, so requests never
                    // overlap through the timer.
                    LifecycleHelper.bindStopable(DepthViewInKLine.this, refreshTimer.schedule());
                }

                @Override
                public void onException(final QueueItem queueItem, final Exception ex) {
                    ExceptionHandler.handle(ex, DepthViewInKLine.this);
                    // Rescheduled on error too, so polling continues every 5000 ms after a
                    // failure.
                    LifecycleHelper.bindStopable(DepthViewInKLine.this, refreshTimer.schedule());
                }
            });
            this.sendRequest(futureDepthV1Request);
        } else {
            final DepthRequest depthRequest = new DepthRequest();
            depthRequest.setSymbol(symbol);
            depthRequest.setMarketCode(marketCode);
            depthRequest.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(final NetTask netTask, final Object o) {
                    final DepthRequest.DepthRes depthRes = (DepthRequest.DepthRes) o;
                    DepthViewInKLine.this.updateDepth(depthRes.asks, depthRes.bids);
                    LifecycleHelper.bindStopable(DepthViewInKLine.this, refreshTimer.schedule());
                }

                @Override
                public void onException(final QueueItem queueItem, final Exception ex) {
                    ExceptionHandler.handle(ex, DepthViewInKLine.this);
                    LifecycleHelper.bindStopable(DepthViewInKLine.this, refreshTimer.schedule());
                }
            });
            this.sendRequest(depthRequest);
        }
    }

    /**
     * Each level is a list with the price at index 0, the amount at index 1 and, when
     * usesAltVolume is set, the alternative amount at index 2. Asks are read in reverse, so the
     * last ask lands in row 0. E.g. asks [[101,..],[102,..],[103,..]] give sell prices 103, 102,
     * 101 in rows 0 to 2, while bids keep their given order.
     */
    protected final void updateDepth(final ArrayList<ArrayList<Double>> asks, final ArrayList<ArrayList<Double>> bids) {
        final List<DepthEntry> askEntries = new ArrayList<>();
        for (int i = asks.size() - 1; i >= 0; --i) {
            final ArrayList<Double> ask = asks.get(i);
            final DepthEntry askEntry = new DepthEntry();
            askEntry.price = this.priceFormat.format(ask.get(0));
            // With usesAltVolume set, a level with only two elements throws
            // IndexOutOfBoundsException.
            askEntry.amount = (this.usesAltVolume ? ask.get(2) : ask.get(1));
            askEntries.add(askEntry);
        }
        final List<DepthEntry> bidEntries = new ArrayList<>();
        for (int j = 0; j < bids.size(); ++j) {
            final ArrayList<Double> bid = bids.get(j);
            final DepthEntry bidEntry = new DepthEntry();
            bidEntry.price = this.priceFormat.format(bid.get(0));
            bidEntry.amount = (this.usesAltVolume ? bid.get(2) : bid.get(1));
            bidEntries.add(bidEntry);
        }
        final List<DepthRow> rows = new ArrayList<>();
        // Always produces exactly maxDepthRows rows; entries past the tenth on either side are
        // dropped, and missing entries leave that side's cells blank.
        for (int k = 0; k < maxDepthRows; ++k) {
            final DepthRow depthRow = new DepthRow();
            if (k < askEntries.size()) {
                final DepthEntry askEntry = askEntries.get(k);
                depthRow.sellPrice = askEntry.price;
                depthRow.sellAmount = this.volumeFormat.format(askEntry.amount);
            }
            if (k < bidEntries.size()) {
                final DepthEntry bidEntry = bidEntries.get(k);
                depthRow.buyPrice = bidEntry.price;
                depthRow.buyAmount = this.volumeFormat.format(bidEntry.amount);
            }
            rows.add(depthRow);
        }
        // Replacing all items at once redraws the whole table from this snapshot.
        this.adapter.setItems(rows);
    }

    /**
     * Read in onCreate for volume decimals and in onResume for price decimals, market type and
     * requests, so a change takes effect at the next onResume, while volume decimals stay as set
     * in onCreate.
     */
    public void setMarketCode(final int marketCode) {
        this.marketCode = marketCode;
    }

    public void setSymbol(final int symbol) {
        this.symbol = symbol;
    }

    public void setContractType(final int contractType) {
        this.contractType = contractType;
    }

    /**
     * Height of the header plus one row, e.g. 32 dp + 20 dp, each converted to pixels separately.
     */
    public int getVisibleHeight() {
        return DensityUtil.dpToPx(this.getContext(), headerHeight) + DensityUtil.dpToPx(this.getContext(), rowHeight);
    }

    /**
     * Only market codes 0, 3, 30 and 33 count as spot; every other code, unknown ones included, is
     * treated as futures.
     */
    private static boolean isFuturesMarket(final int n) {
        boolean b = false;
        switch (n) {
            case 0:
            case 3:
            case 30:
            case 33: {
                b = false;
                break;
            }
            default: {
                b = true;
                break;
            }
        }
        return b;
    }
}
