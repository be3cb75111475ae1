/*
 * Posts a new lever rate for a coin symbol, which defaults to 0, to the fixed endpoint set in
 * setContext. The response declares no fields of its own.
 */
package com.brinerix.trader.request;

import android.content.Context;

/**
 * 更改全仓杠杆倍数
 */
public class FutureChangeLeverRateRequest extends FutureNetHelper<FutureChangeLeverRateRequest.FutureChangeLeverRateReq, FutureChangeLeverRateRequest.FutureChangeLeverRateRes> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);

		mUrl = URL_OKCOIN_COM + "/future/api/changeLeverRate.do";
		mReferer = "www.brinerix.com";
	}

	public static class FutureChangeLeverRateReq extends ORequest {
		public int symbol = 0;
		public double leverRate; // 杠杆倍数
	}

	public static class FutureChangeLeverRateRes extends OResponse {}
}
