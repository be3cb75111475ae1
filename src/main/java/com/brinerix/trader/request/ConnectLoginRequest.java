/*
 * Logs in through a third-party account by posting the source, the access token, the open id and
 * two expiry values. The caller fills these through the setters, which store them as strings.
 * convertToRequest copies the stored values into a ConnectLoginReq. convertFromResponse copies
 * errorNum and resultCode into a ConnectLoginResponse, whose RC constants name the result codes.
 * setContext also sets mCookieCached to false, which no other request in this set does.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

/**
 * /connectLogin.do
 */
public class ConnectLoginRequest extends HttpRequester<ConnectLoginRequest.ConnectLoginReq, ConnectLoginRequest.ConnectLoginRes> {

    /**
     * Values for setFrom. They are strings and are sent as the from field.
     */
    public static final String FROM_WEIBO = "2";
    public static final String FROM_QQ = "3";

    /**
     * These stay null until their setters run. convertToRequest copies them whether they were set
     * or not, so an unset value goes out as null.
     */
    private String mFrom;
    private String mAccessToken;
    private String mOpenId;
    private String mExpiresIn;
    private String mRemindIn;

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setAccessToken(String token) {
        this.mAccessToken = token;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public String getOpenId() {return this.mOpenId; }

    /**
     * Stores the number as a decimal string, so 7200 becomes "7200", matching the String field in
     * ConnectLoginReq.
     */
    public void setExpiresIn(long expiresIn) {
        this.mExpiresIn = Long.toString(expiresIn);
    }

    public void setRemindIn(long remindIn) {
        this.mRemindIn = Long.toString(remindIn);
    }


    /**
     * Compare mResultCode against these constants. For example, 1 is RC_NEED_TO_CONFIRM, 5 is
     * RC_REGISTER_SUCCESS and -4 is RC_FROZEN_ACCOUNT.
     */
    public static class ConnectLoginResponse {
        public static final int RC_LOGIN_SUCCESS = 0;
        public static final int RC_NEED_TO_CONFIRM = 1;
        public static final int RC_INVALID_CLIENT = -1;
        public static final int RC_INVALID_OPENAUTH = -2;
        public static final int RC_NOT_SUPPORT_COOKIE = -3;
        public static final int RC_FROZEN_ACCOUNT = -4;
        public static final int RC_NEED_LOGIN_WEB = -10;
        public static final int RC_REGISTER_SUCCESS = 5;

        public int mErrorNum;
        public int mResultCode;
    }

    public static class ConnectLoginReq extends ORequest {
        public String from;
        public String token;
        public String openid;
        public String expiresIn;
        public String remindIn;

    }

    public static class ConnectLoginRes extends OResponse {
        public int errorNum;
        public int resultCode;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mCookieCached = false;
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/connectLogin.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

    @Override
    protected ConnectLoginReq convertToRequest() {
        ConnectLoginReq _req = new ConnectLoginReq();
        _req.from = mFrom;
        // The value from setAccessToken is sent under the field named token.
        _req.token = mAccessToken;
        _req.openid = mOpenId;
        _req.expiresIn = mExpiresIn;
        _req.remindIn = mRemindIn;
        return _req;
    }

    @Override
    protected Object convertFromResponse(ConnectLoginRes response) {
        ConnectLoginResponse _res = new ConnectLoginResponse();
        _res.mErrorNum = response.errorNum;
        _res.mResultCode = response.resultCode;
        return _res;
    }
}
