/*
 * Describes the login call: the request carries a login name and password, and the reply holds a
 * result code, an error count field and the session user info. setContext picks endpoint and
 * referer from the site setting and turns off cookie caching for this request; the method and
 * conversion are left to the base requester.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.UserInfoManager;

public class LoginRequest extends HttpRequester<LoginRequest.LoginReq, LoginRequest.LoginRes> {

    public static class LoginReq extends ORequest {
        public String loginName;
        public String password;
    }

    /**
     * resultCode is compared against the RC_ constants: 0 is success, RC_NEED_TO_CONFIRM is the
     * only positive code, and every other code is negative.
     */
    public static class LoginRes extends OResponse {
        public static final int RC_SUCCESS = 0;
        public static final int RC_INVALID_FORMAT = -1;
        public static final int RC_TRIED_TOO_MANY_TIMES = -2;
        public static final int RC_NOT_SUPPORT_COOKIE = -3;
        public static final int RC_INVALID_ACCOUNT = -4;
        public static final int RC_FROZEN_ACCOUNT = -5;
        public static final int RC_NEED_TO_CONFIRM = 1;
        public static final int RC_NEED_TO_UPDATE = -100;
        public int errorNum;
        public int resultCode;
        public UserInfoManager.UserInfo userSessionBean;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mCookieCached = false;
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/userLogin.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }
}
