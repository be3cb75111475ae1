/*
 * Covers the first step of resetting the login password on the current site. ResetLoginPwd1Req
 * sends the phone, the area code and a picture code. ResetLoginPwd1Res returns result, errorCode
 * and two fields for the identity document type and trade verification, and its constants name the
 * codes to compare errorCode with.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetLoginPwd1Request extends HttpRequester<ResetLoginPwd1Request.ResetLoginPwd1Req, ResetLoginPwd1Request.ResetLoginPwd1Res> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/resetLoginPwd1.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    @Override
    protected void handleErrorCode(int errorCode, JSONObject errorJson) throws HttpRequester.ApiFundsException, HttpRequester.ApiMaintenanceException, FutureNetHelper.FutureException, JSONException {
        super.handleErrorCode(errorCode, errorJson);
    }

    // req
    public static class ResetLoginPwd1Req extends ORequest {
        public String phone;
        public String pictureCode;
        public String areaCode;
    }

    // res
    public static class ResetLoginPwd1Res extends OResponse {

        public static final int SUCCESS = 0;
        public static final int RESET_PWD_ERROR_101 = 101;
        public static final int RESET_PWD_ERROR_100 = 100;
        /**
         * 10008 and 10216 are the same codes that other responses here name REFERER_ERROR and
         * REQUEST_ERROR.
         */
        public static final int RESET_PWD_ERROR_10008 = 10008;
        public static final int RESET_PWD_ERROR_10216 = 10216;
        public static final int RESET_PWD_ERROR_311 = 311;
        public static final int RESET_PWD_ERROR_108 = 108;
        public static final int RESET_PWD_ERROR_107 = 107;

        public int errorCode;
        public boolean result;
        public int idDocumentType;// 0: 身份证， 6： 票据
        public int authTrade;//0:交易未认证 1:finTrade交易认证（线下转账则显示此认证） 2:okCoin.cn交易认证

    }
}
