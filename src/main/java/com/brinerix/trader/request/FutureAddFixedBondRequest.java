/*
 * Posts a request to add margin to a fixed-margin futures contract. setContext sets the endpoint
 * and referer after the FutureNetHelper base has stored the context, and the response declares no
 * fields of its own.
 */
package com.brinerix.trader.request;

import android.content.Context;

/**
 * 固定保证金的合约 - 增加保证金
 */
public class FutureAddFixedBondRequest extends FutureNetHelper<FutureAddFixedBondRequest.FutureAddFixedBondReq, FutureAddFixedBondRequest.FutureAddFixedBondRes> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);

		mUrl = URL_OKCOIN_COM + "/future/api/addFixedBond.do";
		mReferer = "www.brinerix.com";
	}

	public static class FutureAddFixedBondReq extends ORequest {
		public long contractId; // 合约ID
		public int type = 1;            // 增加类型：1：增加
		public double amount;           // 增加合约的数量
		public int leverRate;           // 杠杆倍数
	}

	public static class FutureAddFixedBondRes extends OResponse {}
}
