/*
 * Sends a transfer of funds into or out of the futures account. FutureDevolveMoneyReq carries
 * direction, coin and amount, and the empty FutureDevolveMoneyRes reads back only what its parent
 * declares.
 */
package com.brinerix.trader.request;

import android.content.Context;

public class FutureDevolveMoneyRequest extends
        FutureNetHelper<FutureDevolveMoneyRequest.FutureDevolveMoneyReq, FutureDevolveMoneyRequest.FutureDevolveMoneyRes> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/devolveFutureMoney.do";
        mReferer = "www.brinerix.com";
    }

    public static class FutureDevolveMoneyRes extends OResponse {
    }
    public static class FutureDevolveMoneyReq extends ORequest {
        public static final int TYPE_IN = 1; //  划转类型 1 转入期货合约 2 转出期货
        public static final int TYPE_OUT = 2; //  划转类型 1 转入期货合约 2 转出期货

        /**
         * Defaults to TYPE_IN, so a request that never sets type transfers into futures.
         */
        public int type = TYPE_IN; // 1 转入期货合约 2 转出期货
        public int symbol = 0; // 0 btc 1 ltc
        public double amount; // 划转金额
    }
}
