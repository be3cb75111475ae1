/*
 * Starts an Alipay top-up: setContext always uses the default-site base URL and the cn-site
 * referer, whatever the site setting. Req sends money and account as strings, and Resp returns the
 * QR details, the URL scheme, the trade id and an errorCode to compare with the constants.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;

public class RechargeAlipayPre extends HttpRequester<RechargeAlipayPre.Req, RechargeAlipayPre.Resp> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_API + "/alipayRecharge.do";
        mReferer = "www.exchange-cn.example";
    }

    public static class Req extends ORequest {
        public String money;
        public String account;
    }

    public static class Resp extends OResponse {

        public static final int REFERER_ERROR = 10008;
        public static final int REFERER_SUCCESSR = 0;


        /**
         * These error codes are written in hexadecimal, so compare errorCode against these names
         * rather than against literal values.
         */
        public static final int RECHARGE_ALIPAY_ERROR_701 = 0X2BD;
        public static final int RECHARGE_ALIPAY_ERROR_702 = 0X2BE;
        public static final int RECHARGE_ALIPAY_ERROR_703 = 0X2BF;
        public static final int RECHARGE_ALIPAY_ERROR_704 = 0X2C0;
        public static final int RECHARGE_ALIPAY_ERROR_705 = 0X2C1;


        public static final int RECHARGE_ALIPAY_ERROR_151 = 0X97;
        public static final int RECHARGE_ALIPAY_ERROR_152 = 0X98;
        public static final int RECHARGE_ALIPAY_ERROR_153 = 0X99;

        public boolean result;
        public int errorCode;
        public String errorMsg;
        public String alipay_qr_path;
        public String alipay_qr_account;
        public String alipay_qr_account_name;
        public String alipayURLScheme;
        /**
         * money comes back as a double, though Req sends it as a string.
         */
        public double money;
        public int tradeId;
        public int tradeType;
    }
}
