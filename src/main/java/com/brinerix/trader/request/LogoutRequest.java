/*
 * Sends an empty POST to the logout endpoint of the current site and hands the parsed reply back
 * unchanged, so callers receive a LogoutRes and read its result flag.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class LogoutRequest extends HttpRequester<LogoutRequest.LogoutReq, LogoutRequest.LogoutRes> {

    public static class LogoutReq extends ORequest {

    }

    public static class LogoutRes extends OResponse {
        public boolean result;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/logout.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    @Override
    protected LogoutReq convertToRequest() {
        LogoutReq req = new LogoutReq();
        return req;
    }

    @Override
    protected Object convertFromResponse(LogoutRes response) {
        // No mapping is done here; the converted object is the same LogoutRes instance.
        return response;
    }
}
