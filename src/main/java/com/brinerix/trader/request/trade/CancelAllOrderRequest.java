/*
 * Cancels the orders for one symbol with a single POST. The caller stores the symbol with
 * setSymbol. setContext sets mRequestConvertible, and convertToRequest builds the sent body from
 * the stored symbol with orderIds fixed at -1.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class CancelAllOrderRequest extends HttpRequester<CancelAllOrderRequest.CancelAllOrderReq, CancelAllOrderRequest.CancelAllOrderRes> {
    /**
     * Read only in convertToRequest; it stays 0 if setSymbol is never called.
     */
    private int mSymbol;

    public int getSymbol() {
        return mSymbol;
    }

    public void setSymbol(int symbol) {
        mSymbol = symbol;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestConvertible = true;
        mRequestMethod = "POST";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/batchCancelOrder.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    @Override
    protected CancelAllOrderReq convertToRequest() {
        CancelAllOrderReq request = new CancelAllOrderReq();
        request.symbol = mSymbol;
        // -1 is sent in place of specific order ids, and no caller input changes it.
        request.orderIds = -1;
        return request;
    }

    public static class CancelAllOrderReq extends ORequest {
        public int symbol;
        public int orderIds;
    }

    public static class CancelAllOrderRes extends OResponse {
        public String success;
        public String error;
        public String failed;
    }
}
