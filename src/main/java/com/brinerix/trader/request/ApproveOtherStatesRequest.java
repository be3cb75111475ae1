/*
 * Posts identity and postal address details for users in the foreign verification flow and
 * receives resultCode and errorNum. The response class lists the numeric codes that callers
 * compare these fields against. setContext sets POST, the endpoint and the referer, and keys all
 * of them on the same site check. This class has no getMsgByCode or convertFromResponse of its
 * own.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

/**
 * 外国用户身份认证
 */
public class ApproveOtherStatesRequest
        extends HttpRequester<ApproveOtherStatesRequest.ApproveOtherStatesReq, ApproveOtherStatesRequest.ApproveOtherStatesRes> {

    public static class ApproveOtherStatesReq extends ORequest {
        public String realName;
        public String lastName;
        public String firstName;
        public String birthDate;
        public int country;
        public String passport;
        public String province;
        public String city;
        public String street;
        public String build;
        public String unit;
        public String postcode;
        public String address;
    }

    public static class ApproveOtherStatesRes extends OResponse {
        public static final int REQUEST_ERROR = 10216;
        public static final int REFERER_ERROR = 10008;
        public static final int REFERER_SUCCESSR = 0;

        /**
         * 133 and 134 have the same values as the birthday and passport format codes in
         * ApproveCHNInfoRequest.
         */
        public static final int BIRTHDAY_RULE_ERROR = 133;//生日格式不规范！
        public static final int POSSPORT_RULE_ERROR = 134;//护照信息格式不规范！
        /**
         * Kept as a bare number here. In ApproveCHNInfoRequest the same value is named
         * ID_NUM_IS_USED_ERROR.
         */
        public static final int ERROR_137 = 137;
        public static final int NAME_ERROR = 138;
        public static final int SURNAME_ERROR = 140;
        public static final int GIVEN_NAME_ERROR = 141;
        public static final int POSTCODE_RULE_ERROR = 142;
        public static final int PROVINCE_ERROR = 143;
        public static final int CITY_ERROR = 144;
        public static final int STREET_ERROR = 145;
        public static final int BULID_ERROR = 146;
        public static final int UNIT_NUMBER_ERROR = 147;
        /**
         * Same value as LIMIT_COUNTRY_USER in the domestic request.
         */
        public static final int LIMIT_COUNTRY_USER = 148;
        public static final int AGE_LESS_THAN_EIGHTEEN = 149;
        public static final int POSTCODE_MUST_WRITE = 150;

        public static final int COMMIT_ERROR = 100;//提交失败！

        public int resultCode;
        public int errorNum;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/foreignBaseIdentityValidate.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }
}
