/*
 * Lists one coin's regular futures orders in a pull-to-refresh list and lets the user cancel open
 * ones. Callers set symbol and orderType first; onResume and pull-to-refresh then call refresh,
 * which sends a FutureGetOrderRequest whose listener fills the adapter or shows the empty tip. The
 * adapter creates one OrderItemView per row, and each row binds its Order in onResume. Rows read
 * the outer priceFormat and orderType, so they follow the values in force at the last refresh. A
 * row's cancel button opens a confirm dialog whose positive choice calls the outer cancelOrder.
 */
package com.brinerix.trader.ui.futures.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureCancelOrderRequest;
import com.brinerix.trader.request.FutureCancelOrderRequest.FutureCancelOrderReq;
import com.brinerix.trader.request.FutureGetOrderRequest;
import com.brinerix.trader.request.FutureGetOrderRequest.FutureGetOrderReq;
import com.brinerix.trader.request.FutureGetOrderRequest.Order;
import com.brinerix.trader.request.FutureNetHelper;
import com.brinerix.trader.util.ContractIds;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Regular futures orders of one coin, shared by the open-order and order-history views; orderType
 * picks which status is requested (0 pending, 1 history).
 */
public class FuturesOrdersView extends MultiStateView {

    /**
     * Sent as the request symbol and passed to FuturesSettings for the price digits. It is read
     * only when refresh runs, so a new value takes effect on the next load.
     */
    protected int symbol;
    /**
     * Besides choosing the requested status, it decides in every row whether the cancel button is
     * shown.
     */
    protected int orderType;
    protected OPullRefreshList orderList;
    protected OrdersAdapter ordersAdapter;
    /**
     * Reassigned at the start of each refresh and read by every row when it binds. Rows only exist
     * after a response, and every response follows that assignment, so a row never sees it null.
     */
    protected NumberFormat priceFormat;

    public FuturesOrdersView(Context context) {
        super(context);
    }

    public FuturesOrdersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not reload by itself; the list follows the new symbol on the next refresh or resume.
     */
    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContentView(R.layout.view_list);

