/*
 * Checks a trade password by POST. The caller stores the password with setTradePassword first.
 * setContext switches on both conversion flags. convertToRequest builds the body from the stored
 * password. convertFromResponse copies errorNum and result into a CheckTradePasswordResponse.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class CheckTradePasswordRequest
        extends HttpRequester<CheckTradePasswordRequest.CheckTradePwdReq, CheckTradePasswordRequest.CheckTradePwdRes> {

    /**
     * Starts as an empty string, so an empty password is sent unless setTradePassword ran before.
     * Passing null to the setter stores null.
     */
    private String mTradePassword = "";

    public void setTradePassword(String tradePassword) {
        mTradePassword = tradePassword;
    }

    /**
     * A plain result object built by convertFromResponse. Its fields use the m prefix, unlike the
     * parsed CheckTradePwdRes.
     */
    public static class CheckTradePasswordResponse {
        public int mErrorNum;
        public boolean mResult;
    }

    public static class CheckTradePwdReq extends ORequest {
        public String tradePwd;
    }

    public static class CheckTradePwdRes extends OResponse {
        public int errorNum;
        public boolean result;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/checkTradePwd.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

    @Override
    protected CheckTradePwdReq convertToRequest() {
        // Reads mTradePassword when this runs, so the last value set before the call is the one
        // sent.
        CheckTradePwdReq _req = new CheckTradePwdReq();
        _req.tradePwd = mTradePassword;
        return _req;
    }

    @Override
    protected Object convertFromResponse(CheckTradePwdRes response) {
        CheckTradePasswordResponse _res = new CheckTradePasswordResponse();
        _res.mErrorNum = response.errorNum;
        _res.mResult = response.result;
        return _res;
    }

}
