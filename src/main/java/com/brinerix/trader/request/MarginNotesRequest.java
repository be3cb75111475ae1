/*
 * Fetches one page of the user's borrow records for a symbol and status, returning the lend orders
 * on that page and a pageBean with paging counters. currentPage in the request selects the page,
 * and pageBean in the reply reports totals such as totalPages and totalResults. Only endpoint and
 * referer are set here, by site.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class MarginNotesRequest extends HttpRequester<MarginNotesRequest.Req, MarginNotesRequest.Resp> {


    public static class Req extends ORequest {
        public int symbol;
        public int status;
        public int currentPage;

        /**
         * All three values are fixed at construction, so asking for another page means building a
         * new Req with a different currentPage.
         */
        public Req(int symbol, int status, int currentPage) {
            this.symbol = symbol;
            this.status = status;
            this.currentPage = currentPage;
        }
    }


    /**
     * Paging counters exactly as the server reports them; nothing here checks that currentPage
     * stays within totalPages.
     */
    public static class PageBeanEntity {
        public int startItemIndex;
        public int currentPage;
        public int maxTotalPages;
        public int pageLength;
        public int currentRecordLength;
        public int totalResults;
        public int endItemIndex;
        public int totalPages;
        public int startItemIndex2;
    }

    /**
     * One borrow order row; ispre has the same name as the flag that MarginBorrowCancelRequest.Req
     * sends.
     */
    public static class LendOrdersListEntity {
        public double interest;
        public double dealAmount;
        public double amount;
        public long createdDate;
        public int days;
        public int userId;
        public int avgRate;
        public int repayStatus;
        public int id;
        public double rate;
        public int operateStatus;
        public long modifyDate;
        public int ispre;
        public int symbol;
        public int repayErrorAmount;
        public int status;
        public int type;
        public int systemType;
        public double repayAmount;
        public double repayInterest;
        public int num;
        public int vipLevel;
        public int largeType;
        public int rateFee;
    }

    public static class Resp extends OResponse {
        public boolean result;
        public int status;
        public int symbol;
        public PageBeanEntity pageBean;
        public ArrayList<LendOrdersListEntity> lendOrdersList;
        public int type;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/borrowRecord.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";

    }
}