        // The inherited toast field is used by the refresh listener and both response handlers, so
        // it is assigned before any request can be sent.
        toast = (OToast) findView(R.id.toast);
        ordersAdapter = new OrdersAdapter();
        orderList = (OPullRefreshList) findView(R.id.list_view);
        // A pull hides any earlier empty-list tip, then reloads with isManual true.
        orderList.setOnRefreshListener(new OPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toast.hide();
                refresh(true);
            }
        });
        orderList.setAdapter(ordersAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads with isManual false, which refreshes both the list and the price
        // format.
        refresh(false);
    }

    /**
     * Loads the orders of the current symbol; isManual is true for pull-to-refresh, which runs in
     * the background.
     */
    public void refresh(boolean isManual) {
        // Prices are shown with the digits of the symbol held at load time.
        priceFormat = FuturesSettings.getNumberFormat(getContext(), symbol);

        FutureGetOrderReq req = new FutureGetOrderReq();
        req.symbol = symbol;
        // Any orderType other than 0 or 1 leaves the request's default status.
        if (orderType == 0) {
            req.status = FutureGetOrderReq.STATUS_PENDING;
        } else if (orderType == 1) {
            req.status = FutureGetOrderReq.STATUS_HISTORY;
        }

        // Each call builds a new request and listener, and earlier requests are neither cancelled
        // nor checked, so every response that arrives replaces the list.
        FutureGetOrderRequest request = new FutureGetOrderRequest();
        request.setRequest(req);
        request.addListener(new AbstractNetTask() {
            @Override
            @SuppressWarnings("unchecked")
            public void onComplete(NetTask task, Object result) {
                // The spinner stops on both success and failure, before the list changes.
                orderList.onRefreshComplete();
                // A null result is passed to setItems as it is and then shows the empty tip, the
                // same as an empty list. A non-empty list leaves the tip untouched.
                ArrayList<Order> orders = (ArrayList<Order>) ((FutureGetOrderRequest) task).getResponseConverted();
                ordersAdapter.setItems(orders);
                if (orders == null || orders.size() == 0) {
                    toast.showResource(R.string.order_list_empty);
                }
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                orderList.onRefreshComplete();
                // Clears the rows so that no orders from an earlier load stay on screen after a
                // failure.
                ordersAdapter.setItems(new ArrayList<Order>());
                // The server answers an empty list with a no-data error.
                if (e instanceof FutureNetHelper.NoDataException) {
                    toast.showResource(R.string.order_list_empty);
                    return;
                }
                // Any failure other than no-data goes to the shared handler, with this view as its
                // target.
                ExceptionHandler.handle(e, FuturesOrdersView.this);
            }
        });
        request.setRunInBackground(isManual);
        sendRequest(request);
    }

    /**
     * Runs in the foreground with the UI blocked; the list is reloaded once the cancel succeeds.
     */
    protected void cancelOrder(long orderId, long contractId) {
        FutureCancelOrderReq req = new FutureCancelOrderReq();
        req.orderId = orderId;
        req.contractId = contractId;
        FutureCancelOrderRequest request = new FutureCancelOrderRequest();
        request.setRequest(req);
        request.addListener(new FuturesOrdersViewReloadTask(this));
        request.setRunInBackground(false);
        request.setBlockUI(true);
        sendRequest(request);
    }

    /**
     * Only supplies the row view; the orders come from setItems in refresh.
     */
    final class OrdersAdapter extends ItemAdapter<Order> {

        @Override
        public OItemView<Order> createItemView() {
            return new OrderItemView(getContext());
        }
    }

    /**
     * Inner (not static), so each row can read the outer priceFormat and orderType and call the
     * outer cancelOrder.
     */
    class OrderItemView extends OItemView<Order> {

        /**
         * Buy-side order types are shown in green and sell-side types in red.
         */
        final int greenColor = getResources().getColor(R.color.futures_green);
        final int redColor = getResources().getColor(R.color.futures_red);
        /**
         * Format string filled with the formatted leverage for the contract column.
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

        /**
         * Finds each view once and wires the cancel button. The layout's generic one and two slots
         * become price and amount.
         */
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
         * An order already being cancelled only gets a notice; any other order is cancelled after
         * the user confirms.
         */
        final void confirmCancel() {
            // The bound order is captured here, so the dialog acts on the order shown when it
            // opened even if the row is bound to another order later.
            final Order order = mDataProvider;
            DialogBuilder dialog = new DialogBuilder(getContext());
            // An order that is already canceling gets only an OK button, and
            // OrderItemDialogListener receives this row.
            if (order.status == Order.STATUS_CANCELING) {
                dialog.setMessage(R.string.futures_order_canceling_msg);
                dialog.setPositiveText(R.string.ok);
                dialog.setListener(new OrderItemDialogListener(this));
                dialog.show();
                return;
            }
            dialog.setMessage(R.string.order_cancel_dialog_msg);
            dialog.setPositiveText(R.string.ok);
            dialog.setNegativeText(R.string.cancel);
            dialog.setListener(new DialogBuilder.DialogListener() {
                @Override
                public boolean onPositive(DialogBuilder box) {
                    cancelOrder(order.orderId, order.contractId);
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
            // Each branch below sets its text, with empty text for unknown type or status codes,
            // so no text from an earlier bind remains.
            Order order = mDataProvider;
            // 1 open long and 4 close short buy, 2 open short and 3 close long sell.
            switch (order.type) {
                case Order.TYPE_OPEN_LONG:
                    typeText.setText(R.string.futures_open_long);
                    typeText.setTextColor(greenColor);
                    break;
                case Order.TYPE_OPEN_SHORT:
                    typeText.setText(R.string.futures_open_short);
                    typeText.setTextColor(redColor);
                    break;
                case Order.TYPE_CLOSE_LONG:
                    typeText.setText(R.string.futures_close_long);
                    typeText.setTextColor(redColor);
                    break;
                case Order.TYPE_CLOSE_SHORT:
                    typeText.setText(R.string.futures_close_short);
                    typeText.setTextColor(greenColor);
                    break;
                default:
                    typeText.setText("");
                    break;
            }
            // Contract type name and leverage joined by a space; leverRate goes through
            // formatNumber before it fills the placeholder of leverageFormat.
            contractText.setText(ContractIds.getContractType(order.contractId) + " "
                    + String.format(leverageFormat, NumberFormats.formatNumber(order.leverRate)));
            dateText.setText(NumberFormats.formatDateTime(order.createdDate));
            priceLabel.setText(R.string.order_price);
            // Uses the price format of the last refresh, with a dollar prefix.
            priceText.setText("$" + priceFormat.format(order.price));
            amountLabel.setText(R.string.order_volume);
            // Filled amount over total amount; for example, 3 of 10 filled shows as 3/10.
            amountText.setText(NumberFormats.formatNumber(order.dealAmount) + "/" + NumberFormats.formatNumber(order.amount));

            // Five status codes map to labels; any other code shows no status text.
            switch (order.status) {
                case Order.STATUS_CANCELLED:
                    statusText.setText(R.string.order_canceled);
                    break;
                case Order.STATUS_PENDING:
                    statusText.setText(R.string.order_pending);
                    break;
                case Order.STATUS_PART:
                    statusText.setText(R.string.order_partially);
                    break;
                case Order.STATUS_FILLED:
                    statusText.setText(R.string.order_complete);
                    break;
                // Canceling has its own label, matching the notice that confirmCancel shows for
                // it.
                case Order.STATUS_CANCELING:
                    statusText.setText(R.string.futures_order_canceling);
                    break;
                default:
                    statusText.setText("");
                    break;
            }
            // Only the open list can cancel.
            cancelButton.setVisibility(orderType == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
