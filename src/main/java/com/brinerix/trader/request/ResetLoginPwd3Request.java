/*
 * Builds the final password-reset call. setContext chooses the endpoint and referer by site.
 * ResetLoginPwd3Req carries the phone, phone code, totpCode, passwordType and the new password
 * entered twice. ResetLoginPwd3Res receives the reply. Nothing here compares newPassword with
 * newPassword2 or checks passwordType; the reply constants include 171 for the case where the two
 * passwords differ.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

/**
 * 修改密码.
 */
public class ResetLoginPwd3Request extends HttpRequester<ResetLoginPwd3Request.ResetLoginPwd3Req, ResetLoginPwd3Request.ResetLoginPwd3Res> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        // The default site selects the first API base and every other site selects the second. The
        // referer below is chosen by a second, separate isDefaultSite call.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/resetPassword.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader.example";
    }

    public static class ResetLoginPwd3Req extends ORequest {
        public String phone;
        public String phoneCode;
        public String totpCode;
        public int passwordType;
        public String newPassword;
        public String newPassword2;


    }

    public static class ResetLoginPwd3Res extends OResponse {
        /**
         * Numbers shared with ResetLoginPwd2Res do not always carry the same comment here: 173 and
         * 311 differ, for example. Interpret a code by the class it came from. Here both 172 and
         * 174 carry the comment about an expired application.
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
         * 重置密码信息有误
         */
        public static final int RESET_PWD_ERROR_162 = 162;
        /**
         * 此手机号没有申请找回密码
         */
        public static final int RESET_PWD_ERROR_163 = 163;
        /**
         * 找回密码失败
         */
        public static final int RESET_PWD_ERROR_311 = 311;
        /**
         * 密码错误
         */
        public static final int RESET_PWD_ERROR_168 = 168;
        /**
         * 修改密码暂时关闭，请稍后尝试
         */
        public static final int RESET_PWD_ERROR_166 = 166;
        /**
         * 新登录密码与之前的新登录密码不同
         */
        public static final int RESET_PWD_ERROR_169 = 169;
        /**
         * 金库登录密码与之前的新金库登录密码不同
         */
        public static final int RESET_PWD_ERROR_170 = 170;
        /**
         * 两次密码不相等
         */
        public static final int RESET_PWD_ERROR_171 = 171;
        /**
         * 重设密码申请已失效，请重新申请
         */
        public static final int RESET_PWD_ERROR_172 = 172;
        /**
         * 手机验证码错误
         */
        public static final int RESET_PWD_ERROR_173 = 173;
        /**
         * 重设密码申请已失效，请重新申请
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
