/*
 * Fetches the account's security page data. The request carries no fields of its own. The reply
 * holds a result flag, an error code, userFrom, the email with its verified flag, emailTime and
 * loginValidity.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class SecurityPageRequest extends HttpRequester<SecurityPageRequest.SecurityPageReq, SecurityPageRequest.SecurityPageResp> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        // The URL checks the site through the passed-in context, while the referer uses mContext.
        // In both, the first base or host is used only for the default site.
        mUrl = (SiteSettings.isDefaultSite(_context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/securityPage.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader.example";
    }

    public static class SecurityPageReq extends ORequest {

    }

    public static class SecurityPageResp extends OResponse {

        public boolean result;
        public int errorCode;
        public int userFrom;
        public String email;
        public boolean isVerifyEmail;
        public int emailTime;
        /**
         * 登录有效时间
         */
        public int loginValidity;
    }
}
