/*
 * Closes all positions for one contract in a single call. The request carries the contract id, the
 * symbol and the lever rate, with type fixed at 3, and the response returns the id of the order
 * the close produced.
 */
package com.brinerix.trader.request;

import android.content.Context;

/**
 * 一键平仓
 */
public class FutureDealAllRequest extends FutureNetHelper<FutureDealAllRequest.FutureDealAllReq, FutureDealAllRequest.FutureDealAllRes> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);

		mUrl = URL_OKCOIN_COM + "/future/api/futureDealAll.do";
		mReferer = "www.brinerix.com";
	}

	public static class FutureDealAllReq extends ORequest {
		public long contractId; // 合约ID
		public int symbol;
		public int type = 3;            // 交易类型：3-平仓
		public int leverRate;           // 杠杆倍数
	}

	public static class FutureDealAllRes extends OResponse {
		public long order_id;           // 一键平仓生成的订单ID
	}
}
