/*
 * Submits a withdrawal address together with the trade password, the TOTP code and the phone code
 * sent with it. It receives a result flag with a result code and an error code. setContext sets
 * the endpoint and the referer per site. It sets no request method, so the base requester's method
 * applies.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

/**
 * 提交提现地址
 */
public class AddressAddRequest extends HttpRequester<AddressAddRequest.Req, AddressAddRequest.Resp> {

    static public class Req extends ORequest {
        public String tradePwd;
        public String totpCode;
        public String phoneCode;

        public long addressId;
        public String withdrawName;
        public String withdrawAddr;
        public int addFlag;

        public int authFlag;
        public int symbol;
        public int targetType;
        public String loginName;
        public int loginType;
    }

    public static class Resp extends OResponse {
        public int errorCode;
        public boolean result;
        public int resultCode;
    }

    public AddressAddRequest() {
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // The URL check reads the context argument, while the referer line below reads mContext.
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/submitOutMultiAddress.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }
}
