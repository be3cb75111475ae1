/*
 * Describes placing a futures order: FutureTradeReq carries the order fields and FutureTradeRes
 * the returned order id, and both are bound as the type arguments of FutureNetHelper. init keeps
 * the base setup and then points at one fixed URL and host, with no switch on site mode.
 */
package com.brinerix.trader.request;

import android.content.Context;

public class FutureTradeRequest extends FutureNetHelper<FutureTradeRequest.FutureTradeReq, FutureTradeRequest.FutureTradeRes> {

	@Override
	public void init(Context context) {
		super.init(context);
		url = "https://www.trade.example/future/api/trade.do";
		host = "www.trade.example";
	}

	public static class FutureTradeReq extends ORequest
	{
	    public static final int LEVERAGE_10 = 10;
	    public static final int LEVERAGE_20 = 20;
	    public static final int MATCH_PRICE_NO = 0;
	    public static final int MATCH_PRICE_YES = 1;
	    public static final int TYPE_CLOSE_LONG = 3;
	    public static final int TYPE_CLOSE_SHORT = 4;
	    public static final int TYPE_OPEN_LONG = 1;
	    public static final int TYPE_OPEN_SHORT = 2;
	    public double amount;
	    public long contractId;
	    public int leverRate;
	    public int matchPrice;
	    public double price;
	    public int symbol;
	    public int type;

	    /**
	     * The defaults match the constants: open long, no match price, leverage 10 and symbol 0.
	     */
	    public FutureTradeReq()
	    {
	        symbol = 0;
	        type = 1;
	        matchPrice = 0;
	        leverRate = 10;
	    }
	}

	public static class FutureTradeRes extends OResponse
	{
	    public long order_id;

	    public FutureTradeRes()
	    {
	    }
	}
}
