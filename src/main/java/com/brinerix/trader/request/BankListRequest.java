/*
 * Fetches a list of banks, each held as a Bank with a code, a long id, a name and a type. The
 * request is empty, and setContext chooses the endpoint and referer per site.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class BankListRequest extends HttpRequester<BankListRequest.Req, BankListRequest.Resp> {

    static public class Req extends ORequest {
    }

    /**
     * Unlike OutCnyAddress in the withdrawal request, this class does not implement INoProguard.
     */
    public static class Bank {
        public String code;
        public long id;
        public String name;
        public int type;
    }

    public static class Resp extends OResponse {
        /**
         * Starts as null, not as an empty list, until the response sets it.
         */
        public ArrayList<Bank> bankList;
        public int errorCode;
        public boolean result;
    }

    public BankListRequest() {
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getBankList.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

}
