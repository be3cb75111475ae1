/*
 * Describes a futures order for the tradeIce endpoint. It adds amount, continuous price, depth
 * rate and a single average size to the common trade fields, and the reply yields the order id.
 */
package com.brinerix.trader.request.futures;

import android.content.Context;

import com.brinerix.trader.request.FutureNetHelper;

public class TradeIceRequest extends FutureNetHelper<TradeIceRequest.Req, TradeIceRequest.Res> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/tradeIce.do";
        mReferer = "www.exchange-global.example";
    }

    public static class Req extends BaseFuturesTradeReq {
        public int amount;
        public double continuousPrice;
        public double depthRate;
        public int singleAvg;
    }

    public static class Res extends BaseFuturesTradeRes {
    }
}
