/*
 * Fetches the USD-to-CNY rate with a GET call that adds no parameters of its own, and reads the
 * single rate into usd_cny_rate.
 */
package com.brinerix.trader.request;

import android.content.Context;

public class FutureExchangeRateRequest extends
        FutureNetHelper<FutureExchangeRateRequest.FutureExchangeRateReq, FutureExchangeRateRequest.FutureExchangeRateRes> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/exchangeRate.do";
        mRequestMethod = "GET";
        mReferer = "www.brinerix.com";
    }

    public static class FutureExchangeRateRes extends OResponse {
        public double usd_cny_rate;
    }

    public static class FutureExchangeRateReq extends ORequest {
    }
}
