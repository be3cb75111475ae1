/*
 * Describes a futures order for the tradeTrack endpoint. It adds a price, an amount and a range to
 * the common trade fields, and the reply carries the new order id.
 */
package com.brinerix.trader.request.futures;

import android.content.Context;

import com.brinerix.trader.request.FutureNetHelper;

public class TradeTrackRequest extends FutureNetHelper<TradeTrackRequest.Req, TradeTrackRequest.Res> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/tradeTrack.do";
        mReferer = "www.exchange-global.example";
    }

    public static class Req extends BaseFuturesTradeReq {
        public double price;
        public int amount;
        public double range;
    }

    public static class Res extends BaseFuturesTradeRes {
    }
}
