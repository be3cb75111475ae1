/*
 * Registers an account by phone number on the current site. RegisterByPhoneReq sends the phone,
 * password, area code and SMS code with regType 0, and RegisterByPhoneRes reports resultCode and
 * errorNum, with the RC_ constants naming the expected codes.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class RegisterByPhoneRequest extends HttpRequester<RegisterByPhoneRequest.RegisterByPhoneReq, RegisterByPhoneRequest.RegisterByPhoneRes> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/registerByPhone.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    // req
    public static class RegisterByPhoneReq extends ORequest {

        /**
         * regType starts at 0, and no other value is defined in this class.
         */
        public int regType = 0;
        public String regName;// 手机号
        public String password;
        public String areaCode;// 86 或者 +86
        public String msgCode;// 短信验证码
    }

    // res
    public static class RegisterByPhoneRes extends OResponse {

        /**
         * This hides OResponse.RC_SUCCESS with the same value 0, so either name gives the same
         * result.
         */
        public static final int RC_SUCCESS = 0;
        public static final int RC_PHONE_NUMBER_ILLEGAL = 101;
        public static final int RC_PHONE_NUMBER_BE_USED = 102;
        public static final int RC_MESSAGE_VALIDATION_ERROR = 111;
        public static final int RC_REQUEST_TIMES_TOO_MANY = 112;

        public int resultCode;
        public int errorNum;

    }
}
