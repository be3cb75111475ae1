/*
 * Describes a futures order for the tradePlan endpoint. It sends a trigger price along with the
 * order price and amount, on top of the common trade fields, and the reply carries the order id.
 */
package com.brinerix.trader.request.futures;

import android.content.Context;

import com.brinerix.trader.request.FutureNetHelper;

public class TradePlanRequest extends FutureNetHelper<TradePlanRequest.Req, TradePlanRequest.Res> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/tradePlan.do";
        mReferer = "www.exchange-global.example";
    }

    public static class Req extends BaseFuturesTradeReq {
        public int amount;
        public double price;
        public double triggerprice;
    }

    public static class Res extends BaseFuturesTradeRes {
    }
}
