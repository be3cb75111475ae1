/*
 * Shows one coin's futures orders in a pull-to-refresh list for the strategy type picked in a
 * selector, and lets the user cancel open ones. A type change, a pull or refresh() calls
 * loadOrders, which maps the type through StrategySwitch to one of five list requests. Each
 * request has its own task that hands the response back to handleOrderResponse, and only the
 * request sent last may fill OrderAdapter. Rows are OrderItemView objects that read the static
 * currentOrderType at bind time to choose labels and status codes, so the list data and the
 * selected type must change together. Cancelling goes through a confirm dialog to cancelOrder,
 * whose task reloads the list; onCreate must run before refresh or loadOrders, since it creates
 * the views they use.
 */
package com.brinerix.trader.ui.futures.order;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureCancelOrderRequest;
import com.brinerix.trader.request.FutureGetIceOrderRequest;
import com.brinerix.trader.request.FutureGetOrderRequest;
import com.brinerix.trader.request.FutureGetPlanOrderRequest;
import com.brinerix.trader.request.FutureGetTWAPOrderRequest;
import com.brinerix.trader.request.FutureGetTrackOrderRequest;
import com.brinerix.trader.request.FutureNetHelper;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;
import com.brinerix.trader.ui.futures.Refreshable;
import com.brinerix.trader.ui.trade.buysell.widget.SelectArea;
import com.brinerix.trader.util.ContractIds;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.recycler.MaoRecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Futures orders of one coin, listed by strategy type: regular (limit and market), trigger,
 * trailing, iceberg and TWAP. orderType 0 lists open orders and 1 finished ones; subclasses build
 * the strategy requests with the matching status.
 */
public abstract class FuturesOrdersViewV2 extends MultiStateView implements Refreshable {

    /**
     * Selected strategy type, one of {@link SelectArea.StrategyType}. It is static, so every
     * futures order list shares it, and FutureCancelOrderRequest reads it through getStatus() to
     * pick the cancel endpoint.
     */
    static int currentOrderType = SelectArea.StrategyType.LIMIT;

    /**
     * 0 for BTC, any other value for LTC. Read when each request is built.
     */
    protected int symbol = 0;

    /**
     * 0 lists open orders (rows get a cancel button), 1 lists finished orders.
     */
    protected int orderType = 0;

    /**
     * Created in onCreate; the tasks reach these through their owner to stop the refresh, empty
     * the list or show the empty notice.
     */
    protected MaoRecyclerView refreshView;
    protected OrderAdapter orderAdapter;
    protected OToast tipView;
    protected SelectArea selectArea;

    /**
     * The list request sent last; responses of earlier requests are ignored.
     */
    private HttpRequester latestOrderRequest;

    /**
     * Builds no views; onCreate does, and refresh, loadOrders and the tasks all use what it finds,
     * so it must run first.
     */
    public FuturesOrdersViewV2(Context context) {
        super(context);
    }

    public FuturesOrdersViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getStatus() {
        return currentOrderType;
    }

    /**
     * Takes effect on the next request built; rows bound afterwards also take their price format
     * from it.
     */
    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    /**
     * Also decides at bind time whether rows show the cancel button.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * The regular list request is built in loadOrders itself, while these four are left to the
     * subclass together with their coin and status fields.
     */
    protected abstract FutureGetPlanOrderRequest createPlanOrderRequest();

    protected abstract FutureGetTrackOrderRequest createTrackOrderRequest();

    protected abstract FutureGetIceOrderRequest createIceOrderRequest();

