/*
 * Asks the server to resend the email confirmation. setContext picks the endpoint by site,
 * SendEmailReq sends no fields of its own, and SendEmailResp returns a single resultCode to check
 * against the constants it defines.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class SendEmailRequest extends HttpRequester<SendEmailRequest.SendEmailReq, SendEmailRequest.SendEmailResp> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mUrl = (SiteSettings.isDefaultSite(_context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/resendEmailConfirm.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader.example";
    }

    public static class SendEmailReq extends ORequest {

    }

    /**
     * Zero means success. 10008 and 10216 are the generic refresh and request-error codes, also
     * defined in the reset-password replies. The three-digit codes cover mailbox state, account
     * age and sending limits.
     */
    public static class SendEmailResp extends OResponse {
        //请求成功
        public static final int REFERER_SUCCESSR = 0;
        //刷新请求
        public static final int REFERER_ERROR = 10008;
        //请求错误errorCode
        public static final int REQUEST_ERROR = 10216;

        //未绑定邮箱
        public static final int CHECK_EMAIL_114 = 114;
        //发送邮件失败，请稍后重新尝试
        public static final int COMMIT_ERROR = 100;
        //每天不能过于频繁的请求重新发送邮件确认
        public static final int SEND_EMAIL_183 = 183;
        //邮箱有异常
        public static final int CHECK_EMAIL_602 = 602;
        //请先验证您的邮箱
        public static final int CHECK_EMAIL_603 = 603;
        //你的账户注册未超过三天
        public static final int CHECK_EMAIL_604 = 604;
        //你的账户注册距当前时间10天以上
        public static final int CHECK_EMAIL_605 = 605;
        //邮箱找回密码功能已失效
        public static final int SEND_EMAIL_606 = 606;


        public int resultCode;
    }
}
