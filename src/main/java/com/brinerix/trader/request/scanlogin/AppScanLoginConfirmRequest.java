/*
 * Describes the confirm step of a scan login. The app sends the scanned code with a 0/1 confirm
 * flag. The reply's resultCode is compared with the RC_ constants for success or a code, invalid
 * or status error, and an errorNum comes back with it. setContext picks the API base and the
 * Referer host by whether the default site is active.
 */
package com.brinerix.trader.request.scanlogin;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class AppScanLoginConfirmRequest extends HttpRequester<AppScanLoginConfirmRequest.AppScanLoginConfirmReq, AppScanLoginConfirmRequest.AppScanLoginConfirmRes> {


    @Override
    public void setContext(Context context) {
        super.setContext(context);

        // The site check reads mContext, not the context argument, so it depends on the superclass
        // call above having run first.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/appScanLoginConfirm.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    public static class AppScanLoginConfirmReq extends ORequest {
        public String scanCode;
        public int confirm;

        public static final int CONFIRM_FALSE = 0;
        public static final int CONFIRM_TRUE = 1;
    }

    public static class AppScanLoginConfirmRes extends OResponse {
        public int resultCode;
        public int errorNum;

        public static final int RC_SUCCESS = 0;
        public static final int RC_QRCODE_ERROR = 547;
        public static final int RC_QRCODE_INVALID = 545;
        public static final int RC_SCAN_STATUS_ERROR = 544;
    }
}
