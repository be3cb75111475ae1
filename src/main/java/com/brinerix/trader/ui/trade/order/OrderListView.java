/*
 * Shows the user's open orders for one coin, one strategy type at a time, and lets the user cancel
 * an order. initView wires the strategy selector, the pull-to-refresh list and the adapter; reset
 * picks the coin and currency prefixes; refresh or a selector change calls loadOrders, which sends
 * a request built by a subclass factory. The request's listener fills the adapter, and each
 * OrderItemView row is drawn from the shared static selectedMode. A row's cancel button opens a
 * confirmation dialog, sends a cancel request for that order, logs an analytics event, and reloads
 * the list once the cancel succeeds.
 */
package com.brinerix.trader.ui.trade.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.trade.CancelEntrustOrderRequest;
import com.brinerix.trader.request.trade.CancelOrderRequest;
import com.brinerix.trader.request.trade.ErrorCodeUtil;
import com.brinerix.trader.request.trade.GetIcebergOrderRequest;
import com.brinerix.trader.request.trade.GetOCOOrderRequest;
import com.brinerix.trader.request.trade.GetOrderRequest;
import com.brinerix.trader.request.trade.GetPlanOrderRequest;
import com.brinerix.trader.request.trade.GetTWAPOrderRequest;
import com.brinerix.trader.request.trade.GetTraceOrderRequest;
import com.brinerix.trader.ui.trade.buysell.widget.SelectArea;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 委托订单列表
 *
 */
public abstract class OrderListView extends MultiStateView {

    /**
     * Selected strategy type, one of the values of {@link SelectArea.StrategyType}
     */
    static int selectedMode;

    /**
     * Built once in initView. Every load result, clear and failure goes through setItems on this
     * adapter, so it must exist before reset, refresh or any listener runs.
     */
    OrderAdapter orderAdapter;

    /**
     * Pull-to-refresh list. Each load callback calls completeRefresh on it so the refresh
     * indicator stops whether the request succeeds or fails.
     */
    protected OPullRefreshList listView;
    /**
     * Strategy selector. refresh pushes the static selectedMode into it, and its change callback
     * is strategyTypeListener.
     */
    private SelectArea selectArea;

    /**
     * 撤销委托单事件
     */
    private final String cancelOrderEvent = "CancelOrder";

    public OrderListView(Context context) {
        super(context);
    }

    public OrderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Final, so subclasses cannot replace this setup. Views are looked up from
     * i_tab_view_order_v2, so these ids must exist in that layout.
     */
    @Override
    public final void initView() {
        super.initView();

        // The content view must be set before any findView call, or the lookups below have nothing
        // to search.
        setContentView(R.layout.i_tab_view_order_v2);
        toast = (OToast) findView(R.id.toast);
        listView = (OPullRefreshList) findView(R.id.list_view);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The selector is put in trading mode and given the listener before the first refresh, so
        // that selecting a type triggers a load.
        selectArea = (SelectArea) findView(R.id.selector);
        selectArea.setTrading(true);
        selectArea.setOnChangeStrategyTypeListener(strategyTypeListener);

        orderAdapter = new OrderAdapter();
        listView.setAdapter(orderAdapter);
        listView.setOnRefreshListener(refreshListener);

        // selectedMode is static, so every instance shares it. Initializing any order view, for
        // example a second coin's view, resets the shared type to LIMIT for all of them.
        selectedMode = SelectArea.StrategyType.LIMIT;
    }

    /**
     * Clears the list and recomputes the two symbol prefixes that the rows put in front of prices
     * and amounts. It must run before rows bind, or the prefixes are still unset.
     */
    @Override
    public final void reset() {
        super.reset();

        // Passing null empties the adapter, so rows from the previous account or coin are not
        // shown while the next load is pending.
        orderAdapter.setItems(null);

        Context context = getContext();
        // getSymbol() == 0 selects the btc_symbol string, and any other value selects ltc_symbol.
        // This prefix goes in front of coin amounts in every row.
        coinSymbol = getSymbol() == 0 ? context
                .getString(R.string.btc_symbol) : context
                .getString(R.string.ltc_symbol);
        // The default site uses the symbol_cny string and any other site uses symbol_usd. The
        // prefix goes in front of prices and currency amounts.
        currencySymbol = SiteSettings.isDefaultSite(context) ? context
                .getString(R.string.symbol_cny) : context
                .getString(R.string.symbol_usd);
    }

    /**
     * Brings the selector in line with the shared selectedMode and starts a foreground load for
     * that type. Because the mode is static, a view that becomes visible again shows whatever type
     * was last chosen in any order view.
     */
    @Override
    public final void refresh() {
        super.refresh();

        // A zero mode is treated as unset and replaced with LIMIT before it is applied, so
        // applyStrategyType and loadOrders never receive 0.
        if (selectedMode == 0) {
            selectedMode = SelectArea.StrategyType.LIMIT;
        }
        selectArea.applyStrategyType(selectedMode);

        // false means a foreground load. Only pull-to-refresh passes true.
        loadOrders(selectedMode, false);
    }

