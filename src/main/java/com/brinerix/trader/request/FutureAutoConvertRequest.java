/*
 * Posts the auto-convert setting for moving spot funds into futures. The request carries a single
 * flag that defaults to FLAG_NO, and the response declares no fields of its own.
 */
package com.brinerix.trader.request;

import android.content.Context;

/**
 * 将现货转帐到合约
 */
public class FutureAutoConvertRequest extends FutureNetHelper<FutureAutoConvertRequest.FutureAutoConvertReq, FutureAutoConvertRequest.FutureAutoConvertRes> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);

		mUrl = URL_OKCOIN_COM + "/future/api/autoConvert.do";
		mReferer = "www.brinerix.com";
	}

	public static class FutureAutoConvertReq extends ORequest {
		public static final int FLAG_NO  = 0;
		public static final int FLAG_YES = 1;

		public int flag = FLAG_NO; // 0：否，1:：是
	}

	public static class FutureAutoConvertRes extends OResponse {}
}
