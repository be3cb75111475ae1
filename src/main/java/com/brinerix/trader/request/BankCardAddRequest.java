/*
 * Adds a bank account by sending its account number and a bank id. It gets back result, resultCode
 * and errorCode. bankId is a long, the same type as BankListRequest.Bank.id. setContext sets the
 * endpoint and referer per site and leaves the request method to the base requester.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class BankCardAddRequest extends HttpRequester<BankCardAddRequest.Req, BankCardAddRequest.Resp> {
    static public class Req extends ORequest {
        public String account;
        public long bankId;
    }

    public static class Resp extends OResponse {
        public int errorCode;
        public boolean result;
        public int resultCode;
    }

    public BankCardAddRequest() {
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/submitCnyAddress.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

}
