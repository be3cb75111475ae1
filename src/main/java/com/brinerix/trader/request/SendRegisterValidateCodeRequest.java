/*
 * Requests the text-message code used during registration. setContext picks the endpoint by site.
 * SendRegisterValidateCodeReq carries the phone, area code, ranCodeInput and a languageType
 * derived from the device locale in its constructor. SendRegisterValidateCodeRes returns
 * resultCode and errorNum alongside the RC_ constants.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.SiteSettings;

import java.util.Locale;

public class SendRegisterValidateCodeRequest extends HttpRequester<SendRegisterValidateCodeRequest.SendRegisterValidateCodeReq, SendRegisterValidateCodeRequest.SendRegisterValidateCodeRes> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/sendRegisterValidateCode.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader.example";
    }

    public static class SendRegisterValidateCodeReq extends ORequest {
        public String phone;//手机
        public String areaCode;//国际区号
        /**
         * Defaults to LAN_EN. The constructor overrides it only for the CN and TW countries, in
         * the same way as SendMsgCodeReq.
         */
        public int languageType = LAN_EN;
        public String ranCodeInput;

        public static final int LAN_CN = 0;
        public static final int LAN_EN = 1;
        public static final int LAN_TW = 2;

        /**
         * The country comparison ignores case, so "cn" and "CN" both give LAN_CN (0), while a
         * device set to Singapore keeps LAN_EN (1). The locale comes from the application
         * instance, not from any Context passed in later.
         */
        public SendRegisterValidateCodeReq() {
            Locale locale = OKApplication.getInstance().getResources().getConfiguration().locale;
            String country = locale.getCountry();
            if ("CN".equalsIgnoreCase(country)) {
                languageType = LAN_CN;
            } else if ("TW".equalsIgnoreCase(country)) {
                languageType = LAN_TW;
            }
        }

    }

    public static class SendRegisterValidateCodeRes extends OResponse {
        /**
         * Codes 103 to 106 separate sending failures from sending-frequency limits, and 107 to 109
         * cover the verification code. 101 and 102 match the meaning of the same numbers in
         * SendMsgCodeRes.
         */
        public static final int RC_SUCCESS = 0;
        /**
         * 不正确的手机号
         */
        public static final int RC_PHONE_NUMBER_ILLEGAL = 101;
        /**
         * 手机号已被注册
         */
        public static final int RC_PHONE_NUMBER_BE_USED = 102;
        /**
         * 发送短信验证码失败
         */
        public static final int RC_SEND_MESSAGE_103 = 103;
        /**
         * 发送短信验证码异常
         */
        public static final int RC_SEND_MESSAGE_104 = 104;
        /**
         * 连续发送短信
         */
        public static final int RC_SEND_MESSAGE_105 = 105;
        /**
         * 不能频繁发送短信
         */
        public static final int RC_SEND_MESSAGE_TOO_FREQUENT = 106;
        /**
         * 验证码错误
         */
        public static final int RC_CAPTCHA_ERROR = 107;
        /**
         * 验证码校验不通过
         */
        public static final int RC_CAPTCHA_INVALID = 108;
        /**
         * 验证码为空
         */
        public static final int RC_CAPTCHA_EMPTY = 109;

        public int resultCode;
        public int errorNum;

    }

}
