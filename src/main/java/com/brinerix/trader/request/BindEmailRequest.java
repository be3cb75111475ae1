/*
 * Binds an email address to the account. It sends the login and trade passwords, the phone and
 * TOTP codes and the address, and returns resultCode and errorNum. The response class names the
 * server codes by number only, and its CHECK_EMAIL group overlaps the codes that CheckEmailRequest
 * declares. setContext sets the endpoint and referer per site and leaves the request method to the
 * base requester.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class BindEmailRequest extends HttpRequester<BindEmailRequest.BindEmailReq, BindEmailRequest.BindEmailResp> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/bindEmailSubmit.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

    public static class BindEmailReq extends ORequest {
        public String loginPwd;
        public String tradePwd;
        public String phoneCode;
        public String totpCode;
        public String email;
    }

    public static class BindEmailResp extends OResponse {

        public static final int REQUEST_ERROR = 10216;
        public static final int REFERER_ERROR = 10008;
        public static final int REFERER_SUCCESSR = 0;
        public static final int COMMIT_ERROR = 100;

        /**
         * Each name only repeats its value, so nothing here tells one case from another except the
         * number itself.
         */
        public static final int BIND_EMAIL_166 = 166;
        public static final int BIND_EMAIL_167 = 167;
        public static final int BIND_EMAIL_168 = 168;
        public static final int BIND_EMAIL_169 = 169;
        public static final int BIND_EMAIL_170 = 170;
        public static final int BIND_EMAIL_171 = 171;
        public static final int BIND_EMAIL_172 = 172;
        public static final int BIND_EMAIL_173 = 173;
        public static final int BIND_EMAIL_174 = 174;
        public static final int BIND_EMAIL_177 = 177;
        public static final int BIND_EMAIL_179 = 179;
        /**
         * 114 and 602 to 605 have the same values in CheckEmailRequest.CheckEmailResp. 601 and 185
         * are declared only here.
         */
        public static final int CHECK_EMAIL_601 = 601;
        public static final int CHECK_EMAIL_602 = 602;
        public static final int CHECK_EMAIL_603 = 603;
        public static final int CHECK_EMAIL_604 = 604;
        public static final int CHECK_EMAIL_605 = 605;
        public static final int CHECK_EMAIL_185 = 185;
        public static final int CHECK_EMAIL_114 = 114;

        public int resultCode;
        public int errorNum;
    }

}
