/*
 * Describes a POST call that fetches the data a CNY withdrawal screen works with. The request body
 * is empty. The response carries the withdrawal limits, the account flags and the saved payout
 * accounts. setContext picks the endpoint base and the referer host with the same SiteSettings
 * check.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class AccountControllerWithdrawCNYRequest extends HttpRequester<AccountControllerWithdrawCNYRequest.AccountControllerWithdrawCNYReq, AccountControllerWithdrawCNYRequest.AccountControllerWithdrawCNYRes> {

    /**
     * One saved payout account as it arrives in the response. isLast and status are strings, not
     * booleans, and both dates are long values.
     */
    public static class OutCnyAddress implements INoProguard {
        public int id;
        public int userId;
        public long bankId;
        public String account;
        public String bank;
        public String payee;
        public String isLast;
        public String status;
        public long createdDate;
        public long modifyDate;
        public int outType;
    }

    public static class AccountControllerWithdrawCNYReq extends ORequest {
    }

    public static class AccountControllerWithdrawCNYRes extends OResponse {
        public static final int REQUEST_ERROR = 10216;
        public static final int REFERER_ERROR = 10008;
        public int singleWithdrawMax;
        public int errorCode;
        public int dayWithdrawMax;
        public boolean isSetTradePwd;
        public int isInternational;
        public int authTrade;
        public boolean isLend;
        public boolean isHaveSixConfirm;
        public int withdrawCnyMax;
        /**
         * Starts as an empty list rather than null, unlike the list fields in the bank card and
         * bank list responses.
         */
        public ArrayList<OutCnyAddress> outCnyAddressList = new ArrayList<OutCnyAddress>();
        public OutCnyAddress outCnyAddress;
        public int flag;
        public boolean result;
        public boolean isFreezeWithdrawal;
        public double resultMoney;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Sets POST explicitly, while the address, bank card and email requests in this package
        // leave mRequestMethod as the base requester has it.
        mRequestMethod = "POST";
        // The base is one of two inherited API constants, chosen by SiteSettings.isDefaultSite,
        // and the same path is appended to either one.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/withdrawCnyV2.do";
        // The referer uses the same mContext check as the URL, so both point at the same site.
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
    }

}
