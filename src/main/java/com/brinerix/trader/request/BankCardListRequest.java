/*
 * Fetches the user's saved bank accounts as a list of BankCard objects, with a total count and
 * result fields. The request body is empty, and setContext chooses the endpoint per site.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.ui.bankcard.BankCard;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class BankCardListRequest extends HttpRequester<BankCardListRequest.Req, BankCardListRequest.Resp> {
    static public class Req extends ORequest {
    }

    public static class Resp extends OResponse {
        /**
         * Has no initial value, so it stays null unless the response sets it; check it before
         * iterating.
         */
        public ArrayList<BankCard> cnyAddressList;
        public int errorCode;
        public int total;
        public boolean result;
    }

    public BankCardListRequest() {
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getBankAccountList.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

}
