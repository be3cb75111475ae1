/*
 * Pull-to-refresh list of futures orders shared by the open-orders and history views. init
 * inflates the layout, attaches OrdersAdapter and a refresh listener, and builds formats for
 * price, amount, rate, deal and fee values. reload and the list refresh go through loadOrders,
 * which sends the symbol and a status chosen by orderType; cancelOrder sends a cancel request for
 * one order. Subclasses set orderType in their constructors, and activities set the symbol after
 * inflation.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.o.android.ui.OPullRefreshList;
import com.brinerix.trader.request.FutureCancelOrderRequest;
import com.brinerix.trader.request.FutureCancelOrderRequest.FutureCancelOrderReq;
import com.brinerix.trader.request.FutureGetOrderRequest;
import com.brinerix.trader.request.FutureGetOrderRequest.FutureGetOrderReq;
import com.brinerix.trader.ui.PrivateFuturesView;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.widget.OToast;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class FuturesOrdersView extends PrivateFuturesView {

    protected OrdersAdapter ordersAdapter;
    protected NumberFormat priceFormat;
    protected NumberFormat amountFormat;
    protected NumberFormat rateFormat;
    protected NumberFormat dealFormat;
    protected NumberFormat feeFormat;
    protected int symbol;
    /**
     * 0 queries pending orders and 1 history; any other value leaves the request status at its
     * default.
     */
    protected int orderType;
    protected OPullRefreshList orderList;

    public FuturesOrdersView(Context context) {
        super(context);
    }

    public FuturesOrdersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();

        setContentView(R.layout.view_private_future);
        toast = (OToast) findView(R.id.pwToast);
        orderList = (OPullRefreshList) findView(R.id.prlPrivateList);
        orderList.setOnRefreshListener(new OrdersRefreshListener(this));
        ordersAdapter = new OrdersAdapter(this);
        orderList.setAdapter(ordersAdapter);


        priceFormat = NumberFormat.getNumberInstance();
        // CEILING rounds toward positive infinity: 1.231 becomes 1.24 but -1.239 becomes -1.23.
        priceFormat.setRoundingMode(RoundingMode.CEILING);
        priceFormat.setMaximumFractionDigits(2);


        amountFormat = NumberFormat.getNumberInstance();
        amountFormat.setRoundingMode(RoundingMode.CEILING);
        amountFormat.setMaximumFractionDigits(1);

        // Built from symbol as it is when init runs, so a later setSymbol does not change this
        // format.
        rateFormat = FuturesSettings.getNumberFormat(getContext(), symbol);


        dealFormat = NumberFormat.getNumberInstance();
        // DOWN truncates, so 0.1234569 shows as 0.123456.
        dealFormat.setRoundingMode(RoundingMode.DOWN);
        dealFormat.setMaximumFractionDigits(6);


        feeFormat = NumberFormat.getNumberInstance();
        feeFormat.setRoundingMode(RoundingMode.UP);
        feeFormat.setMaximumFractionDigits(4);
    }

    /**
     * Sends the cancel as a non-manual request with a progress indicator; CancelOrderCallback
     * receives the reply.
     */
    protected void cancelOrder(long orderId, long contractId) {
        FutureCancelOrderRequest request;
        FutureCancelOrderReq req;
        req = new FutureCancelOrderReq();
        req.orderId = orderId;
        req.contractId = contractId;
        request = new FutureCancelOrderRequest();
        request.setParams(req);
        request.setListener(new CancelOrderCallback(this));
        request.setManualRefresh(false);
        request.setShowProgress(true);
        sendRequest(request);
    }

    @Override
    public void reload() {
        super.reload();

        // A reload is non-manual, unlike a pull on the list.
        loadOrders(false);
    }

    protected void loadOrders(boolean isManual) {
        FutureGetOrderReq req = new FutureGetOrderReq();
        req.symbol = symbol;

        if (orderType == 0) {
            req.status = FutureGetOrderReq.STATUS_PENDING;
        } else if (orderType == 1) {
            req.status = FutureGetOrderReq.STATUS_HISTORY;
        }

        FutureGetOrderRequest request = new FutureGetOrderRequest();
        request.setParams(req);
        request.setListener(new OrderLoadCallback(this));
        request.setManualRefresh(isManual);
        sendRequest(request);
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
