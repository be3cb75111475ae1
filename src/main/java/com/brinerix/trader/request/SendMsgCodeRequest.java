/*
 * Requests a verification code by text or voice. setContext picks the endpoint by site.
 * SendMsgCodeReq collects the phone, area code, type, msgType and withdrawal details, and its
 * constructor sets languageType from the device locale before the caller fills any fields.
 * SendMsgCodeRes returns resultCode and errorNum together with a table of reply codes.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.SiteSettings;

import java.util.Locale;

public class SendMsgCodeRequest extends HttpRequester<SendMsgCodeRequest.SendMsgCodeReq, SendMsgCodeRequest.SendMsgCodeRes> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/sendMsgCode.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader.example";
    }

    public static class SendMsgCodeReq extends ORequest {
        public String phone;
        public String areaCode;
        public int type;
        /**
         * Starts as LAN_EN through the field initializer, which runs before the constructor body.
         * Any locale that matches neither constructor branch therefore keeps English.
         */
        public int languageType = LAN_EN;
        public int symbol;
        public double withdrawAmount;
        public int withdrawBtcAddr;
        public int msgType;
        /**
         * The language codes use 0, 1 and 2, the same values as some type and message-type codes
         * below. A bare number alone does not tell which group it belongs to, and nothing in this
         * class checks that type or msgType holds one of the listed codes.
         */
        public static final int LAN_CN = 0;
        public static final int LAN_EN = 1;
        public static final int LAN_TW = 2;

        /**
         * 绑定手机请使用0
         */
        public static final int BIND_PHONE = 0;
        /**
         * 绑定邮箱请使用39
         */
        public static final int BIND_EMAIL = 39;
        /**
         * 获取比特币提币地址 请使用 1
         */
        public static final int BTC = 1;
        /**
         * 增币添加币地址 请使用 2
         */
        public static final int ADD_BTC_ADDRESS = 2;
        /**
         * 人民币提现请使用 3
         */
        public static final int CNY = 3;
        /**
         * 操作管理员密码请使用 4
         */
        public static final int ADMIN_PWD = 4;
        /**
         * 获取莱特币提币地址 请使用 6
         */
        public static final int LTC = 6;
        /**
         * 添加莱特币地址 请使用 7
         */
        public static final int ADD_LTC_ADDRESS = 7;
        /**
         * 修改支付密码 请使用 12
         */
        public static final int ALTER_PWD = 12;

        /**
         * 重置密码 请使用 62
         */
        public static final int RESET_PWD = 62;
        /**
         * 短信发送
         */
        public static final int MSGTYPE_TXT = 0;
        /**
         * 语音发送
         */
        public static final int MSGTYPE_VOICE = 1;

        /**
         * Reads the country from the application-wide resources, not from the Context later given
         * to setContext, and compares it case-insensitively. So "cn" or "CN" gives LAN_CN (0),
         * "TW" gives LAN_TW (2), and any other country, such as "US" or "HK", leaves LAN_EN (1).
         */
        public SendMsgCodeReq() {
            Locale locale = OKApplication.getInstance().getResources().getConfiguration().locale;
            String country = locale.getCountry();
            if ("CN".equalsIgnoreCase(country)) {
                languageType = LAN_CN;
            } else if ("TW".equalsIgnoreCase(country)) {
                languageType = LAN_TW;
            }
        }
    }

    public static class SendMsgCodeRes extends OResponse {

        /**
         * These are plain constants; this class does not check either reply field against them.
         * 172 and 311 also appear in the reset-password replies with different comments, so read
         * them in the context of this endpoint.
         */
        public static final int SUCCESS = 0;
        public static final int PHONE_UNVALID = 101;
        public static final int PHONE_EXIST = 102;    //手机号已存在，不可注册
        public static final int REQUEST_FAIL = 100;    //异常
        public static final int PARAMETER_ERROR = 10008;     //参数有误， 刷新画面重试
        public static final int REQUEST_ERROR = 10216;      //请求错误，本请求无法识别

        public static final int AMOUNT_IS_TOO_HIGH = 211;
        public static final int BALANCE_IS_INSUFFICIENT = 213;
        public static final int AMOUNT_LESS_THAN_MIN = 210;
        public static final int ACCOUNT_HAVE_LEND = 204;
        public static final int PHONE_NOT_BINDING = 184;//手机未绑定
        public static final int PHONE_BINDED = 302;//手机已绑定
        public static final int INTERESTS_IS_NEGATIVE = 202;//资金费为负
        public static final int WAIT_SIX_OK = 205;//6:00-8:00内无法借贷
        public static final int WITHDRAWAL_FROST = 201; //禁止提币中
        public static final int USER_INFO_NOT_GAIN = 161; //用户消息没有获得相关信息
        public static final int MSG_MISTYPED = 172; //短信发送错误
        public static final int NOT_FIND_ADDRESS = 215; //找不到给定地址
        public static final int USER_INFO_NOT_FOUND = 311; //用户信息错误
        public static final int PHONE_IS_EMPTY = 314; //没有注册绑定手机

        public int resultCode;
        public int errorNum;

    }

}
