/*
 * Fetches one page of OCO orders, which carry a stop-profit (sp) and a stop-loss (sl) price pair.
 * The setters store symbol, status and paging; setContext fixes a POST to
 * strategy/showOCOEntrust.do. convertToRequest encodes those fields, and convertFromResponse turns
 * returned rows into OCOEntrustOrder objects. convertFromResponse also filters by status on the
 * client, keeping only rows that match the requested status.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class GetOCOOrderRequest extends
        HttpRequester<GetOCOOrderRequest.GetOCOOrderReq, GetOCOOrderRequest.GetOCOOrderRes> {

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
                + "/strategy/showOCOEntrust.do";

        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com");
    }

    @Override
    protected GetOCOOrderReq convertToRequest() {
        GetOCOOrderReq r = new GetOCOOrderReq();

        // Any non-zero symbol is sent as "1", the second coin.
        if (0 == mSymbol) {
            r.symbol = "0";
        } else {
            r.symbol = "1";
        }

        // sign is 1 for PENDING and 0 for COMPLETE, the same encoding the iceberg and plan
        // requests use.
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
    protected Object convertFromResponse(GetOCOOrderRes res) {
        ArrayList<OCOEntrustOrder> orderList = new ArrayList<OCOEntrustOrder>();

        // ocoList is used without a null check, so a response missing it throws
        // NullPointerException.
        int length = res.ocoList.size();
        for (int i = 0; i < length; i++) {
            OrderResult orderResult = res.ocoList.get(i);

            // Here status 1 means pending. PENDING keeps only status 1 and COMPLETE drops it, so
            // statuses [1, 2, 1] give two orders for PENDING and one for COMPLETE. Filtering runs
            // after the server pages the data, so a page can hold fewer than pageLength orders.
            if (GetOrderRequest.STATUS.PENDING == mStatus && 1 != orderResult.status)
                continue;
            if (GetOrderRequest.STATUS.COMPLETE == mStatus && 1 == orderResult.status)
                continue;

            OCOEntrustOrder order = new OCOEntrustOrder();
            order.mType = orderResult.type + "";
            order.mStatus = orderResult.status + "";
            order.mCreateDate = orderResult.createdDate;
            order.mOrderId = orderResult.id + "";
            // Amounts and prices are raw double-to-string conversions, with no NumberFormats: 100
            // becomes "100.0" and small values may appear in exponent form.
            order.mAmount = orderResult.openAmount + "";
            order.mSpTriggerPrice = orderResult.spTriggerPrice + "";
            order.mSpPrice = orderResult.spPrice + "";
            order.mSlTriggerPrice = orderResult.slTriggerPrice + "";
            order.mSlPrice = orderResult.slPrice + "";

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

    public static class GetOCOOrderReq extends ORequest {
        public String symbol;
        public int sign;

        public int currentPage;
        public int pageLength;
    }

    public static class GetOCOOrderRes extends OResponse {
        public ArrayList<OrderResult> ocoList;
    }

    public static class OCOEntrustOrder extends GetOrderRequest.Order {
    }

    /**
     * Server row for one OCO order; each sp/sl field is copied unchanged into the matching Order
     * field.
     */
    public static class OrderResult implements INoProguard {
        public int status;
        public int type;
        public long createdDate;
        public long id;
        public double openAmount;
        public double slTriggerPrice;
        public double slPrice;
        public double spTriggerPrice;
        public double spPrice;
    }

}