    /**
     * Dispatches on the strategy type. LIMIT goes to loadNormalOrders, and each other known type
     * builds its request from the matching abstract factory, attaches a listener with the same
     * shape, applies the background flag and sends it. Unknown types send nothing and leave the
     * list as it is.
     */
    private void loadOrders(int type, boolean isBackgroundQuery) {
        switch (type) {
        // The braces give each case its own scope, so every branch can declare its own local named
        // request.
        case SelectArea.StrategyType.LIMIT: {
            loadNormalOrders(isBackgroundQuery);
        }
            break;
        case SelectArea.StrategyType.TRIGGER: {
            // The subclass factory decides which coin this plan-order request targets, so the same
            // dispatch code serves each coin's view.
            final GetPlanOrderRequest request = createPlanOrderRequest();
            request.addListener(new AbstractNetTask() {

                // Runs when the plan-order request finishes. Only a reply whose type still matches
                // selectedMode reaches the adapter.
                @Override
                public void onComplete(NetTask task, Object arg) {
                    // A list of a type no longer selected, answered late, is dropped.
                    if (selectedMode != SelectArea.StrategyType.TRIGGER) return;
                    @SuppressWarnings("deprecation")
                    ArrayList<GetOrderRequest.Order> orders = ((GetPlanOrderRequest) task)
                            .getResponseConverted();
                    // An empty result shows one of two messages. If getListStatus() is COMPLETE
                    // the order-not-found string is shown, otherwise order_list_empty; both use
                    // showResource(res, 0, 500).
                    if (orders.size() == 0) {
                        if (GetOrderRequest.STATUS.COMPLETE == getListStatus()) {
                            toast.showResource(R.string.okcoin_on_exception_order_not_found, 0, 500);
                        } else {
                            toast.showResource(R.string.order_list_empty, 0, 500);
                        }
                    } else {
                        // A non-empty list hides any earlier message, with a delay of 500.
                        toast.hideDelayed(500);
                    }

                    // The refresh indicator is stopped before the adapter is filled. The rows then
                    // bind using the current selectedMode, which the guard above has just
                    // confirmed equals TRIGGER.
                    listView.completeRefresh();
                    orderAdapter
                            .setItems(orders);
                }

                // On failure the list is emptied and the refresh indicator stopped before the
                // error is reported, so stale rows never sit under an error message.
                @Override
                public void onException(QueueItem task, Exception exception) {
                    orderAdapter.setItems(null);
                    listView.completeRefresh();

                    boolean isCommited = false;

                    listView.completeRefresh();

                    // Only the BTC and LTC pending-order subclasses, failing with
                    // ApiAccountLockedException, show the order-not-found-on-cancel message.
                    // isCommited then keeps the generic handler from also reporting the same
                    // exception.
                    if ((OrderListView.this instanceof BTCPendingOrderView || OrderListView.this instanceof LTCPendingOrderView)
                            && exception instanceof HttpRequester.ApiAccountLockedException) {
                        toast.showResource(
                                R.string.okcoin_on_exception_order_not_found_on_cancel, 0, 500);
                        isCommited = true;
                    }
                    // Every other pairing of view and exception goes to ExceptionHandler, with
                    // this view passed as its host.
                    if (!isCommited) {
                        ExceptionHandler.handle(exception, OrderListView.this);
                    }
                }
            });
            // A background query is set only by pull-to-refresh. The flag is applied before
            // sendRequest, since the request is queued by that call.
            request.setRunInBackground(isBackgroundQuery);

            sendRequest(request);

        }
            break;
        // OCO orders load the same way as the TRIGGER branch, but with the OCO factory, and the
        // listener drops replies once selectedMode is no longer OCO.
        case SelectArea.StrategyType.OCO: {
            final GetOCOOrderRequest request = createOCOOrderRequest();
            request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object arg) {
                    if (selectedMode != SelectArea.StrategyType.OCO) return;
                    @SuppressWarnings("deprecation")
                    ArrayList<GetOrderRequest.Order> orders = ((GetOCOOrderRequest) task)
                            .getResponseConverted();
                    if (orders.size() == 0) {
                        if (GetOrderRequest.STATUS.COMPLETE == getListStatus()) {
                            toast.showResource(R.string.okcoin_on_exception_order_not_found, 0, 500);
                        } else {
                            toast.showResource(R.string.order_list_empty, 0, 500);
                        }

                    } else {
                        toast.hideDelayed(500);
                    }

                    listView.completeRefresh();
                    orderAdapter.setItems(orders);
                }

                @Override
                public void onException(QueueItem task, Exception exception) {
                    orderAdapter.setItems(null);
                    listView.completeRefresh();

                    boolean isCommited = false;
                    listView.completeRefresh();

                    if ((OrderListView.this instanceof BTCPendingOrderView || OrderListView.this instanceof LTCPendingOrderView)
                            && exception instanceof HttpRequester.ApiAccountLockedException) {
                        toast.showResource(
                                R.string.okcoin_on_exception_order_not_found_on_cancel, 0, 500);
                        isCommited = true;
                    }
                    if (!isCommited) {
                        ExceptionHandler.handle(exception, OrderListView.this);
                    }
                }
            });
            request.setRunInBackground(isBackgroundQuery);

