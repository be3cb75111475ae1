/*
 * Pages through a user's fiat top-up history on the current site. Req sends the page number, an
 * orders value and a version. Resp returns records as Fin items in finList or finListOrders,
 * together with a PageBean describing the paging position.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class RechargeCNYHis extends HttpRequester<RechargeCNYHis.Req, RechargeCNYHis.Resp> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getFinListOrders.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    public static class Req extends ORequest {

        public int currentPage;
        public int orders;
        public int version;

        public Req(int currentPage, int orders, int version) {
            this.currentPage = currentPage;
            this.orders = orders;
            this.version = version;
        }
    }

    public static class Resp extends OResponse {
        public boolean result;
        public int orders;
        /**
         * Neither list has an initializer, so both stay null until they are filled; check for null
         * before iterating.
         */
        public ArrayList<Fin> finList;
        public ArrayList<Fin> finListOrders;
        public PageBean pageBean;
    }

    @SuppressWarnings("unused")
    public static class Fin implements INoProguard {
        public int id;
        public int finTransactionId;
        public double transactionValue;
        public String finDesc;
        public int fromType;
        public int transactionState;
        public String transactionStatezh ;
        public String transactionStateChinese;
        public String fromAccount ;
        public String fromPayee;
        public String fromBank;
        public String fromPhone;
        public String company;
        public int companyType;
        public int excelBank;
        public int finTransactionIdStr;
        public long modifyDate;
        public long userId;
        public int agentUserId;
        public long createdDate;
    }

    @SuppressWarnings("unused")
    public static class PageBean implements INoProguard {
        public int currentPage;
        public int currentRecordLength;
        public int endItemIndex;
        public int maxTotalPages;
        public int pageLength;
        public int startItemIndex;
        public int startItemIndex2;
        public int totalPages;
        public int totalResults;
    }
}
