/*
 * Cancels a futures order, choosing the cancel endpoint from the strategy type that
 * FuturesOrdersViewV2 currently reports. The choice is made once in setContext, so the view's
 * status must already match the order's strategy when the context is set. The request sends
 * orderId and contractId.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.brinerix.trader.ui.futures.order.FuturesOrdersViewV2;
import com.brinerix.trader.ui.trade.buysell.widget.SelectArea;

/**
 * 取消合约订单
 */
public class FutureCancelOrderRequest extends FutureNetHelper<FutureCancelOrderRequest.FutureCancelOrderReq, FutureCancelOrderRequest.FutureCancelOrderRes> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		// Each branch maps one strategy type to its endpoint; for any other status, mUrl is not
		// assigned here.
		if(FuturesOrdersViewV2.getStatus() == SelectArea.StrategyType.TRIGGER){
			mUrl = URL_OKCOIN_COM + "/future/api/cancelPlan.do";// 取消计划委托
		}else if(FuturesOrdersViewV2.getStatus() == SelectArea.StrategyType.TRAILING){
			mUrl = URL_OKCOIN_COM + "/future/api/cancelTrack.do";// 取消跟踪委托
		}else if(FuturesOrdersViewV2.getStatus() == SelectArea.StrategyType.LIMIT){
			mUrl = URL_OKCOIN_COM + "/future/api/cancelorder.do";
		}else if(FuturesOrdersViewV2.getStatus() == SelectArea.StrategyType.ICEBERG){
			mUrl = URL_OKCOIN_COM + "/future/api/cancelIce.do";// 取消冰山委托
		}else if(FuturesOrdersViewV2.getStatus() == SelectArea.StrategyType.TWAP){
			mUrl = URL_OKCOIN_COM + "/future/api/cancelInitiative.do";//取消主动委托
		}
		mReferer = "www.brinerix.com";
	}

	public static class FutureCancelOrderReq extends ORequest {
		public long orderId;
		public long contractId;
	}

	public static class FutureCancelOrderRes extends OResponse {
        /**
         * order_id uses an underscored name, unlike the camel-case fields of the request.
         */
        public long order_id;
	}

}
