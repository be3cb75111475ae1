/*
 * Sends one email address to a per-site endpoint to check it, and receives a single resultCode to
 * compare against the constants below. The same numbers appear in BindEmailRequest's response, so
 * both responses can be tested against matching values.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class CheckEmailRequest extends HttpRequester<CheckEmailRequest.CheckEmailReq, CheckEmailRequest.CheckEmailResp> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/checkEmail.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

    public static class CheckEmailReq extends ORequest {
        public String email;
    }


    public static class CheckEmailResp extends OResponse {

        public static final int REQUEST_ERROR = 10216;
        public static final int REFERER_ERROR = 10008;
        public static final int REFERER_SUCCESSR = 0;
        public static final int COMMIT_ERROR = 100;

        public static final int CHECK_EMAIL_114 = 114;
        public static final int CHECK_EMAIL_602 = 602;
        public static final int CHECK_EMAIL_603 = 603;
        public static final int CHECK_EMAIL_604 = 604;
        public static final int CHECK_EMAIL_605 = 605;

        /**
         * Only resultCode is declared here; there is no errorNum, unlike BindEmailResp.
         */
        public int resultCode;
    }

}
