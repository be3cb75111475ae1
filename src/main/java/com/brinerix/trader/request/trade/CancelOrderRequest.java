/*
 * Cancels one order by POST. The caller hands in the order with setOrder. convertToRequest copies
 * its symbol and id into the body, and convertFromResponse turns the numeric order_id of the reply
 * into a CancelOrderResponse that holds a string.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class CancelOrderRequest extends HttpRequester<CancelOrderRequest.CancelOrderReq, CancelOrderRequest.CancelOrderRes> {
    /**
     * Must be set before the request is converted, because convertToRequest reads it without a
     * null check.
     */
    private GetOrderRequest.Order mOrder;

    public GetOrderRequest.Order getOrder() {
        return mOrder;
    }

    public void setOrder(GetOrderRequest.Order order) {
        mOrder = order;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/cancelorder.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    @Override
    protected CancelOrderReq convertToRequest() {
        CancelOrderReq request = new CancelOrderReq();
        request.symbol = mOrder.mSymbol;
        request.order_id = mOrder.mOrderId;
        return request;
    }

    @Override
    protected Object convertFromResponse(CancelOrderRes res) {
        CancelOrderResponse response = new CancelOrderResponse();
        // Concatenating with an empty string renders the long as decimal text, so 123 becomes
        // "123", matching the String id type used in the request.
        response.mOrderId = "" + res.order_id;
        return response;
    }

    public static class CancelOrderReq extends ORequest {
        public String symbol;
        public String order_id;
    }

    public static class CancelOrderRes extends OResponse {
        public long order_id;
    }

    public static class CancelOrderResponse {
        public String mOrderId;
    }
}
