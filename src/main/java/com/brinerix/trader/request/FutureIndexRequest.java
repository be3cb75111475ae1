/*
 * Fetches the futures index prices with the USD/CNY rate using GET. During conversion it saves the
 * rate to ExchangeRateSettings, then delegates to the inherited conversion.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.ExchangeRateSettings;

public class FutureIndexRequest extends FutureNetHelper<FutureIndexRequest.FutureIndexReq, FutureIndexRequest.FutureIndexRes> {
    public static class FutureIndexReq extends ORequest {
        public FutureIndexReq() {
        }
    }

    public static class FutureIndexRes extends OResponse {
        public double usdCnyRate;
        public double btcFutureIndex;
        public double ltcFutureIndex;

        public FutureIndexRes() {
        }
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/futureIndex.do";
        mRequestMethod = "GET";
        mReferer = "www.trade-global.example";
    }

    @Override
    protected Object convertFromResponse(FutureIndexRes response) {
        // Writes through the application instance rather than the request's own context, and does
        // so before super runs, so the rate is stored whatever the base conversion returns.
        ExchangeRateSettings.setUsdCnyRate(OKApplication.getInstance(), response.usdCnyRate);
        return super.convertFromResponse(response);
    }
}
