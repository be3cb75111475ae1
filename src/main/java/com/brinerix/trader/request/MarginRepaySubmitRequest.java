/*
 * Describes the margin repay call: setContext points the requester at the repay endpoint on
 * whichever site SiteSettings reports, and Req carries the id, type and money sent with it. Resp
 * holds the outcome in resultCode and errorNum, with named constants for the codes to compare them
 * against.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class MarginRepaySubmitRequest extends HttpRequester<MarginRepaySubmitRequest.Req, MarginRepaySubmitRequest.Resp> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // The site check picks only the base URL constant, and the fixed path is appended to it,
        // so switching site changes only the host part.
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/repaySubmit.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    public static class Req extends ORequest {

        public int id;
        public int type;
        public double money;

        public Req(int id, int type, double money) {
            this.id = id;
            this.type = type;
            this.money = money;
        }
    }

    public static class Resp extends OResponse {
        public static final int SUCCESS = 0;
        public static final int REFERER_ERROR = 10008;
        public static final int REQUEST_ERROR = 10216;
        // 失败
        public static final int MARGIN_FAIL = 100;
        public static final int MARGIN_CANCEL_ERROR_181 = 181;
        public static final int MARGIN_CANCEL_ERROR_401 = 401;
        public static final int MARGIN_CANCEL_ERROR_410 = 410;

        public int errorNum;
        public int resultCode;


    }

}
