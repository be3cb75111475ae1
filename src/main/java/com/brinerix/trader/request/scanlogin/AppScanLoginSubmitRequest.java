/*
 * Describes the submit step of a scan login. The app sends the scanned code, and the reply's
 * resultCode is compared with the RC_ constants for success or for a code that is already scanned,
 * expired or invalid. setContext chooses the API base and the Referer host from the current site.
 */
package com.brinerix.trader.request.scanlogin;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class AppScanLoginSubmitRequest extends HttpRequester<AppScanLoginSubmitRequest.AppScanLoginSubmitReq, AppScanLoginSubmitRequest.AppScanLoginSubmitRes> {


    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/appScanLoginSubmit.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    public static class AppScanLoginSubmitReq extends ORequest {
        public String scanCode;
    }

    public static class AppScanLoginSubmitRes extends OResponse {
        public int resultCode;
        public int errorNum;

        /**
         * RC_QRCODE_INVALID is 545 in both scan-login responses.
         */
        public static final int RC_SUCCESS = 0;
        public static final int RC_QRCODE_SCANED = 546;
        public static final int RC_QRCODE_EXPIRED = 542;
        public static final int RC_QRCODE_INVALID = 545;
    }
}
