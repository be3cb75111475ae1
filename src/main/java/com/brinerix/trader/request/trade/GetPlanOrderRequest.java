/*
 * Fetches one page of plan (trigger) orders. The setters store symbol, status and paging;
 * setContext fixes a POST to strategy/getPlanEntrust.do. convertToRequest encodes those fields,
 * and convertFromResponse maps returned rows to PlanEntrustOrder objects. Like the OCO request, it
 * then filters rows by status on the client, but with a different status code for pending.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class GetPlanOrderRequest extends
        HttpRequester<GetPlanOrderRequest.GetPlanOrderReq, GetPlanOrderRequest.GetPlanOrderRes> {

    private int mSymbol = 0;
    private GetOrderRequest.STATUS mStatus = GetOrderRequest.STATUS.PENDING;
    private int mCurrentPage = 1;
    private int mPageLength = 50;

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";

        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM)
                + "/strategy/getPlanEntrust.do";

        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com");
    }

    @Override
    protected GetPlanOrderReq convertToRequest() {
        GetPlanOrderReq r = new GetPlanOrderReq();

        // Any non-zero symbol is sent as "1", the second coin.
        if (0 == mSymbol) {
            r.symbol = "0";
        } else {
            r.symbol = "1";
        }

        // sign is 1 for PENDING and 0 for COMPLETE.
        if (GetOrderRequest.STATUS.PENDING == mStatus) {
            r.sign = 1;
        } else {
            r.sign = 0;
        }
        r.currentPage = mCurrentPage;
        r.pageLength = mPageLength;

        return r;
    }

    @Override
    protected Object convertFromResponse(GetPlanOrderRes res) {
        ArrayList<PlanEntrustOrder> orderList = new ArrayList<PlanEntrustOrder>();

        // planList is read without a null check, so a response missing it throws
        // NullPointerException.
        int length = res.planList.size();
        for (int i = 0; i < length; i++) {
            OrderResult orderResult = res.planList.get(i);

            // Status 0 means pending here, unlike OCO where it is 1. Statuses [0, 1, 2] give one
            // order for PENDING and two for COMPLETE. A filtered page can be shorter than
            // pageLength.
            if (GetOrderRequest.STATUS.PENDING == mStatus && 0 != orderResult.status)
                continue;
            if (GetOrderRequest.STATUS.COMPLETE == mStatus && 0 == orderResult.status)
                continue;

            PlanEntrustOrder order = new PlanEntrustOrder();
            // The trigger price goes into mRate and tradeCnyPrice into mAvgRate; only the latter
            // is formatted, to two digits, for example 12.3456 through formatTwoDigits.
            order.mType = orderResult.tradeType + "";
            order.mStatus = orderResult.status + "";
            order.mCreateDate = orderResult.createdDate;
            order.mOrderId = orderResult.id + "";
            order.mAmount = orderResult.tradeBtcAmount + "";
            order.mRate = orderResult.tradeTriggerPrice + "";
            order.mAvgRate = NumberFormats.formatTwoDigits(orderResult.tradeCnyPrice);
            // marketed is copied as an int, so the display side must interpret its values.
            order.mMarketed = orderResult.marketed;

            orderList.add(order);
        }

        return orderList;
    }

    /**
     * symbol : 0 btc_cny 1 ltc_cny;
     */
    public void setSymbol(int symbol) {
        mSymbol = symbol;
    }

    /**
     * status : PENDING for pending orders; COMPLETE for order history;
     */
    public void setStatus(GetOrderRequest.STATUS status) {
        mStatus = status;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public void setPageLength(int pageLength) {
        mPageLength = pageLength;
    }

    public static class GetPlanOrderReq extends ORequest {
        public String symbol;
        public int sign;

        public int currentPage;
        public int pageLength;
    }

    public static class GetPlanOrderRes extends OResponse {
        public ArrayList<OrderResult> planList;
    }

    public static class OrderResult implements INoProguard {
        public int status;
        public int tradeType;
        public double tradeTriggerPrice;
        public long createdDate;
        public double tradeBtcAmount;
        public long id;
        public double tradeCnyPrice;
        public int marketed;
    }

    /**
     * Adds nothing to Order; it only gives plan results their own element type.
     */
    public static class PlanEntrustOrder extends GetOrderRequest.Order {
    }

}
