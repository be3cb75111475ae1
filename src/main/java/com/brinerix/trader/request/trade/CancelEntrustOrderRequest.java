/*
 * Cancels one strategy order and picks the endpoint from the strategy type that OrderListView
 * reports. The caller sets the order and the symbol first. setContext fixes POST, the URL and the
 * Referer, and convertToRequest builds the body from the order id and a symbol flag.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.ui.trade.buysell.widget.SelectArea;
import com.brinerix.trader.ui.trade.order.OrderListView;
import com.brinerix.trader.util.SiteSettings;

public class CancelEntrustOrderRequest extends HttpRequester<CancelEntrustOrderRequest.CancelEntrustOrderReq, CancelEntrustOrderRequest.CancelEntrustOrderRes> {
    private GetOrderRequest.Order mOrder;
    private int mSymbol = 0;

    public GetOrderRequest.Order getOrder() {
        return mOrder;
    }

    public void setOrder(GetOrderRequest.Order order) {
        mOrder = order;
    }

    public void setSymbol(int symbol) {
        mSymbol = symbol;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "POST";

        // The strategy type is read here, when the context is set, so the URL reflects the list
        // status at that moment. If the status matches none of the five types, this method does
        // not set mUrl.
        if (OrderListView.getStatus() == SelectArea.StrategyType.TRIGGER) {
            mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/strategy/cancelPlanEntrust.do";
        } else if (OrderListView.getStatus() == SelectArea.StrategyType.TRAILING) {
            mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/strategy/cancelTraceEntrust.do";
        } else if (OrderListView.getStatus() == SelectArea.StrategyType.OCO) {
            mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/strategy/cancelOCOEntrust.do";
        } else if (OrderListView.getStatus() == SelectArea.StrategyType.ICEBERG) {
            mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/cancelContinuousEntrust.do";
        } else if (OrderListView.getStatus() == SelectArea.StrategyType.TWAP) {
            mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/cancelInitiativeEntrust.do";
        }
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    @Override
    protected CancelEntrustOrderReq convertToRequest() {
        CancelEntrustOrderReq request = new CancelEntrustOrderReq();
        // Collapses the int symbol to the two strings the request accepts: 0 sends "0", and any
        // other value, such as 2, sends "1".
        if (mSymbol == 0) {
            request.symbol = "0";
        } else {
            request.symbol = "1";
        }

        // mOrder must be set before conversion, or this line throws a NullPointerException.
        request.id = mOrder.mOrderId;
        return request;
    }

    public static class CancelEntrustOrderReq extends ORequest {
        public String symbol; //0, 1
        public String id;
    }

    public static class CancelEntrustOrderRes extends OResponse {
        public int errorCode;
    }
}
