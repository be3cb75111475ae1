/*
 * Sends a request to change or set a password to the current site's modifyPwd endpoint.
 * ModifyPwdReq carries the type, the new password twice, the old password and verification codes,
 * and ModifyPwdRes reports resultCode and errorNum, with RC_SUCCESS marking success.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class ModifyPwdRequest extends HttpRequester<ModifyPwdRequest.ModifyPwdReq, ModifyPwdRequest.ModifyPwdRes> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/modifyPwd.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    // req
    public static class ModifyPwdReq extends ORequest {
        /**
         * These are the values for pwdType; a request whose pwdType is left unset sends 0, which
         * is TYPE_MODIFY_LOGIN_PWD.
         */
        public static final int TYPE_MODIFY_LOGIN_PWD = 0;
        public static final int TYPE_MODIFY_MONEY_PWD = 1;
        public static final int TYPE_SET_MONEY_PWD = 2;

        public int pwdType;// 0：修改登陆密码，1：修改资金密码， 2：设置资金密码
        public String phoneCode;
        public String newPwd;// 密码
        public String reNewPwd;// 密码
        public String originPwd;//原密码
        public String totpCode;// 验证码
    }

    // res
    public static class ModifyPwdRes extends OResponse {
        public static final int RC_SUCCESS = 0;
        public int resultCode;// 返回结果码
        public int errorNum;// 错误码
    }
}
