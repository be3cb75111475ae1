/*
 * Fetches one top-up record by id from the current site. Req takes the recharge id in its
 * constructor, and Resp carries both bank account fields and Alipay QR fields, along with the
 * trade id and type.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class RechargeCNYDetail extends HttpRequester<RechargeCNYDetail.Req, RechargeCNYDetail.Resp> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getRechargeDetail.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    public static class Req extends ORequest {
        public int rechargeId;

        public Req(int rechargeId) {
            this.rechargeId = rechargeId;
        }
    }

    public static class Resp extends OResponse {

        public boolean result;
        public int errorCode;
        public String desc;
        public String money;
        public String CompanyAccountBankNo;
        public String CompanyAccountBankName;
        public String CompanyAccountBankAddr;
        public String account;
        public int tradeId;
        public int tradeType;

        /**
         * These are the same Alipay fields as in RechargeAlipayPre.Resp, keeping the server's
         * underscore names.
         */
        public String alipay_qr_path;
        public String alipay_qr_account;
        public String alipay_qr_account_name;
        public String alipayURLScheme;
    }

}
