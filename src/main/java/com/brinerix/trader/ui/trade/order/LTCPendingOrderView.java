/*
 * Configures OrderListView for pending LTC orders. Each of the six factories returns a new request
 * for one order kind with symbol 1 and no status set. The PENDING filter is reported to the base
 * view only through getListStatus, as in the BTC pending view.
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
 * 交易 - LTC 待成交订单列表
 */
public class LTCPendingOrderView extends OrderListView {
    public LTCPendingOrderView(Context context) {
        super(context);
    }

    public LTCPendingOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 1, matching the symbol set on each request below.
     */
    @Override
    protected int getSymbol() {
        return 1;
    }

    /**
     * Only the symbol is set here; the status is left as the request class gives it.
     */
    @Override
    protected final GetOrderRequest createNormalOrderRequest() {
        GetOrderRequest request = new GetOrderRequest();
        // 币种
        request.setSymbol(1);
        return request;
    }

    @Override
    protected final GetPlanOrderRequest createPlanOrderRequest() {
        GetPlanOrderRequest request = new GetPlanOrderRequest();
        // 币种
        request.setSymbol(1);
        return request;
    }

    @Override
    protected final GetTraceOrderRequest createTraceOrderRequest() {
        GetTraceOrderRequest request = new GetTraceOrderRequest();
        // 币种
        request.setSymbol(1);
        return request;
    }

    @Override
    protected final GetOCOOrderRequest createOCOOrderRequest() {
        GetOCOOrderRequest request = new GetOCOOrderRequest();
        // 币种
        request.setSymbol(1);
        return request;
    }

    @Override
    protected final GetIcebergOrderRequest createIcebergOrderRequest() {
        GetIcebergOrderRequest request = new GetIcebergOrderRequest();
        // 币种
        request.setSymbol(1);
        return request;
    }

    /**
     * Like the other factories, the TWAP request gets only symbol 1 and no status.
     */
    @Override
    protected final GetTWAPOrderRequest createTWAPOrderRequest() {
        GetTWAPOrderRequest request = new GetTWAPOrderRequest();
        request.setSymbol(1);
        return request;
    }

    /**
     * PENDING here is the only pending marker in this class, since no request is given a status.
     */
    @Override
    public final GetOrderRequest.STATUS getListStatus() {
        return GetOrderRequest.STATUS.PENDING;
    }

}
