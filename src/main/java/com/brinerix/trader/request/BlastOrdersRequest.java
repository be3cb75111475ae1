/*
 * Fetches one page of liquidation orders for a futures contract. The caller builds Req with a
 * contract id, a status of TYPE_HAVE_NOT or TYPE_YET, and a page number. The response holds the
 * order list, a PageBeanEntity with paging counts, and the contract id and status fields. Unlike
 * the other requests here, the endpoint and the referer are fixed and do not consult SiteSettings.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;

import java.util.ArrayList;

public class BlastOrdersRequest extends
        HttpRequester<BlastOrdersRequest.Req, BlastOrdersRequest.Resp> {

	static public class Req extends ORequest {
		public static final int TYPE_HAVE_NOT = 0; // 未爆倉
		public static final int TYPE_YET = 1; // 已經爆倉

		public long contractId;
		public int status;
        public int currentPage;
		/**
		 * This is the only constructor, so every Req needs all three values. status takes any int,
		 * not just the two constants above.
		 */
		public Req(long contractId, int status, int currentPage) {
			this.contractId = contractId;
			this.status = status;
            this.currentPage = currentPage;
		}
	}

    public static class FutureContractOrder {
        public int type;
        public int amount;
        public double btcAmount;
        public double price;
        public String loss;
        public long createDate;
        public int unitAmount;
        public int dealAmount;
    }

    /**
     * Holds the counts and indexes for paging. currentPage and totalPages let a caller decide
     * whether to build another Req with the next page number.
     */
    public static class PageBeanEntity {

        public int totalResults;
        public int startItemIndex;
        public int endItemIndex;
        public int startItemIndex2;
        public int currentRecordLength;
        public int pageLength;
        public int currentPage;
        public int totalPages;
        public int maxTotalPages;
    }

    public static class Resp extends OResponse {
        public long contractid;
        public PageBeanEntity pageBean;
        public ArrayList<FutureContractOrder> FutureContractOrdersList;
        public int status;
        public boolean result;
    }

    public BlastOrdersRequest() {
    }

    @Override
    public void setContext(Context context) {
		super.setContext(context);
        mResponseConvertible = true;
		// Always uses URL_OKCOIN_COM and a single referer, whatever SiteSettings would return.
		mUrl = URL_OKCOIN_COM + "/future/api/blastingOrders.do";
		mReferer = "www.brinerix.com";
    }
}
