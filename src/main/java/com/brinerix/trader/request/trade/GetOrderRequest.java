/*
 * Fetches pending or historical ordinary orders and defines the shared STATUS enum and the Order
 * display model that the iceberg, OCO and plan requests also fill. mStatus picks both the endpoint
 * and how status and symbol are encoded. setContext reads mStatus to choose the URL, so setStatus
 * must be called before setContext. A later setStatus changes the request body but leaves the old
 * endpoint.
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

public class GetOrderRequest extends HttpRequester<GetOrderRequest.GetOrderReq, GetOrderRequest.GetOrderRes> {

    private int mSymbol = 0;
    /**
     * "-1" is sent as order_id unless setOrderId replaces it.
     */
    private String mOrderId = "-1";
    private STATUS mStatus = STATUS.PENDING;
    private int mCurrentPage = 1;
    private int mPageLength = 50;

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";

        // The endpoint is fixed here from mStatus and is not revisited when the request is built.
        if (mStatus == STATUS.PENDING) {
            mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM)
                    + "/getorder.do";
        } else {
            mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM)
                    + "/getOrderHistory.do";
        }

        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com");
    }

    @Override
    protected GetOrderReq convertToRequest() {
        GetOrderReq r = new GetOrderReq();
        // Pending requests send status "0" and a pair name that depends on the site. For example,
        // symbol 0 gives "btc_cny" on the default site and "btc_usd" elsewhere. History requests
        // send status "2" and the bare index "0" or "1".
        if (mStatus == STATUS.PENDING) {
            r.status = "0";
            if (0 == mSymbol) {
                r.symbol = SiteSettings.isDefaultSite(mContext) ? "btc_cny" : "btc_usd";
            } else {
                r.symbol =SiteSettings.isDefaultSite(mContext) ? "ltc_cny" : "ltc_usd";
            }
        } else {
            r.status = "2";
            if (0 == mSymbol) {
                r.symbol = "0";
            } else {
                r.symbol = "1";
            }
        }
        r.order_id = mOrderId;
        r.currentPage = mCurrentPage;
        r.pageLength = mPageLength;

        return r;
    }

    @Override
    protected Object convertFromResponse(GetOrderRes result) {
        ArrayList<Order> orderList = new ArrayList<Order>();

        // orders is read without a null check, so a response lacking it throws
        // NullPointerException.
        int length = result.orders.size();
        for (int i = 0; i < length; i++) {
            OrderResult order = result.orders.get(i);
            Order o = new Order();
            o.mOrderId = order.orders_id + "";
            o.mStatus = order.status + "";
            o.mSymbol = order.symbol;
            // type arrives as a String and is copied as-is, whereas the strategy requests turn an
            // int type into text.
            o.mType = order.type;
            o.mRate = order.rate + "";
            o.mAmount = order.amount + "";
            o.mDealAmount = order.deal_amount + "";
            // Only avg_rate is formatted, to two digits; rate and amounts are raw double strings,
            // and turnover is not copied.
            o.mAvgRate = NumberFormats.formatTwoDigits(order.avg_rate);
            o.mCreateDate = order.createDate;

            orderList.add(o);
        }

        return orderList;
    }

    /**
     * symbol : 0 btc_cny(btc_usd) 1 ltc_cny(ltc_usd);
     */
    public void setSymbol(int symbol) {
        mSymbol = symbol;
    }

    public void setOrderId(String order_id) {
        mOrderId = order_id;
    }

    /**
     * status : PENDING for pending orders; COMPLETE for order history;
     */
    public void setStatus(STATUS status) {
        mStatus = status;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public void setPageLength(int pageLength) {
        mPageLength = pageLength;
    }

    /**
     * Shared by all four order requests; each maps PENDING and COMPLETE onto its own status codes.
     */
    public enum STATUS {
        PENDING, COMPLETE
    };

    public static class GetOrderReq extends ORequest {
        public String symbol;
        public String status;
        public String order_id;

        public int currentPage;
        public int pageLength;
    }

    public static class GetOrderRes extends OResponse {
        public ArrayList<OrderResult> orders;
    }

    public static class OrderResult implements INoProguard {
        public long createDate;
        public double amount;
        public double turnover;
        public String symbol;
        public double avg_rate;
        public long orders_id;
        public int status;
        public String type;
        public double deal_amount;
        public double rate;
    }

    /**
     * Display model for every order kind. Apart from mCreateDate and mMarketed, all fields are
     * strings. Each request fills only the fields its endpoint returns and leaves the rest null:
     * OCO orders set the sp and sl prices, iceberg orders set depth range and averages, and plan
     * orders set mMarketed.
     */
    public static class Order {
        public String mStatus;
        public String mType;
        public String mAmount;
        public String mDealAmount;
        public String mDealValue;
        public String mRate;
        public String mAvgRate;
        public String mOrderId;
        public long mCreateDate;
        public String mSymbol;

        public String mSpTriggerPrice;
        public String mSpPrice;
        public String mSlTriggerPrice;
        public String mSlPrice;

        public String mPriceRange;
        public String mSingleMax;
        public String mRange;
        public String mOrderRatio;
        public String mOrderInterval;

        public String mDepthRange;
        public String mSingleAvg;
        public String mTradeValue;
        public String mProtePrice;

        public int mMarketed;
    }
}
