/*
 * Sends the user's futures display settings (shown currency and coin contract) to the server. The
 * response has no fields beyond the base OResponse.
 */
package com.brinerix.trader.request;

import android.content.Context;

public class FutureSetCoinCurrencySymbolRequest extends
        FutureNetHelper<FutureSetCoinCurrencySymbolRequest.FutureSetCoinCurrencySymbolReq, FutureSetCoinCurrencySymbolRequest.FutureSetCoinCurrencySymbolRes> {

    public static class FutureSetCoinCurrencySymbolReq extends ORequest {
        public int currencySymbol; //币种显示：0=人民币、1=美元
        public int contractSymbol; //币种合约：1=比特币、2=莱特币

        public FutureSetCoinCurrencySymbolReq() {
            // -1 lies outside both documented value sets, so a caller must assign both fields; the
            // defaults match no valid setting.
            currencySymbol = -1;
            contractSymbol = -1;
        }
    }

    public static class FutureSetCoinCurrencySymbolRes extends OResponse {
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/setCoinCurrencySymbol.do";
        mReferer = "www.trade-global.example";
    }

}
