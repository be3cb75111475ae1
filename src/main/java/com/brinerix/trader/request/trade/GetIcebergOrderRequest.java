/*
 * Fetches one page of continuous ("iceberg") orders. The setters store symbol, status and paging;
 * setContext fixes a POST to showContinuousEntrust.do for the current site. convertToRequest
 * encodes the stored fields into the wire request, and convertFromResponse turns each returned
 * OrderResult into a string-based IcebergOrder. convertToRequest reads the fields only when it
 * runs, so the setters can be called in any order before the request is built.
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

public class GetIcebergOrderRequest extends
        HttpRequester<GetIcebergOrderRequest.GetIcebergOrderReq, GetIcebergOrderRequest.GetIcebergOrderRes> {

    /**
     * Defaults request the first coin's pending orders, page 1, 50 rows per page.
     */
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
                + "/showContinuousEntrust.do";

        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com");
    }

    @Override
    protected GetIcebergOrderReq convertToRequest() {
        GetIcebergOrderReq r = new GetIcebergOrderReq();

        // Any non-zero symbol is sent as "1". For example, setSymbol(5) still requests the second
        // coin.
        if (0 == mSymbol) {
            r.symbol = "0";
        } else {
            r.symbol = "1";
        }

        // sign encodes the status: 1 for PENDING, 0 otherwise. Unlike the OCO and plan requests,
        // the response list is not filtered again by status.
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
    protected Object convertFromResponse(GetIcebergOrderRes res) {
        ArrayList<IcebergOrder> orderList = new ArrayList<IcebergOrder>();

        // continuousEntrustList is dereferenced directly, so a response without that list throws
        // NullPointerException instead of returning an empty list.
        int length = res.continuousEntrustList.size();
        for (int i = 0; i < length; i++) {
            OrderResult orderResult = res.continuousEntrustList.get(i);
            IcebergOrder order = new IcebergOrder();

            // Integer fields become strings by concatenation, so a type of 2 becomes "2" and the
            // long id is printed without grouping.
            order.mType = orderResult.type + "";
            order.mStatus = orderResult.status + "";
            order.mCreateDate = orderResult.createdDate;
            order.mOrderId = orderResult.id + "";
            order.mDealValue = NumberFormats.formatFourDecimalsAlt(orderResult.dealValue);
            // depthRange is already in percent; the sign is appended after formatNumber. The money fields use
            // NumberFormats.formatFourDecimalsAlt instead.
            order.mDepthRange = NumberFormats.formatNumber(orderResult.depthRange) + "%";
            // All money fields share formatFourDecimalsAlt, so they display with the same
            // precision as mDealValue.
            order.mSingleAvg = NumberFormats.formatFourDecimalsAlt(orderResult.singleAvg);
            order.mTradeValue = NumberFormats.formatFourDecimalsAlt(orderResult.tradeValue);
            order.mProtePrice = NumberFormats.formatFourDecimalsAlt(orderResult.protePrice);
            
            orderList.add(order);
        }

        return orderList;
    }

    /**
     * symbol : 0 btc_usd or btc_cny; 1 ltc_usd ltc_cny;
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

    public static class GetIcebergOrderReq extends ORequest {
        public String symbol;
        public int sign;

        public int currentPage;
        public int pageLength;
    }

    public static class GetIcebergOrderRes extends OResponse {
        public ArrayList<OrderResult> continuousEntrustList;
    }

    public static class OrderResult implements INoProguard {
        public int type;
        public int status;
        public long createdDate;
        public long id;
        public double dealValue;
        public double singleAvg;
        public double depthRange;
        public double tradeValue;
        public double protePrice;
    }

    /**
     * Adds nothing to Order; it only gives this request's results their own element type.
     */
    public static class IcebergOrder extends GetOrderRequest.Order {
    }

}
