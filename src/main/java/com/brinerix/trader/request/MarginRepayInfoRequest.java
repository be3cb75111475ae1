/*
 * Queries the repayment figures for one borrow order, named by id, symbol and type, and returns
 * money and backMoney as doubles. setContext only chooses the endpoint and referer from the site
 * setting.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class MarginRepayInfoRequest extends HttpRequester<MarginRepayInfoRequest.Req, MarginRepayInfoRequest.Resp> {


    public static class Req extends ORequest {
        public int id;
        public int symbol;
        public int type;

        /**
         * The only constructor takes all three identifiers, so none can be left out.
         */
        public Req(int id, int symbol, int type) {
            this.id = id;
            this.symbol = symbol;
            this.type = type;
        }
    }


    public static class Resp extends OResponse {
        public double money;
        public double backMoney;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/repayInfo.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";

    }
}