            sendRequest(request);
        }
            break;
        // Trailing orders follow the same pattern. The guard compares against TRAILING, so a late
        // trailing reply cannot overwrite another type's rows.
        case SelectArea.StrategyType.TRAILING: {
            GetTraceOrderRequest request = createTraceOrderRequest();
            request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object arg) {
                    if (selectedMode != SelectArea.StrategyType.TRAILING) return;
                    @SuppressWarnings("deprecation")
                    ArrayList<GetOrderRequest.Order> orders = ((GetTraceOrderRequest) task)
                            .getResponseConverted();
                    if (orders.size() == 0) {
                        if (GetOrderRequest.STATUS.COMPLETE == getListStatus()) {
                            toast.showResource(R.string.okcoin_on_exception_order_not_found, 0, 500);
                        } else {
                            toast.showResource(R.string.order_list_empty, 0, 500);
                        }

                    } else {
                        toast.hideDelayed(500);
                    }

                    listView.completeRefresh();
                    orderAdapter.setItems(orders);
                }

                @Override
                public void onException(QueueItem task, Exception exception) {
                    orderAdapter.setItems(null);
                    listView.completeRefresh();

                    boolean isCommited = false;

                    listView.completeRefresh();

                    if ((OrderListView.this instanceof BTCPendingOrderView || OrderListView.this instanceof LTCPendingOrderView)
                            && exception instanceof HttpRequester.ApiAccountLockedException) {
                        toast.showResource(
                                R.string.okcoin_on_exception_order_not_found_on_cancel, 0, 500);
                        isCommited = true;
                    }
                    if (!isCommited) {
                        ExceptionHandler.handle(exception, OrderListView.this);
                    }
                }
            });
            request.setRunInBackground(isBackgroundQuery);

            sendRequest(request);
        }
            break;
        // Iceberg orders follow the same pattern, with the guard keyed to ICEBERG.
        case SelectArea.StrategyType.ICEBERG: {
            final GetIcebergOrderRequest request = createIcebergOrderRequest();
            request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object arg) {
                    if (selectedMode != SelectArea.StrategyType.ICEBERG) return;
                    @SuppressWarnings("deprecation")
                    ArrayList<GetOrderRequest.Order> orders = ((GetIcebergOrderRequest) task)
                            .getResponseConverted();
                    if (orders.size() == 0) {
                        if (GetOrderRequest.STATUS.COMPLETE == getListStatus()) {
                            toast.showResource(R.string.okcoin_on_exception_order_not_found, 0, 500);
                        } else {
                            toast.showResource(R.string.order_list_empty, 0, 500);
                        }
                    } else {
                        toast.hideDelayed(500);
                    }

                    listView.completeRefresh();
                    orderAdapter.setItems(orders);

                }

                @Override
                public void onException(QueueItem task, Exception exception) {
                    orderAdapter.setItems(null);
                    listView.completeRefresh();

                    boolean isCommited = false;

                    listView.completeRefresh();

                    if ((OrderListView.this instanceof BTCPendingOrderView || OrderListView.this instanceof LTCPendingOrderView)
                            && exception instanceof HttpRequester.ApiAccountLockedException) {
                        toast.showResource(
                                R.string.okcoin_on_exception_order_not_found_on_cancel, 0, 500);
                        isCommited = true;
                    }
                    if (!isCommited) {
                        ExceptionHandler.handle(exception, OrderListView.this);
                    }
                }

            });
            request.setRunInBackground(isBackgroundQuery);

            sendRequest(request);
        }
            break;
        // TWAP orders follow the same pattern, with the guard keyed to TWAP.
        case SelectArea.StrategyType.TWAP: {
            final GetTWAPOrderRequest request = createTWAPOrderRequest();
            request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object arg) {
                    if (selectedMode != SelectArea.StrategyType.TWAP) return;
                    @SuppressWarnings("deprecation")
                    ArrayList<GetOrderRequest.Order> orders = ((GetTWAPOrderRequest) task)
                            .getResponseConverted();
                    if (orders.size() == 0) {
                        if (GetOrderRequest.STATUS.COMPLETE == getListStatus()) {
                            toast.showResource(R.string.okcoin_on_exception_order_not_found, 0, 500);
                        } else {
                            toast.showResource(R.string.order_list_empty, 0, 500);
                        }

                    } else {
                        toast.hideDelayed(500);
                    }

                    listView.completeRefresh();
                    orderAdapter.setItems(orders);
                }

                @Override
                public void onException(QueueItem task, Exception exception) {
                    orderAdapter.setItems(null);
                    listView.completeRefresh();
                    boolean isCommited = false;

                    listView.completeRefresh();

                    if ((OrderListView.this instanceof BTCPendingOrderView || OrderListView.this instanceof LTCPendingOrderView)
                            && exception instanceof HttpRequester.ApiAccountLockedException) {
                        toast.showResource(
                                R.string.okcoin_on_exception_order_not_found_on_cancel, 0, 500);
                        isCommited = true;
                    }
                    if (!isCommited) {
                        ExceptionHandler.handle(exception, OrderListView.this);
                    }
                }
            });
            request.setRunInBackground(isBackgroundQuery);

            sendRequest(request);
        }
            break;
        // A type with no case here sends no request and leaves the adapter and refresh indicator
        // untouched.
        default:
            break;
        }

    }

    /**
     * Loads plain LIMIT orders through the subclass factory. It is also called directly after a
     * LIMIT cancel succeeds, which skips the switch in loadOrders; it has the same empty-list and
     * error handling as the other branches.
     */
    private void loadNormalOrders(boolean isBackQuery) {
        final GetOrderRequest request = createNormalOrderRequest();
        request.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object arg) {
                // The guard is keyed to LIMIT, so if a cancel reload returns after the user has
                // switched type, it is discarded.
                if (selectedMode != SelectArea.StrategyType.LIMIT) return;
                @SuppressWarnings("deprecation")
                ArrayList<GetOrderRequest.Order> orders = ((GetOrderRequest) task)
                        .getResponseConverted();
                if (orders.size() == 0) {
                    if (GetOrderRequest.STATUS.COMPLETE == getListStatus()) {
                        toast.showResource(R.string.okcoin_on_exception_order_not_found, 0, 500);
                    } else {
                        toast.showResource(R.string.order_list_empty, 0, 500);
                    }
                } else {
                    toast.hideDelayed(500);
                }

                listView.completeRefresh();
                orderAdapter.setItems(orders);
            }

            @Override
            public void onException(QueueItem task, Exception exception) {
                orderAdapter.setItems(null);
                listView.completeRefresh();

                boolean isCommited = false;

                listView.completeRefresh();
                if ((OrderListView.this instanceof BTCPendingOrderView || OrderListView.this instanceof LTCPendingOrderView)
                        && exception instanceof HttpRequester.ApiAccountLockedException) {
                    toast.showResource(R.string.okcoin_on_exception_order_not_found_on_cancel,
                            0, 500);
                    isCommited = true;
                }
                if (!isCommited) {
                    ExceptionHandler.handle(exception, OrderListView.this);
                }
            }

        });

        // isBackQuery is true only when the load comes from pull-to-refresh.
        request.setRunInBackground(isBackQuery);
        sendRequest(request);
    }

    /**
     * Pull-to-refresh handler. It clears any message on screen and reloads the current type as a
     * background query, so no blocking or loading UI appears over the gesture's own indicator.
     */
    private OPullRefreshListView.OnRefreshListener refreshListener = new OPullRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            toast.hide();

            loadOrders(selectedMode, true);
        }
    };

    /**
     * Called by the selector whenever the user chooses a type, including the one already shown.
     */
    SelectArea.StrategyTypeListener strategyTypeListener = new SelectArea.StrategyTypeListener() {

        @Override
        public void onStrategyTypeChanged(int strategyType) {
            // Only a real change of type clears the adapter. Rows bind from selectedMode, so old
            // rows left in place would be redrawn with the new type's labels and fields.
            if (selectedMode != strategyType) {
                selectedMode = strategyType;
                orderAdapter.setItems(null);
            }
            // Reloads even when the same type is chosen again, so re-tapping the current type
            // works as a manual refresh.
            loadOrders(selectedMode, false);
        }
    };

    /**
     * Row prefixes set by reset: coinSymbol goes before coin amounts and currencySymbol before
     * prices and currency amounts.
     */
    String coinSymbol;
    String currencySymbol;

    /**
     * Exposes the shared strategy type to other classes. The field is static, so the value is the
     * same whichever order view set it.
     */
    public static int getStatus() {
        return selectedMode;
    }

    /**
     * Supplies the LIMIT-order request for this view's coin. It is called again on every load,
     * because each request object is sent once.
     */
    protected abstract GetOrderRequest createNormalOrderRequest();

    /**
     * Coin code used in two places: reset compares it with 0 to choose the coin prefix, and
     * cancels of non-LIMIT orders pass it to CancelEntrustOrderRequest.setSymbol.
     */
    protected abstract int getSymbol();

    protected abstract GetPlanOrderRequest createPlanOrderRequest();

    protected abstract GetTraceOrderRequest createTraceOrderRequest();

    protected abstract GetOCOOrderRequest createOCOOrderRequest();

    protected abstract GetIcebergOrderRequest createIcebergOrderRequest();

    protected abstract GetTWAPOrderRequest createTWAPOrderRequest();

    /**
     * Decides which message an empty result shows. COMPLETE selects the order-not-found text, and
     * any other status selects order_list_empty.
     */
    public abstract GetOrderRequest.STATUS getListStatus();

    /**
     * Adapter whose only customization is the row view it creates. Items come in through setItems
     * from the load callbacks.
     */
    final class OrderAdapter extends ItemAdapter<GetOrderRequest.Order> {

        OrderAdapter() {
        }

        @Override
        public final OItemView<GetOrderRequest.Order> createItemView() {
            // Each row is an inner OrderItemView, so it can read selectedMode, the symbol prefixes
            // and cancelClickListener from the enclosing view.
            return new OrderItemView(getContext());
        }
    }

    /**
     * One order row. onCreate looks up its child views once, and onResume fills them from
     * mDataProvider according to the current selectedMode.
     */
    class OrderItemView extends OItemView<GetOrderRequest.Order> {

        public OrderItemView(Context context) {
            super(context);
        }

        /**
         * Rows three to five and the deal-volume row are shown or hidden per strategy type,
         * because each type displays a different number of fields.
         */
        private LinearLayout threeLayout, fourLayout, fiveLayout, dealVolumeLayout;
        protected TextView actionButton, statusText, createDateText,
                oneLabel, oneValue, twoLabel, twoValue, typeText,
                volumeText, volumeLabel, dealVolumeText, dealVolumeLabel;
        private TextView threeLabel,
                threeValue, fourLabel, fourValue, fiveLabel, fiveValue;

        /**
         * Colors are resolved once per row view: green marks buy sides and red marks sell sides in
         * typeText.
         */
        final int greenColor = getResources().getColor(R.color.trading_green);
        final int redColor = getResources().getColor(R.color.trading_red);

        /**
         * Inflates list_item_order_v2 and caches every child view. onResume depends on all of
         * these fields being set, so the ids must exist in that layout.
         */
        @Override
        public void onCreate() {

            setContentView(R.layout.list_item_order_v2);

            actionButton = (TextView) getViewById(R.id.button);
            statusText = (TextView) getViewById(R.id.status);
            createDateText = (TextView) getViewById(R.id.create_date);
            typeText = (TextView) getViewById(R.id.type);
            volumeLabel = (TextView) getViewById(R.id.volume_label);
            volumeText = (TextView) getViewById(R.id.volume);
            dealVolumeText = (TextView) getViewById(R.id.deal_volume);
            dealVolumeLabel = (TextView) getViewById(R.id.deal_volume_label);
            oneLabel = (TextView) getViewById(R.id.one_label);
            oneValue = (TextView) getViewById(R.id.one_value);
            twoLabel = (TextView) getViewById(R.id.two_label);
            twoValue = (TextView) getViewById(R.id.two_value);
            threeLabel = (TextView) getViewById(R.id.three_label);
            threeValue = (TextView) getViewById(R.id.three_value);
            fourLabel = (TextView) getViewById(R.id.four_label);
            fourValue = (TextView) getViewById(R.id.four_value);
            fiveLabel = (TextView) getViewById(R.id.five_label);
            fiveValue = (TextView) getViewById(R.id.five_value);
            threeLayout = (LinearLayout) getViewById(R.id.ll_three);
            fourLayout = (LinearLayout) getViewById(R.id.ll_four);
            fiveLayout = (LinearLayout) getViewById(R.id.ll_five);
            dealVolumeLayout = (LinearLayout) getViewById(R.id.ll_deal_volume);
        }

        /**
         * Binds mDataProvider, the order for this row. Labels, visibility and the cancel button
         * all depend on the static selectedMode, so the rows must come from the type currently
         * selected; the guards in the load callbacks ensure this.
         */
        @Override
        public void onResume() {

            // The creation date goes through NumberFormats.formatDateTime for every type, before
            // the type-specific fields are filled.
            createDateText.setText((NumberFormats
                    .formatDateTime(mDataProvider.mCreateDate)));
            // Show the extra rows used by the selected strategy type
            if (selectedMode == SelectArea.StrategyType.OCO) {
                threeLayout.setVisibility(View.VISIBLE);
                fourLayout.setVisibility(View.VISIBLE);
                fiveLayout.setVisibility(View.GONE);
            } else if (selectedMode == SelectArea.StrategyType.ICEBERG) {
                threeLayout.setVisibility(View.VISIBLE);
                fourLayout.setVisibility(View.GONE);
                fiveLayout.setVisibility(View.GONE);
            } else if (selectedMode == SelectArea.StrategyType.TWAP) {
                threeLayout.setVisibility(View.VISIBLE);
                fourLayout.setVisibility(View.VISIBLE);
                fiveLayout.setVisibility(View.VISIBLE);
            } else {
                threeLayout.setVisibility(View.GONE);
                fourLayout.setVisibility(View.GONE);
                fiveLayout.setVisibility(View.GONE);
            }

            // Fill in the row for the selected strategy type
            switch (selectedMode) {
            // LIMIT rows: row one shows the order price and row two the average deal price, and
            // the deal-volume row is visible.
            case SelectArea.StrategyType.LIMIT:
                dealVolumeLayout.setVisibility(View.VISIBLE);
                volumeLabel.setText(getResources().getString(R.string.order_volume));
                oneLabel.setText(R.string.order_price);
                // Status is a string code. "-1" shows order_canceled and "2" order_complete, and
                // neither can be canceled; "0" and "3" show pending and "1" partially filled, and
                // these three get a cancel button. A code matching no branch leaves statusText and
                // the button unchanged by this call.
                if ("-1".equals(mDataProvider.mStatus)) {
                    statusText.setText(R.string.order_canceled);
                    // INVISIBLE rather than GONE keeps the button's space, so the row layout does
                    // not shift between cancelable and finished orders.
                    actionButton.setVisibility(View.INVISIBLE);
                } else if ("0".equals(mDataProvider.mStatus)
                        || "3".equals(mDataProvider.mStatus)) {
                    statusText.setText(R.string.order_pending);
                    // The listener reads the order back from the tag, so the tag must be set on
                    // every row that shows the button.
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("1".equals(mDataProvider.mStatus)) {
                    statusText.setText(R.string.order_partially);
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("2".equals(mDataProvider.mStatus)) {
                    statusText.setText(R.string.order_complete);
                    actionButton.setVisibility(View.INVISIBLE);
                }

                // The side string picks label and color. "buy" with mRate "100" and mAmount "2"
                // shows buy_limit in green, oneValue as currencySymbol followed by 100, and volume
                // as coinSymbol followed by 2.
                if ("buy".equals(mDataProvider.mType)) {
                    typeText.setText(R.string.buy_limit);
                    typeText.setTextColor(greenColor);
                    oneValue.setText(currencySymbol
                            + mDataProvider.mRate);
                    volumeText.setText(coinSymbol
                            + mDataProvider.mAmount);
                } else if ("sell".equals(mDataProvider.mType)) {
                    typeText.setText(R.string.sell_limit);
                    typeText.setTextColor(redColor);
                    oneValue.setText(currencySymbol
                            + mDataProvider.mRate);
                    volumeText.setText(coinSymbol
                            + mDataProvider.mAmount);
                } else if ("buy_market".equals(mDataProvider.mType)) {
                    // A market buy has no price, so oneValue shows the order_market text and the
                    // volume is mRate with the currency prefix, not a coin amount.
                    typeText.setText(R.string.buy_market);
                    typeText.setTextColor(greenColor);
                    oneValue.setText(R.string.order_market);
                    volumeText.setText(currencySymbol
                            + mDataProvider.mRate);
                } else if ("sell_market".equals(mDataProvider.mType)) {
                    // A market sell also shows the order_market text, but its volume is mAmount
                    // with the coin prefix.
                    typeText.setText(R.string.sell_market);
                    typeText.setTextColor(redColor);
                    oneValue.setText(R.string.order_market);
                    volumeText.setText(coinSymbol
                            + mDataProvider.mAmount);
                }

                // The average deal price and the dealt amount are written for all LIMIT rows,
                // whatever the side, even when no branch above matched.
                twoValue.setText(currencySymbol
                        + mDataProvider.mAvgRate);
                twoLabel.setText(getResources().getString(R.string.deal_average_price));
                dealVolumeText.setText(coinSymbol
                        + mDataProvider.mDealAmount);

                break;
            // TRIGGER rows: row one is the trigger price taken from mRate, and row two the order
            // price, and the deal-volume row is hidden.
            case SelectArea.StrategyType.TRIGGER:
                volumeLabel.setText(getResources().getString(R.string.order_volume));
                // INVISIBLE keeps the deal-volume row's space, so rows of this type keep the same
                // height as LIMIT rows.
                dealVolumeLayout.setVisibility(View.INVISIBLE);
                oneLabel.setText(getResources().getString(R.string.trigger_price));
                oneValue.setText(currencySymbol
                        + mDataProvider.mRate);
                twoLabel.setText(getResources().getString(R.string.order_price));
                volumeLabel.setText(getResources().getString(R.string.order_volume));

                // Here "0" is pending and cancelable, "1" shows the ordered text with no button,
                // and "-1" shows canceled.
                if ("-1".equals(mDataProvider.mStatus)) {
                    statusText.setText(R.string.order_canceled);
                    actionButton.setVisibility(View.INVISIBLE);
                } else if ("0".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.pending));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("1".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.ordered));
                    actionButton.setVisibility(View.INVISIBLE);
                }

                // The checks on mType and mMarketed are separate ifs, but their conditions exclude
                // each other, so at most one applies. mType "1" is drawn as a buy and "2" as a
                // sell; mMarketed 0 is a limit order and 1 a market order.
                if ("1".equals(mDataProvider.mType)
                        && mDataProvider.mMarketed == 0) {
                    typeText.setText(R.string.buy_limit);
                    typeText.setTextColor(greenColor);
                    twoValue.setText(currencySymbol
                            + mDataProvider.mAvgRate);
                    volumeText.setText(coinSymbol
                            + mDataProvider.mAmount);
                }

                if ("1".equals(mDataProvider.mType)
                        && mDataProvider.mMarketed == 1) {
                    typeText.setText(R.string.buy_market);
                    typeText.setTextColor(greenColor);
                    // For market trigger orders, row two shows the order_market text instead of a
                    // price.
                    twoValue.setText(getResources().getString(R.string.order_market));
                    volumeText.setText(currencySymbol
                            + mDataProvider.mAmount);
                }

                if ("2".equals(mDataProvider.mType)
                        && mDataProvider.mMarketed == 0) {
                    typeText.setText(R.string.sell_limit);
                    typeText.setTextColor(redColor);
                    twoValue.setText(currencySymbol
                            + mDataProvider.mAvgRate);
                    volumeText.setText(coinSymbol
                            + mDataProvider.mAmount);
                }
                if ("2".equals(mDataProvider.mType)
                        && mDataProvider.mMarketed == 1) {
                    typeText.setText(R.string.sell_market);
                    typeText.setTextColor(redColor);
                    twoValue.setText(getResources().getString(R.string.order_market));
                    volumeText.setText(coinSymbol
                            + mDataProvider.mAmount);
                }
                break;
            // OCO rows use rows one to four for the two trigger/price pairs, read from the mSp and
            // mSl fields.
            case SelectArea.StrategyType.OCO:
                dealVolumeLayout.setVisibility(View.INVISIBLE);
                oneLabel.setText(getResources().getString(R.string.profit_trigger));
                twoLabel.setText(getResources().getString(R.string.profit_order));
                threeLabel.setText(getResources().getString(R.string.stop_trigger));
                fourLabel.setText(getResources().getString(R.string.stop_order));
                volumeLabel.setText(getResources().getString(R.string.order_volume));

                // For OCO the cancelable status is "1", not "0". "2" shows profit_triggered, "3"
                // stop_triggered and "-1" canceled, each with no button.
                if ("-1".equals(mDataProvider.mStatus)) {
                    statusText.setText(R.string.order_canceled);
                    actionButton.setVisibility(View.INVISIBLE);
                } else if ("1".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.pending));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("2".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.profit_triggered));
                    actionButton.setVisibility(View.INVISIBLE);
                } else if ("3".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.stop_triggered));
                    actionButton.setVisibility(View.INVISIBLE);
                }

                // The buy and sell branches fill the same four price fields; they differ in label,
                // color and the prefix on the amount.
                if ("1".equals(mDataProvider.mType)) {
                    typeText.setText(getResources().getString(R.string.order_buy));
                    typeText.setTextColor(greenColor);
                    oneValue.setText(currencySymbol
                            + mDataProvider.mSpTriggerPrice);
                    twoValue.setText(currencySymbol
                            + mDataProvider.mSpPrice);
                    threeValue.setText(currencySymbol
                            + mDataProvider.mSlTriggerPrice);
                    fourValue.setText(currencySymbol
                            + mDataProvider.mSlPrice);
                    // A buy OCO amount is shown with the currency prefix, while a sell uses the
                    // coin prefix.
                    volumeText.setText(currencySymbol
                            + mDataProvider.mAmount);
                }
                if ("2".equals(mDataProvider.mType)) {
                    typeText.setText(getResources().getString(R.string.order_sell));
                    typeText.setTextColor(redColor);
                    oneValue.setText(currencySymbol
                            + mDataProvider.mSpTriggerPrice);
                    twoValue.setText(currencySymbol
                            + mDataProvider.mSpPrice);
                    threeValue.setText(currencySymbol
                            + mDataProvider.mSlTriggerPrice);
                    fourValue.setText(currencySymbol
                            + mDataProvider.mSlPrice);
                    volumeText.setText(coinSymbol
                            + mDataProvider.mAmount);
                }
                break;
            // TRAILING rows show the trigger price in row one and the callback rate in row two.
            case SelectArea.StrategyType.TRAILING:
                dealVolumeLayout.setVisibility(View.INVISIBLE);
                oneLabel.setText(getResources().getString(R.string.trigger_price));
                oneValue.setText(currencySymbol
                                + mDataProvider.mRate);
                twoLabel.setText(getResources().getString(R.string.callback_rate));
                // mRange is shown as it arrives, with no symbol prefix.
                twoValue.setText(mDataProvider.mRange);
                volumeLabel.setText(getResources().getString(R.string.order_volume));

                if ("-1".equals(mDataProvider.mStatus)) {
                    statusText.setText(R.string.order_canceled);
                    actionButton.setVisibility(View.INVISIBLE);
                } else if ("0".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.pending));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("1".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.ordered));
                    actionButton.setVisibility(View.INVISIBLE);
                }

                // As with the other strategy types, a buy amount is given the currency prefix and
                // a sell amount the coin prefix.
                if ("1".equals(mDataProvider.mType)) {
                    typeText.setText(getResources().getString(R.string.order_buy));
                    typeText.setTextColor(greenColor);
                    volumeText.setText(currencySymbol
                            + mDataProvider.mAmount);
                }
                if ("2".equals(mDataProvider.mType)) {
                    typeText.setText(getResources().getString(R.string.order_sell));
                    typeText.setTextColor(redColor);
                    volumeText.setText(coinSymbol
                            + mDataProvider.mAmount);
                }
                break;
            // ICEBERG rows show the total and dealt amounts in the volume rows, the average single
            // order in row one, the price variance in row two and a price limit in row three.
            case SelectArea.StrategyType.ICEBERG:
                dealVolumeLayout.setVisibility(View.VISIBLE);
                volumeLabel.setText(getResources().getString(R.string.total_order_amount));
                oneLabel.setText(R.string.iceberg_average_order_amount);
                twoLabel.setText(R.string.iceberg_price_variance);
                // mDepthRange and mProtePrice are set before the side checks, so they are filled
                // even if mType matches neither branch.
                twoValue.setText(mDataProvider.mDepthRange);
                threeValue.setText(currencySymbol + mDataProvider.mProtePrice);

                // Iceberg statuses "0", "1" and "3" can be canceled. "2" shows ordered and "-1"
                // canceled, and neither gets a button.
                if ("-1".equals(mDataProvider.mStatus)) {
                    statusText.setText(R.string.order_canceled);
                    actionButton.setVisibility(View.INVISIBLE);
                } else if ("0".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.pending));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("1".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.order_ordered_part));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("2".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.ordered));
                    actionButton.setVisibility(View.INVISIBLE);
                } else if ("3".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.order_pause));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                }

                if ("1".equals(mDataProvider.mType)) {
                    typeText.setText(getResources().getString(R.string.order_buy));
                    typeText.setTextColor(greenColor);
                    volumeText.setText(currencySymbol
                            + mDataProvider.mTradeValue);
                    dealVolumeText.setText(currencySymbol
                            + mDataProvider.mDealValue);
                    oneValue.setText(currencySymbol
                            + mDataProvider.mSingleAvg);
                    // The label for row three depends on the side: buys show the highest-price
                    // label and sells the lowest-price label, both over the same mProtePrice
                    // value.
                    threeLabel.setText(R.string.iceberg_price_highest);
                }
                if ("2".equals(mDataProvider.mType)) {
                    typeText.setText(getResources().getString(R.string.order_sell));
                    typeText.setTextColor(redColor);
                    volumeText.setText(coinSymbol
                            + mDataProvider.mTradeValue);
                    dealVolumeText.setText(coinSymbol
                            + mDataProvider.mDealValue);
                    oneValue.setText(coinSymbol
                            + mDataProvider.mSingleAvg);
                    threeLabel.setText(R.string.iceberg_price_lowest);
                }
                break;
            // TWAP rows use all five extra rows: price variance, sweep ratio, per-order limit, a
            // price limit and the time interval.
            case SelectArea.StrategyType.TWAP:
                dealVolumeLayout.setVisibility(View.VISIBLE);
                volumeLabel.setText(getResources().getString(R.string.total_order_amount));
                oneLabel.setText(R.string.order_price_variance);
                twoLabel.setText(R.string.order_sweep_ratip);
                threeLabel.setText(R.string.order_per_limit);
                fiveLabel.setText(R.string.order_time_Interval);
                // The ratio, range and interval values are shown as they arrive, with no prefix.
                // Only the price limit in row four gets the currency prefix.
                oneValue.setText(mDataProvider.mPriceRange);
                twoValue.setText(mDataProvider.mOrderRatio);
                fourValue.setText(currencySymbol + mDataProvider.mProtePrice);
                fiveValue.setText(mDataProvider.mOrderInterval);

                // TWAP has five status codes: "0", "1", "2" and "4" can be canceled, while "3"
                // shows ordered and "-1" canceled, with no button.
                if ("-1".equals(mDataProvider.mStatus)) {
                    statusText.setText(R.string.order_canceled);
                    actionButton.setVisibility(View.INVISIBLE);
                } else if ("0".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.pending));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("1".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.order_ordered_part));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("2".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.order_wait));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                } else if ("3".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.ordered));
                    actionButton.setVisibility(View.INVISIBLE);
                } else if ("4".equals(mDataProvider.mStatus)) {
                    statusText.setText(getResources().getString(R.string.order_pause));
                    actionButton.setOnClickListener(cancelClickListener);
                    actionButton.setTag(mDataProvider);
                    actionButton.setVisibility(View.VISIBLE);
                }

                if ("1".equals(mDataProvider.mType)) {
                    typeText.setText(getResources().getString(R.string.order_buy));
                    typeText.setTextColor(greenColor);
                    volumeText.setText(currencySymbol
                            + mDataProvider.mTradeValue);
                    dealVolumeText.setText(currencySymbol
                            + mDataProvider.mDealValue);
                    // mSingleMax goes in row three with a prefix chosen by side, and row four's
                    // label changes between highest and lowest price, mirroring the iceberg rows.
                    threeValue.setText(currencySymbol
                            + mDataProvider.mSingleMax);
                    fourLabel.setText(R.string.iceberg_price_highest);
                }

                if ("2".equals(mDataProvider.mType)) {
                    typeText.setText(getResources().getString(R.string.order_sell));
                    typeText.setTextColor(redColor);
                    volumeText.setText(coinSymbol
                            + mDataProvider.mTradeValue);
                    dealVolumeText.setText(coinSymbol
                            + mDataProvider.mDealValue);
                    threeValue.setText(coinSymbol
                            + mDataProvider.mSingleMax);
                    fourLabel.setText(R.string.iceberg_price_lowest);
                }
                break;
            }
        }
    }

    /**
     * Shared by the cancel button of every row. It confirms with a dialog, then picks the cancel
     * request by the current selectedMode, not by the order itself.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the order set in onResume. A button with no tag does nothing.
            final GetOrderRequest.Order order = (GetOrderRequest.Order) v.getTag();
            if (order != null) {
                DialogBuilder dlg = new DialogBuilder(OrderListView.this.getContext());
                dlg.setMessage(R.string.order_pending_cancel_dialog_msg);
                dlg.setPositiveText(R.string.ok);
                dlg.setNegativeText(R.string.cancel);
                dlg.setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public boolean onPositive(DialogBuilder dl) {
                        // LIMIT orders use CancelOrderRequest, and every other strategy type uses
                        // CancelEntrustOrderRequest together with the coin code.
                        if (selectedMode == SelectArea.StrategyType.LIMIT) {
                            CancelOrderRequest request = new CancelOrderRequest();
                            request.setOrder(order);
                            request.addListener(new AbstractNetTask() {
                                @Override
                                public void onComplete(NetTask task, Object arg) {
                                    // After a LIMIT cancel completes, a loading message is shown
                                    // and the LIMIT list reloads in the foreground.
                                    toast.showResource(R.string.loading_orders);
                                    loadNormalOrders(false);
                                }

                                @Override
                                public void onException(QueueItem item, Exception t) {
                                    ExceptionHandler.handle(t, OrderListView.this);
                                }
                            });
                            // The cancel runs in the foreground with the UI blocked, so the user
                            // cannot start a second cancel while the first is in flight.
                            request.setRunInBackground(false);
                            request.setBlockUI(true);

                            sendRequest(request);

                            // 撤单统计
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The analytics event is sent as soon as the request is queued, before
                            // any reply, so it counts cancel attempts. The order id and symbol are
                            // read back from the request.
                            map.put("OrderId", request.getOrder().mOrderId);
                            map.put("Symbol", request.getOrder().mSymbol);
                            MobclickAgent.onEvent(OrderListView.this.getContext(),
                                    cancelOrderEvent, map);
                        } else {

                            CancelEntrustOrderRequest request = new CancelEntrustOrderRequest();

                            // The coin code comes from getSymbol(), so the same cancel path serves
                            // each coin's subclass.
                            request.setSymbol(getSymbol());

                            request.setOrder(order);
                            request.addListener(new AbstractNetTask() {

                                @Override
                                public void onComplete(NetTask task, Object arg) {
                                    // The reply object arrives as arg and is cast to
                                    // CancelEntrustOrderRes, which is read for its errorCode.
                                    CancelEntrustOrderRequest.CancelEntrustOrderRes res = (CancelEntrustOrderRequest.CancelEntrustOrderRes) arg;

                                    // errorCode 0 reloads whichever type is now selected. Any
                                    // other code shows the message from ErrorCodeUtil with a
                                    // duration of 3000, and the list is not reloaded.
                                    if (res.errorCode == 0) {
                                        toast.showResource(R.string.loading_orders);
                                        loadOrders(selectedMode, false);
                                    } else {
                                        toast.show(ErrorCodeUtil.getMsgByCode(res.errorCode), 3000);
                                    }
                                }

                                @Override
                                public void onException(QueueItem item, Exception t) {
                                    ExceptionHandler.handle(t, OrderListView.this);
                                }
                            });
                            request.setRunInBackground(false);
                            request.setBlockUI(true);

                            sendRequest(request);

                            // 撤单统计
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Same analytics event as the LIMIT branch, logged once the request is
                            // queued.
                            map.put("OrderId", request.getOrder().mOrderId);
                            map.put("Symbol", request.getOrder().mSymbol);
                            MobclickAgent.onEvent(OrderListView.this.getContext(),
                                    cancelOrderEvent, map);
                        }
                        // Both dialog buttons return false from their callbacks.
                        return false;
                    }

                    @Override
                    public boolean onNegative() {
                        return false;
                    }
                });
                // Nothing is sent until the user confirms. The negative button only closes the
                // dialog path, with no request.
                dlg.show();
            }
        }
    };
}
