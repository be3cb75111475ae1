/*
 * Describes a futures order for the tradeInitiative endpoint. Its Req adds price-variance and
 * sweep ratios, a single maximum, a trade value, a price and a time to the common
 * BaseFuturesTradeReq fields. The reply is the shared order-id response.
 */
package com.brinerix.trader.request.futures;

import android.content.Context;

import com.brinerix.trader.request.FutureNetHelper;

public class TradeInitiativeRequest extends FutureNetHelper<TradeInitiativeRequest.Req, TradeInitiativeRequest.Res> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/tradeInitiative.do";
        mReferer = "www.exchange-global.example";
    }

    public static class Req extends BaseFuturesTradeReq {
        public double pricevarianceRadio;
        public int singleMax;
        public double sweepratioRadio;
        public int tradeValueIni;
        public double initiativePrice;
        public int initiativeTime;
    }

    public static class Res extends BaseFuturesTradeRes {
    }
}
