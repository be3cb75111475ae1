/*
 * Submits a new borrow: the request carries the symbol, the amount as a string, the rate and a
 * coupon id, and the reply returns resultCode and errorNum, to be compared with the constants in
 * Resp. setContext chooses endpoint and referer from the site setting.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class MarginBorrowSubmitRequest extends HttpRequester<MarginBorrowSubmitRequest.Req, MarginBorrowSubmitRequest.Resp> {


    public static class Req extends ORequest {
        public int symbol;
        public String amount;//借款金额
        public double rate;
        public int couponId;//体验金ID

        /**
         * The amount stays a string exactly as the caller formatted it; rate and couponId are
         * stored as given.
         */
        public Req(int symbol, String amount, double rate, int couponId) {
            this.symbol = symbol;
            this.amount = amount;
            this.rate = rate;
            this.couponId = couponId;
        }
    }


    /**
     * Besides the shared SUCCESS, MARGIN_FAIL, REFERER_ERROR and REQUEST_ERROR values, ten
     * MARGIN_COMMIT_ERROR codes cover submit-specific failures: 161, 181, and 401 through 408.
     */
    public static class Resp extends OResponse {
        public static final int SUCCESS = 0;
        public static final int MARGIN_FAIL = 100;
        public static final int REFERER_ERROR = 10008;
        public static final int REQUEST_ERROR = 10216;

        public static final int MARGIN_COMMIT_ERROR_161 = 161;
        public static final int MARGIN_COMMIT_ERROR_181 = 181;
        public static final int MARGIN_COMMIT_ERROR_401 = 401;
        public static final int MARGIN_COMMIT_ERROR_402 = 402;
        public static final int MARGIN_COMMIT_ERROR_403 = 403;
        public static final int MARGIN_COMMIT_ERROR_404 = 404;
        public static final int MARGIN_COMMIT_ERROR_405 = 405;
        public static final int MARGIN_COMMIT_ERROR_406 = 406;
        public static final int MARGIN_COMMIT_ERROR_407 = 407;
        public static final int MARGIN_COMMIT_ERROR_408 = 408;


        public int resultCode;
        public int errorNum;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/borrowSubmit.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";

    }
}
