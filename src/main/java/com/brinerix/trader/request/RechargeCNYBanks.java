/*
 * Loads the banks supported for top-ups from the current site. The server sends the list as a JSON
 * string inside Resp, and getBankList parses it with fastjson into SupportBank objects.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.util.SiteSettings;

import java.util.List;

public class RechargeCNYBanks extends HttpRequester<RechargeCNYBanks.Req, RechargeCNYBanks.Resp> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getRechangeBankList.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    public static class Req extends ORequest {

    }

    public static class Resp extends OResponse {
        public boolean result;
        public int errorCode;
        public String rechangeBankList; // json

        /**
         * Parses afresh on every call instead of caching, so each call returns a new list.
         */
        public List<SupportBank> getBankList() {
            return JSON.parseArray(rechangeBankList, SupportBank.class);
        }
    }

    public static class SupportBank implements INoProguard {
        public int id;
        public String title;
        public String name;
        public String url;
    }

}
