/*
 * Describes the fast-repay call. setContext picks the endpoint and referer for the current site,
 * Req says which loan to repay and whether fully or in part, and Res returns the amount paid back
 * with an error code.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class FastRepayRequest extends HttpRequester<FastRepayRequest.Req, FastRepayRequest.Res> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        // The URL and referer are both derived from the site in setContext, so they reflect the
        // site at the time of that call.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM)
                + "/fastRepay.do";

        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com");
    }

    public static class Res extends OResponse {
        public double backMoney;
        public int errorCode;
    }

    public static class Req extends ORequest {
        public static final int REPAY_BTC = 0x1;
        public static final int REPAY_LTC = 0x2;
        public static final int REPAY_CNY = 0x3;

        public static final int REPAY_PART = 0x0;
        public static final int REPAY_ALL = 0x1;

        public int repayType;
        public int lendSymbol; 
        public double backMoney;

        /**
         * The defaults equal REPAY_BTC for lendSymbol and REPAY_PART for repayType; note that
         * REPAY_ALL and REPAY_BTC share the value 1.
         */
        public Req() {
            lendSymbol = 0x1;
            repayType = 0;
        }
    }

}
