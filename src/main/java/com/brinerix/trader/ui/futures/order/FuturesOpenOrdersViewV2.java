/*
 * Order list view restricted to pending orders. Both constructors set order type 0 on the
 * FuturesOrdersViewV2 base. The four factory overrides build the plan, track, ice and TWAP order
 * queries for the current symbol, each filtered to PENDING status.
 */
package com.brinerix.trader.ui.futures.order;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.FutureGetIceOrderRequest;
import com.brinerix.trader.request.FutureGetPlanOrderRequest;
import com.brinerix.trader.request.FutureGetTWAPOrderRequest;
import com.brinerix.trader.request.FutureGetTrackOrderRequest;
import com.brinerix.trader.request.trade.GetOrderRequest;

public class FuturesOpenOrdersViewV2 extends FuturesOrdersViewV2 {

    /**
     * Order type 0 is set right after the base constructor in both variants, so both construction
     * paths behave the same.
     */
    public FuturesOpenOrdersViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrderType(0);
    }

    public FuturesOpenOrdersViewV2(Context context) {
        super(context);
        setOrderType(0);
    }

    /**
     * Each factory returns a new request for the inherited symbol field with status PENDING; only
     * the request class differs between them.
     */
    @Override
    protected final FutureGetPlanOrderRequest createPlanOrderRequest() {
        final FutureGetPlanOrderRequest request = new FutureGetPlanOrderRequest();
        request.setSymbol(symbol);
        request.setStatus(GetOrderRequest.STATUS.PENDING);
        return request;
    }

    @Override
    protected final FutureGetTrackOrderRequest createTrackOrderRequest() {
        final FutureGetTrackOrderRequest request = new FutureGetTrackOrderRequest();
        request.setSymbol(symbol);
        request.setStatus(GetOrderRequest.STATUS.PENDING);
        return request;
    }

    @Override
    protected final FutureGetIceOrderRequest createIceOrderRequest() {
        final FutureGetIceOrderRequest request = new FutureGetIceOrderRequest();
        request.setSymbol(symbol);
        request.setStatus(GetOrderRequest.STATUS.PENDING);
        return request;
    }

    @Override
    protected final FutureGetTWAPOrderRequest createTwapOrderRequest() {
        final FutureGetTWAPOrderRequest request = new FutureGetTWAPOrderRequest();
        request.setSymbol(symbol);
        request.setStatus(GetOrderRequest.STATUS.PENDING);
        return request;
    }
}
