/*
 * Posts a confirmation with no parameters to a per-site endpoint and receives resultCode and
 * errorNum. convertToRequest returns a new empty ConfirmFutureReq on every call, so there is no
 * body to fill in.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class ConfirmFutureRequest
        extends HttpRequester<ConfirmFutureRequest.ConfirmFutureReq, ConfirmFutureRequest.ConfirmFutureRes> {


    /**
     * ConfirmFuture的请求参数
     */
    public static class ConfirmFutureReq extends ORequest {
        // 无須傳參數
    }

    /**
     * 是否确认信息的返回结果
     */
    public static class ConfirmFutureRes extends OResponse {

        public int resultCode;
        public int errorNum;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // POST is used even though the body carries no fields.
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/confirmFuture.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

    @Override
    protected ConfirmFutureReq convertToRequest() {
        return new ConfirmFutureReq();
    }

}
