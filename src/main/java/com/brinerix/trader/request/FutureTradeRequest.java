package com.brinerix.trader.request;

import android.content.Context;

/**
 * Unlike the other requests here, the url and host never switch on the CN-site flag.
 */
public class FutureTradeRequest extends FutureNetHelper<FutureTradeRequest$FutureTradeReq, FutureTradeRequest$FutureTradeRes> {

	@Override
	public void init(Context context) {
		super.init(context);
		url = "https://www.trade.example/future/api/trade.do";
		host = "www.trade.example";
	}
}
