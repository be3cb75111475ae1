/*
 * Submits a totpCode. The caller stores it with setTotpCode, convertToRequest copies it into a new
 * SubmitTotpCodeReq for the POST, and convertFromResponse turns the raw reply into a
 * SubmitTotpCodeResponse holding the same two ints.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class SubmitTotpCodeRequest extends HttpRequester<SubmitTotpCodeRequest.SubmitTotpCodeReq, SubmitTotpCodeRequest.SubmitTotpCodeRes> {

    /**
     * Holds the code between setTotpCode and convertToRequest. Set it before the request is built:
     * the value is copied at that point, so a later change does not alter a request already built.
     */
    private String mTotpCode = "";

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";
        mUrl = ((SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/submitTotpCode.do");
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader.example";
    }

    @Override
    protected SubmitTotpCodeReq convertToRequest() {
        SubmitTotpCodeReq req = new SubmitTotpCodeReq();
        req.totpCode = mTotpCode;
        return req;
    }

    @Override
    protected Object convertFromResponse(SubmitTotpCodeRes _r) {
        SubmitTotpCodeResponse response = new SubmitTotpCodeResponse();
        response.mErrorNum = _r.errorNum;
        response.mResultCode = _r.resultCode;
        return response;
    }

    public static class SubmitTotpCodeReq extends ORequest {
        public String totpCode;
    }

    public void setTotpCode(String _code) {
        mTotpCode = _code;
    }

    public static class SubmitTotpCodeRes extends OResponse {
        public int resultCode;
        public int errorNum;
    }

    public static class SubmitTotpCodeResponse {
        /**
         * Success is 0 and the two failure codes are negative, unlike the positive codes in the
         * other replies here.
         */
        public static final int RC_SUCCESS = 0;     // 谷歌验证码提交成功
        public static final int RC_INVALID_FORMAT = -1;     // 谷歌验证码格式错误
        public static final int RC_INVALID_CODE = -2;     // 谷歌验证码错误

        public int mResultCode;
        public int mErrorNum;
    }
}
