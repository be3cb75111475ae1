/*
 * Posts identity details for the domestic verification flow and turns the server's numeric codes
 * into localized text. The response holds resultCode and errorNum. getMsgByCode maps a code to a
 * string resource and resolves it through the application instance, so callers need no Context.
 * convertFromResponse returns a fresh response object that holds only those two fields.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.util.SiteSettings;

/**
 * 中国用户身份认证
 */
public class ApproveCHNInfoRequest
        extends HttpRequester<ApproveCHNInfoRequest.ApproveCHNInfoReq, ApproveCHNInfoRequest.ApproveCHNInfoRes> {

    public static class ApproveCHNInfoReq extends ORequest {
        public int country; //国家
        public String realName; //真实姓名
        public String idNumber; //身份证号
        public String realNameConfirm; //再次确认真实姓名
        public String passport; //护照号
        public String birthDate; //出生日期
    }

    public static class ApproveCHNInfoRes extends OResponse {
        public static final int REQUEST_ERROR = 10216;
        public static final int REFERER_ERROR = 10008;
        public static final int REFERER_SUCCESSR = 0;

        /**
         * These codes are package-private, unlike REQUEST_ERROR and REFERER_ERROR above.
         * getMsgByCode is the public way to turn them into text.
         */
        static final int COMMIT_BASIC_INFO = 130;//请提交基本信息审核
        static final int COUNTRY_IS_EMPTY = 131;//国籍不可为空！
        static final int NAME_DIFFERENT_ERROR = 132;//您两次输入的姓名不一致！
        static final int BIRTHDAY_RULE_ERROR = 133;//生日格式不规范！
        static final int POSSPORT_RULE_ERROR = 134;//护照信息格式不规范！
        static final int ID_NUM_RULE_ERROR = 135;//身份证格式不规范！
        static final int ID_NUM_NULL_ERROR = 136;//身份证不能为空！
        static final int ID_NUM_IS_USED_ERROR = 137;//此身份证号已被他人使用
        /**
         * Has no case in getMsgByCode, but it still gets the commit_error text because that text
         * is the default.
         */
        static final int COMMIT_ERROR = 100;//提交失败！
        static final int LIMIT_COUNTRY_USER = 148;//此功能暂不对该国家开放

        public int resultCode;
        public int errorNum;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/chinaIdentityValidate.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

    /**
     * Returns localized text for a server code and falls back to commit_error for any code not
     * listed, including 0 and 100. For example, 135 yields id_num_rule_error, 10008 yields
     * referer_error, and 999 yields commit_error.
     */
    public static String getMsgByCode(int code) {
        // This is the default resource. Each case below overwrites it and breaks, so no case falls
        // through into the next.
        int result = R.string.commit_error;
        switch (code) {
            case ApproveCHNInfoRes.COMMIT_BASIC_INFO:
                result = R.string.commit_basic_info;
                break;
            case ApproveCHNInfoRes.COUNTRY_IS_EMPTY:
                result = R.string.country_is_empty;
                break;
            case ApproveCHNInfoRes.NAME_DIFFERENT_ERROR:
                result = R.string.name_different_error;
                break;
            case ApproveCHNInfoRes.BIRTHDAY_RULE_ERROR:
                result = R.string.birthday_rule_error;
                break;
            case ApproveCHNInfoRes.POSSPORT_RULE_ERROR:
                result = R.string.possport_rule_error;
                break;
            case ApproveCHNInfoRes.ID_NUM_RULE_ERROR:
                result = R.string.id_num_rule_error;
                break;
            case ApproveCHNInfoRes.ID_NUM_NULL_ERROR:
                result = R.string.id_num_null_error;
                break;
            case ApproveCHNInfoRes.ID_NUM_IS_USED_ERROR:
                result = R.string.id_num_is_used_error;
                break;
            case ApproveCHNInfoRes.LIMIT_COUNTRY_USER:
                result = R.string.limit_country_user;
                break;
            case ApproveCHNInfoRes.REFERER_ERROR:
                result = R.string.referer_error;
                break;
            case ApproveCHNInfoRes.REQUEST_ERROR:
                result = R.string.request_error;
                break;
        }
        // Resolves the resource through the OKApplication instance rather than a Context passed
        // in, which lets this static method work without one.
        return OKApplication.getInstance().getString(result);
    }

    @Override
    protected Object convertFromResponse(ApproveCHNInfoRes response) {
        // Builds a new object instead of returning the one passed in. Only errorNum and resultCode
        // are copied, and anything inherited from OResponse is not.
        ApproveCHNInfoRes _res = new ApproveCHNInfoRes();
        _res.errorNum = response.errorNum;
        _res.resultCode = response.resultCode;
        return _res;
    }

}
