/*
 * Describes a plain futures order sent to the trade endpoint. It takes the common fields from
 * BaseFuturesTradeReq and adds price, amount and a counterparty-price flag. The reply yields the
 * order id.
 */
package com.brinerix.trader.request.futures;

import android.content.Context;

import com.brinerix.trader.request.FutureNetHelper;

public class FutureTradeRequest extends FutureNetHelper<FutureTradeRequest.FutureTradeReq, FutureTradeRequest.FutureTradeRes> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/trade.do";
        mReferer = "www.exchange-global.example";
    }

    public static class FutureTradeReq extends BaseFuturesTradeReq {
        public static final int MATCH_PRICE_NO = 0;
        public static final int MATCH_PRICE_YES = 1;

        public double price;
        /**
         * amount is an int, so only whole quantities can be sent.
         */
        public int amount;

        /**
         * 默认为0，0：非对手价, 1：对手价
         */
        public int matchPrice = MATCH_PRICE_NO;
    }

    public static class FutureTradeRes extends BaseFuturesTradeRes {
    }
}