    protected abstract FutureGetTWAPOrderRequest createTwapOrderRequest();

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.view_futures_orders_v2);

        tipView = (OToast) findView(R.id.toast);
        // The same OToast goes into the inherited toast field as well.
        toast = tipView;

        selectArea = (SelectArea) findView(R.id.selector);
        // Futures have no OCO orders, so the menu leaves that entry out.
        selectArea.setTrading(false);
        selectArea.setOnChangeStrategyTypeListener(new SelectArea.StrategyTypeListener() {
            @Override
            public void onStrategyTypeChanged(int type) {
                // Rows are rebound with the new type's labels and status codes, so old rows are
                // dropped at once instead of showing under the wrong labels until the new list
                // arrives; picking the same type again keeps them during the reload.
                if (type != currentOrderType) {
                    orderAdapter.setData(null);
                }
                // Set before loading: loadOrders uses its argument, but row binding, cancels and
                // later pulls read this static value.
                currentOrderType = type;
                loadOrders(type);
            }
        });

        refreshView = (MaoRecyclerView) findView(R.id.list_view);
        refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        orderAdapter = new OrderAdapter();
        refreshView.setAdapter(orderAdapter);
        // Each list is one page, so reaching the end asks for nothing more.
        refreshView.setNoMoreData(true);
        refreshView.setRecyclerListener(new MaoRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                tipView.hide();
                // A pull reloads the type selected now, which every futures order list shares.
                loadOrders(currentOrderType);
            }

            @Override
            public void onLoadMore() {
                // Ends the load-more state at once, as no further page exists.
                refreshView.stopRefresh();
            }
        });
    }

    /**
     * Runs on every resume and whenever FuturesView changes the contract: takes the coin of the
     * selected contract, shows the shared strategy type in the selector and reloads it.
     */
    @Override
    public void refresh() {
        // The coin is set first because every request that loadOrders builds reads symbol.
        setSymbol(FuturesTickerHolder.getInstance().getCachedIndex());
        selectArea.applyStrategyType(currentOrderType);
        loadOrders(currentOrderType);
    }

    /**
     * Sends the list request of the given strategy type. A type with no futures list (OCO) sends
     * nothing.
     */
    final void loadOrders(int type) {
        HttpRequester request;
        // type must lie between 1 and the number of strategy types, since it indexes at type - 1;
        // for example LIMIT maps to case 1 and the regular order request.
        switch (StrategySwitch.areaTypeMap[type - 1]) {
            case 1: {
                FutureGetOrderRequest.FutureGetOrderReq req = new FutureGetOrderRequest.FutureGetOrderReq();
                req.symbol = symbol;
                // Open lists ask for pending orders, finished lists for history.
                req.status = orderType == 0 ? FutureGetOrderRequest.FutureGetOrderReq.STATUS_PENDING
                        : FutureGetOrderRequest.FutureGetOrderReq.STATUS_HISTORY;
                FutureGetOrderRequest r = new FutureGetOrderRequest();
                r.setRequest(req);
                // Each request carries its own task, which passes the response back to
                // handleOrderResponse on this view.
                r.addListener(new NormalOrdersTask(this));
                request = r;
                break;
            }
            case 2: {
                FutureGetPlanOrderRequest r = createPlanOrderRequest();
                r.addListener(new PlanOrdersTask(this));
                request = r;
                break;
            }
            case 3: {
                FutureGetTrackOrderRequest r = createTrackOrderRequest();
                r.addListener(new TrackOrdersTask(this));
                request = r;
                break;
            }
            case 4: {
                FutureGetIceOrderRequest r = createIceOrderRequest();
                r.addListener(new IceOrdersTask(this));
                request = r;
                break;
            }
            case 5: {
                FutureGetTWAPOrderRequest r = createTwapOrderRequest();
                r.addListener(new TwapOrdersTask(this));
                request = r;
                break;
            }
            default:
                return;
        }
        // Recorded before sending, so this request's response is the only one handleOrderResponse
        // accepts until the next load.
        latestOrderRequest = request;
        sendRequest(request);
    }

    /**
     * Shows the converted list of any of the five order requests.
     */
    @SuppressWarnings("unchecked")
    final void handleOrderResponse(HttpRequester request) {
        // Example: the user picks trigger, then iceberg before the trigger list returns; when the
        // trigger response arrives latestOrderRequest is the iceberg request, so it is dropped
        // instead of being shown under iceberg labels.
        if (request != latestOrderRequest) {
            return;
        }
        // All five requests convert to a list of FutureGetOrderRequest.Order, so one adapter and
        // one row view serve every strategy type.
        List<FutureGetOrderRequest.Order> orders = (List<FutureGetOrderRequest.Order>) request.getResponseConverted();
        refreshView.stopRefresh();
        // An empty answer shows the empty notice, and the adapter below is cleared too, since
        // setData treats null and an empty list alike.
        if (orders == null || orders.size() == 0) {
            tipView.showResource(R.string.order_list_empty, 0, 500);
        } else {
            tipView.hide();
        }
        orderAdapter.setData(orders);
    }

    /**
     * Cancels one order at the endpoint of the current strategy type, then reloads the list.
     */
    final void cancelOrder(FutureGetOrderRequest.Order order) {
        FutureCancelOrderRequest.FutureCancelOrderReq req = new FutureCancelOrderRequest.FutureCancelOrderReq();
        // Only the order and contract ids are sent; the selected strategy type picks the endpoint.
        req.orderId = order.orderId;
        req.contractId = order.contractId;
        FutureCancelOrderRequest request = new FutureCancelOrderRequest();
        request.setRequest(req);
        // Its task reloads the current list on success, so the order's new state shows.
        request.addListener(new CancelOrderTask(this));
        // Unlike the list requests, this one is flagged to run in the foreground and to block the
        // UI while it is pending.
        request.setRunInBackground(false);
        request.setBlockUI(true);
        sendRequest(request);
    }

    final class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter's own list; setData replaces its content, never the list itself.
         */
        final List<FutureGetOrderRequest.Order> data = new ArrayList<FutureGetOrderRequest.Order>();

        /**
         * null empties the list.
         */
        void setData(List<? extends FutureGetOrderRequest.Order> orders) {
            // Copies the given rows, so the adapter does not hold the response's list.
            data.clear();
            if (orders != null) {
                data.addAll(orders);
            }
            // Rebinds every row, since a new list may share nothing with the old one.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built in code, and onCreate runs here once so the row's views exist before
            // any bind.
            OrderItemView itemView = new OrderItemView(getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.onCreate();
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrderItemView itemView = (OrderItemView) holder.itemView;
            itemView.setPositon(position);
            // The order must be set before onResume, which reads mDataProvider to fill the row.
            itemView.setDataProvider(data.get(position));
            itemView.onResume();
        }
    }

    /**
     * One order. Which fields are shown, and what a status code means, depend on the strategy
     * type selected when the row is bound.
     */
    class OrderItemView extends OItemView<FutureGetOrderRequest.Order> {

        /**
         * Looked up once per row view; buy sides use green and sell sides red.
         */
        final int greenColor = getResources().getColor(R.color.futures_green);
        final int redColor = getResources().getColor(R.color.futures_red);
        /**
         * Format with one placeholder for the leverage number, shown after the contract type.
         */
        final String leverageFormat = getResources().getString(R.string.futures_leverage_value);

        TextView typeText;
        TextView contractText;
        TextView statusText;
        TextView dateText;
        TextView priceLabel;
        TextView priceText;
        TextView amountLabel;
        TextView amountText;
        TextView cancelButton;

        public OrderItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.list_item_futures_order_v2);
            typeText = (TextView) getViewById(R.id.type);
            contractText = (TextView) getViewById(R.id.contract);
            statusText = (TextView) getViewById(R.id.status);
            dateText = (TextView) getViewById(R.id.create_date);
            priceLabel = (TextView) getViewById(R.id.one_label);
            priceText = (TextView) getViewById(R.id.one_value);
            amountLabel = (TextView) getViewById(R.id.two_label);
            amountText = (TextView) getViewById(R.id.two_value);
            cancelButton = (TextView) getViewById(R.id.button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmCancel();
                }
            });
        }

        /**
         * A regular order already being cancelled only gets a notice; any other order is cancelled
         * after the user confirms.
         */
        final void confirmCancel() {
            // Captured now, because a recycled row may be rebound to another order while the
            // dialog is open, and the cancel must go to the order the user tapped.
            final FutureGetOrderRequest.Order order = mDataProvider;
            DialogBuilder dialog = new DialogBuilder(getContext());
            // Only regular orders are compared with STATUS_CANCELING; the other types use their
            // own status codes, as setStatus shows.
            if (currentOrderType == SelectArea.StrategyType.LIMIT
                    && order.status == FutureGetOrderRequest.Order.STATUS_CANCELING) {
                dialog.setMessage(R.string.futures_order_canceling_msg);
                dialog.setPositiveText(R.string.ok);
                dialog.setListener(new NoticeListener(this));
                dialog.show();
                return;
            }
            dialog.setMessage(R.string.order_cancel_dialog_msg);
            dialog.setPositiveText(R.string.ok);
            dialog.setNegativeText(R.string.cancel);
            dialog.setListener(new DialogBuilder.DialogListener() {
                @Override
                public boolean onPositive(DialogBuilder box) {
                    cancelOrder(order);
                    return false;
                }

                @Override
                public boolean onNegative() {
                    return false;
                }
            });
            dialog.show();
        }

        @Override
        public void onResume() {
            FutureGetOrderRequest.Order order = mDataProvider;
            // Price decimals depend on the coin, so the format is taken for the current symbol at
            // each bind.
            NumberFormat priceFormat = FuturesSettings.getNumberFormat(getContext(), symbol);

            // 1 open long and 4 close short buy, 2 open short and 3 close long sell.
            switch (order.type) {
                case FutureGetOrderRequest.Order.TYPE_OPEN_LONG:
                    typeText.setText(R.string.futures_open_long);
                    typeText.setTextColor(greenColor);
                    break;
                case FutureGetOrderRequest.Order.TYPE_OPEN_SHORT:
                    typeText.setText(R.string.futures_open_short);
                    typeText.setTextColor(redColor);
                    break;
                case FutureGetOrderRequest.Order.TYPE_CLOSE_LONG:
                    typeText.setText(R.string.futures_close_long);
                    typeText.setTextColor(redColor);
                    break;
                case FutureGetOrderRequest.Order.TYPE_CLOSE_SHORT:
                    typeText.setText(R.string.futures_close_short);
                    typeText.setTextColor(greenColor);
                    break;
                default:
                    typeText.setText("");
                    break;
            }
            // Example: the contract type, a space, then leverageFormat filled with the formatted
            // leverRate.
            contractText.setText(ContractIds.getContractType(order.contractId) + " "
                    + String.format(leverageFormat, NumberFormats.formatNumber(order.leverRate)));
            dateText.setText(NumberFormats.formatDateTime(order.createdDate));
            // Only open lists offer cancelling.
            cancelButton.setVisibility(orderType == 0 ? View.VISIBLE : View.GONE);

            // Read at bind time, so rows bound after a type change get the new type's labels.
            switch (currentOrderType) {
                case SelectArea.StrategyType.LIMIT:
                    priceLabel.setText(R.string.order_price);
                    priceText.setText("$" + priceFormat.format(order.price));
                    amountLabel.setText(R.string.order_volume);
                    amountText.setText(NumberFormats.formatNumber(order.dealAmount) + "/" + NumberFormats.formatNumber(order.amount));
                    // Regular orders use the named status constants of
                    // FutureGetOrderRequest.Order.
                    setStatus(order.status, FutureGetOrderRequest.Order.STATUS_CANCELLED, FutureGetOrderRequest.Order.STATUS_PENDING,
                            FutureGetOrderRequest.Order.STATUS_PART, FutureGetOrderRequest.Order.STATUS_FILLED);
                    // Canceling is none of the four mapped states, so its label is set after
                    // setStatus has left the text empty.
                    if (order.status == FutureGetOrderRequest.Order.STATUS_CANCELING) {
                        statusText.setText(R.string.futures_order_canceling);
                    }
                    break;
                case SelectArea.StrategyType.TRIGGER:
                    priceLabel.setText(R.string.futures_trigger);
                    // A market plan order executes at the market price once triggered.
                    priceText.setText("$" + priceFormat.format(order.triggerPrice) + " / "
                            + (order.marketed == 1 ? getResources().getString(R.string.order_market) : "$" + priceFormat.format(order.price)));
                    amountLabel.setText(R.string.order_volume);
                    amountText.setText(NumberFormats.formatNumber(order.amount));
                    // plan: 0 pending, 1 triggered, 2 executed, -1 cancelled
                    setStatus(order.status, -1, 0, 1, 2);
                    break;
                case SelectArea.StrategyType.TRAILING:
                    priceLabel.setText(R.string.trading_trail_price_trigger_level);
                    // The trailing range is shown as the server sent it, without price formatting.
                    priceText.setText(order.range);
                    amountLabel.setText(R.string.order_volume);
                    amountText.setText(NumberFormats.formatNumber(order.amount));
                    setStatus(order.status, -1, 0, 1, 2);
                    break;
                case SelectArea.StrategyType.ICEBERG:
                    priceLabel.setText(R.string.iceberg_price_variance);
                    // Price variance, then the protection price in the coin's price format.
                    priceText.setText(order.depthRange + " / $" + priceFormat.format(order.protePrice));
                    amountLabel.setText(R.string.total_order_amount);
                    amountText.setText(NumberFormats.formatNumber(order.dealAmount) + "/" + NumberFormats.formatNumber(order.amount));
                    // iceberg: 0 pending, 1 frozen, 2 done, -1 cancelled
                    setStatus(order.status, -1, 0, 1, 2);
                    break;
                case SelectArea.StrategyType.TWAP:
                    priceLabel.setText(R.string.order_price_variance);
                    priceText.setText(order.priceRange + " / $" + priceFormat.format(order.protePrice));
                    amountLabel.setText(R.string.total_order_amount);
                    amountText.setText(NumberFormats.formatNumber(order.dealAmount) + "/" + NumberFormats.formatNumber(order.amount));
                    // TWAP: 0 not triggered, 3 pushed, 1 done, 2 cancelled
                    setStatus(order.status, 2, 0, 3, 1);
                    break;
            }
        }

        /**
         * Maps the type's own codes for cancelled, pending, partly done and done to their labels.
         * Any other code leaves the label empty.
         */
        final void setStatus(int status, int cancelled, int pending, int part, int done) {
            // Checked in this order, so if two codes were equal the earlier label would win; for a
            // trigger order status 2 matches done and shows order_complete, while status 5 matches
            // nothing.
            if (status == cancelled) {
                statusText.setText(R.string.order_canceled);
            } else if (status == pending) {
                statusText.setText(R.string.order_pending);
            } else if (status == part) {
                statusText.setText(R.string.order_partially);
            } else if (status == done) {
                statusText.setText(R.string.order_complete);
            } else {
                statusText.setText("");
            }
        }

        /**
         * Listener of the notice shown for a regular order already being cancelled; OK only closes
         * the dialog and no cancel is sent.
         */
        final class NoticeListener extends DialogBuilder.DialogListener
        {
            final FuturesOrdersViewV2.OrderItemView itemView;

            NoticeListener( final FuturesOrdersViewV2.OrderItemView p_itemView )
            {
                super();
                itemView = p_itemView;
            }

            @Override
            public final boolean onPositive(final DialogBuilder p_dialogBuilder)
            {
                // Closes the dialog itself before returning.
                p_dialogBuilder.dismiss();
                return false;
            }

            @Override
            public final boolean onNegative()
            {
                return false;
            }
        }
    }

    /**
     * Task of a TWAP list request; the iceberg, trailing and trigger tasks below work the same way
     * for their own request types.
     */
    static final class TwapOrdersTask extends AbstractNetTask
    {
        final FuturesOrdersViewV2 owner;

        TwapOrdersTask( final FuturesOrdersViewV2 p_owner )
        {
            super();
            owner = p_owner;
        }

        @Override
        public final void onComplete(final NetTask p_netTask, final Object p_value)
        {
            final FutureGetTWAPOrderRequest request = (FutureGetTWAPOrderRequest)p_netTask;
            // Stale responses are filtered inside handleOrderResponse, not here.
            this.owner.handleOrderResponse(request);
        }

        @Override
        public final void onException(final QueueItem p_queueItem, final Exception p_exception)
        {
            // On failure the refresh stops and the list is emptied before the error is reported,
            // so no old rows stay under the selected type.
            this.owner.refreshView.stopRefresh();
            this.owner.orderAdapter.setData(null);
            ExceptionHandler.handle(p_exception, this.owner);
        }
    }

    static final class IceOrdersTask extends AbstractNetTask
    {
        final FuturesOrdersViewV2 owner;

        IceOrdersTask( final FuturesOrdersViewV2 p_owner )
        {
            super();
            owner = p_owner;
        }

        @Override
        public final void onComplete(final NetTask p_netTask, final Object p_value)
        {
            // Casts to the iceberg request, the type loadOrders attaches this task to.
            final FutureGetIceOrderRequest request = (FutureGetIceOrderRequest)p_netTask;
            this.owner.handleOrderResponse(request);
        }

        @Override
        public final void onException(final QueueItem p_queueItem, final Exception p_exception)
        {
            this.owner.refreshView.stopRefresh();
            this.owner.orderAdapter.setData(null);
            ExceptionHandler.handle(p_exception, this.owner);
        }
    }

    static final class TrackOrdersTask extends AbstractNetTask
    {
        final FuturesOrdersViewV2 owner;

        TrackOrdersTask( final FuturesOrdersViewV2 p_owner )
        {
            super();
            owner = p_owner;
        }

        @Override
        public final void onComplete(final NetTask p_netTask, final Object p_value)
        {
            // Casts to the trailing request, the type loadOrders attaches this task to.
            final FutureGetTrackOrderRequest request = (FutureGetTrackOrderRequest)p_netTask;
            this.owner.handleOrderResponse(request);
        }

        @Override
        public final void onException(final QueueItem p_queueItem, final Exception p_exception)
        {
            this.owner.refreshView.stopRefresh();
            this.owner.orderAdapter.setData(null);
            ExceptionHandler.handle(p_exception, this.owner);
        }
    }

    static final class PlanOrdersTask extends AbstractNetTask
    {
        final FuturesOrdersViewV2 owner;

        PlanOrdersTask( final FuturesOrdersViewV2 p_owner )
        {
            super();
            owner = p_owner;
        }

        @Override
        public final void onComplete(final NetTask p_netTask, final Object p_value)
        {
            // Casts to the trigger request, the type loadOrders attaches this task to.
            final FutureGetPlanOrderRequest request = (FutureGetPlanOrderRequest)p_netTask;
            this.owner.handleOrderResponse(request);
        }

        @Override
        public final void onException(final QueueItem p_queueItem, final Exception p_exception)
        {
            this.owner.refreshView.stopRefresh();
            this.owner.orderAdapter.setData(null);
            ExceptionHandler.handle(p_exception, this.owner);
        }
    }

    /**
     * Task of the regular list request; it differs from the other list tasks only in how it treats
     * an empty result.
     */
    static final class NormalOrdersTask extends AbstractNetTask
    {
        final FuturesOrdersViewV2 owner;

        NormalOrdersTask( final FuturesOrdersViewV2 p_owner )
        {
            super();
            owner = p_owner;
        }

        @Override
        public final void onComplete(final NetTask p_netTask, final Object p_value)
        {
            final FutureGetOrderRequest request = (FutureGetOrderRequest)p_netTask;
            this.owner.handleOrderResponse(request);
        }

        @Override
        public final void onException(final QueueItem p_queueItem, final Exception p_exception)
        {
            this.owner.refreshView.stopRefresh();
            this.owner.orderAdapter.setData(null);

            // A regular list with no orders comes back as NoDataException; it is shown as the
            // empty notice instead of being reported as an error.
            if( p_exception instanceof FutureNetHelper.NoDataException )
            {
                this.owner.tipView.showResource(R.string.order_list_empty, 0, 500);
                return;
            }

            ExceptionHandler.handle(p_exception, this.owner);
        }
    }

    static final class CancelOrderTask extends AbstractNetTask
    {
        final FuturesOrdersViewV2 owner;

        CancelOrderTask( final FuturesOrdersViewV2 p_owner )
        {
            super();
            owner = p_owner;
        }

        @Override
        public final void onComplete(final NetTask p_netTask, final Object p_value)
        {
            // Reloads the type selected when the cancel completes, which may differ from the one
            // it was made under.
            this.owner.loadOrders(FuturesOrdersViewV2.currentOrderType);
        }

        @Override
        public final void onException(final QueueItem p_queueItem, final Exception p_exception)
        {
            // A failed cancel leaves the list as it was and only reports the error.
            ExceptionHandler.handle(p_exception, this.owner);
        }
    }

    // Maps each strategy type to its switch case index.
    static final class StrategySwitch
    {
        /**
         * Sized by the number of strategy types; an entry never written stays 0 and sends
         * loadOrders to its default case.
         */
        static final int[] areaTypeMap = new int[SelectArea.StrategyType.values().length];

        static
        {
            // Each assignment sits in its own try, so a strategy constant missing when the class
            // links throws NoSuchFieldError only for its own entry, which then stays 0.
            try
            {
                // Index type - 1 maps LIMIT to case 1, matching the lookup in loadOrders.
                areaTypeMap[SelectArea.StrategyType.LIMIT - 1] = 1;
            }
            catch( NoSuchFieldError e ) {}
            try
            {
                areaTypeMap[SelectArea.StrategyType.TRIGGER - 1] = 2;
            }
            catch( NoSuchFieldError e ) {}
            try
            {
                areaTypeMap[SelectArea.StrategyType.TRAILING - 1] = 3;
            }
            catch( NoSuchFieldError e ) {}
            try
            {
                areaTypeMap[SelectArea.StrategyType.ICEBERG - 1] = 4;
            }
            catch( NoSuchFieldError e ) {}
            try
            {
                areaTypeMap[SelectArea.StrategyType.TWAP - 1] = 5;
            }
            catch( NoSuchFieldError e ) {}
        }
    }
}
