/*
 * Posts an empty request to signInActive.do and receives the result, isSignInToday, errorCode and
 * isActive fields.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;

public class SignInActiveRequest extends HttpRequester<SignInActiveRequest.SignInActiveReq, SignInActiveRequest.SignInActiveRes> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mRequestMethod = "POST";
        // Unlike the site-aware requests here, the URL and referer are fixed to the default-site
        // values whatever site the context resolves to.
        mUrl = URL_OKCOIN_API + "/signInActive.do";
        mReferer = "www.trader-cn.example";
        mRequestConvertible = true;
    }

    @Override
    protected SignInActiveReq convertToRequest() {
        SignInActiveReq sr = new SignInActiveReq();
        return sr;
    }

    public static class SignInActiveReq extends ORequest {
    }

    public static class SignInActiveRes extends OResponse {
        public boolean result;
        public boolean isSignInToday;
        public int errorCode;
        public boolean isActive;
    }

}
