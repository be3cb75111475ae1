/*
 * Fetches the lend records behind one borrow order, named by id and type, and returns them as a
 * list of LendOrdersRecordListEntity along with date and type fields. Only the endpoint and
 * referer are set here, both chosen from the site setting.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class MarginBorrowDetailRequest extends HttpRequester<MarginBorrowDetailRequest.Req, MarginBorrowDetailRequest.Resp> {


    public static class Req extends ORequest {
        public int id;
        public int type;

        public Req(int id, int type) {
            this.id = id;
            this.type = type;
        }
    }


    /**
     * Dates are long values and amounts are doubles, as the server sends them; no field is checked
     * or converted locally.
     */
    public static class LendOrdersRecordListEntity {
        public double interest;
        public int status;
        public int type;
        public long modifyDate;
        public long interestModifyDate;
        public int id;
        public double repayAmount;
        public int repayStatus;
        public double repayInterest;
        public double rate;
        public int borrowOrdersId;
        public long createdDate;
        public int symbol;
        public int rateFee;
        public long lendDate;
        public double amount;
        public int lendOrdersId;
        public int vipLevel;
        public double repayErrorAmount;
        public int days;
        public int userId;
    }

    public static class Resp extends OResponse {
        public boolean result;
        /**
         * Unlike the rate list in GetExRateRequest, this list has no initial value.
         */
        public ArrayList<LendOrdersRecordListEntity> lendOrdersRecordList;
        public long date;
        public int type;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/borrowDetail.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";

    }
}
