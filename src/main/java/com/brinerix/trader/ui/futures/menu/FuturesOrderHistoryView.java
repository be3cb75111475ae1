/*
 * History variant of the V2 orders list. Both constructors set order type 1, so XML-inflated and
 * code-built views match. Each overridden request factory builds a plan, track, Ice or TWAP
 * request for the current symbol, filtered to COMPLETE status.
 */
package com.brinerix.trader.ui.futures.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.request.FutureGetIceOrderRequest;
import com.brinerix.trader.request.FutureGetPlanOrderRequest;
import com.brinerix.trader.request.FutureGetTWAPOrderRequest;
import com.brinerix.trader.request.FutureGetTrackOrderRequest;
import com.brinerix.trader.request.trade.GetOrderRequest;
import com.brinerix.trader.ui.futures.order.FuturesOrdersViewV2;

/**
 * 历史委托
 */
public class FuturesOrderHistoryView extends FuturesOrdersViewV2 {

    public FuturesOrderHistoryView(Context context) {
        super(context);

        setOrderType(1);
    }

    public FuturesOrderHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrderType(1);
    }

    /**
     * Each factory creates a new request on every call and reads symbol at that moment, so a
     * symbol change applies to the next fetch. The factories are final, so the completed-status
     * filter cannot be changed by a further subclass.
     */
    @Override
    protected final FutureGetPlanOrderRequest createPlanOrderRequest() {
        FutureGetPlanOrderRequest r = new FutureGetPlanOrderRequest();
        r.setSymbol(symbol);
        r.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return r;
    }

    @Override
    protected final FutureGetTrackOrderRequest createTrackOrderRequest() {
        FutureGetTrackOrderRequest r = new FutureGetTrackOrderRequest();
        r.setSymbol(symbol);
        r.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return r;
    }

    @Override
    protected final FutureGetIceOrderRequest createIceOrderRequest() {
        FutureGetIceOrderRequest r = new FutureGetIceOrderRequest();
        r.setSymbol(symbol);
        r.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return r;
    }

    @Override
    protected final FutureGetTWAPOrderRequest createTwapOrderRequest() {
        FutureGetTWAPOrderRequest r = new FutureGetTWAPOrderRequest();
        r.setSymbol(symbol);
        r.setStatus(GetOrderRequest.STATUS.COMPLETE);
        return r;
    }
}
