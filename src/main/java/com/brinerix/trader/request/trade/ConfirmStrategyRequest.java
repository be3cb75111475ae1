/*
 * Sends a confirm-strategy call with no request fields and reads only an errorCode back. After the
 * superclass setup, setContext chooses the API base and the Referer host by whether the default
 * site is active.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class ConfirmStrategyRequest extends HttpRequester<ConfirmStrategyRequest.ConfirmStrategyReq, ConfirmStrategyRequest.ConfirmStrategyRes>{

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/confirmStrategy.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    public static class ConfirmStrategyReq extends ORequest {
    }

    public static class ConfirmStrategyRes extends OResponse {
        public int errorCode;
    }

}
