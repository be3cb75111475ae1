/*
 * Configures OrderListView for completed BTC orders. Each of the six request factories returns a
 * new request for one order kind (normal, plan, trace, OCO, iceberg and TWAP), with symbol 0 and
 * status COMPLETE. getSymbol and getListStatus report the same symbol and status to the base view.
 */
package com.brinerix.trader.ui.trade.order;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.trade.GetIcebergOrderRequest;
import com.brinerix.trader.request.trade.GetOCOOrderRequest;
import com.brinerix.trader.request.trade.GetOrderRequest;
import com.brinerix.trader.request.trade.GetPlanOrderRequest;
import com.brinerix.trader.request.trade.GetTWAPOrderRequest;
import com.brinerix.trader.request.trade.GetTraceOrderRequest;

/**
 * 交易 - BTC 历史订单列表
 */
public class BTCOrderHistoryView extends OrderListView {
    public BTCOrderHistoryView(Context context) {
        super(context);
    }

    public BTCOrderHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0, the same symbol code each factory below sets, so the view's symbol and its
     * requests agree.
     */
    @Override
    protected int getSymbol() {
        return 0;
    }

    /**
     * Every factory builds a new request on each call, so changes made to one request do not carry
     * over to the next.
     */
    @Override
    protected final GetOrderRequest createNormalOrderRequest() {
        GetOrderRequest request = new GetOrderRequest();
        // 币种
        request.setSymbol(0);
        // 状态
        request.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return request;
    }

    @Override
    protected final GetPlanOrderRequest createPlanOrderRequest() {
        GetPlanOrderRequest request = new GetPlanOrderRequest();
        // 币种
        request.setSymbol(0);
        // 状态
        request.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return request;
    }

    @Override
    protected final GetTraceOrderRequest createTraceOrderRequest() {
        GetTraceOrderRequest request = new GetTraceOrderRequest();
        // 币种
        request.setSymbol(0);
        // 状态
        request.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return request;
    }

    @Override
    protected final GetOCOOrderRequest createOCOOrderRequest() {
        GetOCOOrderRequest request = new GetOCOOrderRequest();
        // 币种
        request.setSymbol(0);
        // 状态
        request.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return request;
    }

    @Override
    protected final GetIcebergOrderRequest createIcebergOrderRequest() {
        GetIcebergOrderRequest request = new GetIcebergOrderRequest();
        // 币种
        request.setSymbol(0);
        // 状态
        request.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return request;
    }

    /**
     * TWAP requests are filtered the same way as the other five kinds: symbol 0, status COMPLETE.
     */
    @Override
    protected final GetTWAPOrderRequest createTWAPOrderRequest() {
        GetTWAPOrderRequest request = new GetTWAPOrderRequest();
        request.setSymbol(0);
        request.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return request;
    }

    /**
     * Matches the COMPLETE status set on every request in this class.
     */
    @Override
    public final GetOrderRequest.STATUS getListStatus() {
        return GetOrderRequest.STATUS.COMPLETE;
    }

}
