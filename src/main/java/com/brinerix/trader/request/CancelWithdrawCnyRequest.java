/*
 * Posts a transactionId to a per-site endpoint to cancel a CNY withdrawal, and returns resultCode
 * and errorNum.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class CancelWithdrawCnyRequest
        extends HttpRequester<CancelWithdrawCnyRequest.CancelWithdrawCnyReq, CancelWithdrawCnyRequest.CancelWithdrawCnyRes> {

    public static class CancelWithdrawCnyReq extends ORequest {
        /**
         * This id is an int, unlike the long ids used by the bank card requests.
         */
        public int transactionId;
    }

    public static class CancelWithdrawCnyRes extends OResponse {
        public static final int REQUEST_ERROR = 10216;
        public static final int REFERER_ERROR = 10008;

        /**
         * 100 is also the COMMIT_ERROR value in the identity and email requests.
         */
        public static final int REQUEST_FAIL = 100;//提交失败

        public int resultCode;
        public int errorNum;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/cancelWithdrawCny.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

}
