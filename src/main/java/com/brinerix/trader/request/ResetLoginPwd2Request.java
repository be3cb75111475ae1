/*
 * Builds one password-reset call. setContext chooses the endpoint URL and referer from the site
 * the context resolves to. ResetLoginPwd2Req carries the passport, ID number, phone and phone code
 * to send. ResetLoginPwd2Res receives the reply, with int constants to compare its result against.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

/**
 * 修改密码.
 */
public class ResetLoginPwd2Request extends HttpRequester<ResetLoginPwd2Request.ResetLoginPwd2Req, ResetLoginPwd2Request.ResetLoginPwd2Res> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        // The URL and the referer each call SiteSettings.isDefaultSite on their own. The default
        // site gets the first API base and any other site gets the second, with the same path
        // appended to both.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/resetLoginPwd2.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader.example";
    }

    public static class ResetLoginPwd2Req extends ORequest {

        public String passport;
        public String idNumber;
        public String phone;
        public String phoneCode;

    }

    public static class ResetLoginPwd2Res extends OResponse {

        /**
         * The constants are plain ints whose names embed their number. ResetLoginPwd3Res reuses
         * several of the same numbers with different comments, so match a code only against the
         * class of the endpoint that answered.
         */
        public static final int SUCCESS = 0;
        /**
         * 修改密码失败
         */
        public static final int RESET_PWD_ERROR_100 = 100;
        /**
         * 手机号不存在
         */
        public static final int RESET_PWD_ERROR_101 = 101;
        /**
         * 手机验证码错误
         */
        public static final int RESET_PWD_ERROR_134 = 134;
        /**
         * 身份验证错误
         */
        public static final int RESET_PWD_ERROR_311 = 311;
        /**
         * 还有提币记录未处理，无法重设密码
         */
        public static final int RESET_PWD_ERROR_135 = 135;
        /**
         * 验证失败
         */
        public static final int RESET_PWD_ERROR_312 = 312;
        /**
         * 信息有误
         */
        public static final int RESET_PWD_ERROR_313 = 313;
        /**
         * 重设密码申请已失效，请重新申请
         */
        public static final int RESET_PWD_ERROR_172 = 172;
        /**
         * 每天不能为同账号申请多次找回密码
         */
        public static final int RESET_PWD_ERROR_173 = 173;
        /**
         * 您之前的邮件认证还未完成
         */
        public static final int RESET_PWD_ERROR_174 = 174;

        /**
         * 请求错误
         */
        public static final int RESET_PWD_ERROR_10216 = 10216;

        /**
         * 刷新请求
         */
        public static final int RESET_PWD_ERROR_10008 = 10008;


        public int resultCode;

        public int errorNum;

    }

}
