/*
 * Deletes a saved bank account identified by addressId and returns result, resultCode and
 * errorCode. setContext chooses the endpoint and referer per site and sets no request method.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class BankCardDelRequest extends HttpRequester<BankCardDelRequest.Req, BankCardDelRequest.Resp> {

    static public class Req extends ORequest {
        /**
         * Passed as is; this class does no check on it, so 0 or an unknown id is left to the
         * server.
         */
        public long addressId;
    }

    public static class Resp extends OResponse {
        public int errorCode;
        public boolean result;
        public int resultCode;
    }

    public BankCardDelRequest() {
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/deleteCnyAddress.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

}
