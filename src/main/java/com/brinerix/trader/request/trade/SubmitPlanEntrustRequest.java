/*
 * Describes the plan-entrust submission. setContext picks the endpoint and referer by site. The
 * request holds a side, an amount, a trigger price, a price and a marketed flag that chooses
 * between a limit order and a market order. Callers fill the public fields directly, and the
 * response returns errorCode and errorNum.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class SubmitPlanEntrustRequest extends HttpRequester<SubmitPlanEntrustRequest.SubmitPlanEntrustReq, SubmitPlanEntrustRequest.SubmitPlanEntrustRes>{
	
	@Override
    public void setContext(final Context context) {
        super.setContext(context);
        
        // The site check needs the mContext that super.setContext has just set.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API: URL_OKCOIN_API_COM) + "/strategy/submitPlanEntrust.do";
        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-intl.example");
	}
	
	public static class SubmitPlanEntrustRes extends OResponse {
		public int errorCode;
		public int errorNum;
    }
	
    public static class SubmitPlanEntrustReq extends ORequest {

		public static final int BUY = 1;
		public static final int SELL = 2;
		
		/**
		 * The marketed flag defaults to LIMIT_PRICE (0), and MARKET_PRICE is 1. No other value is
		 * declared.
		 */
		public static final int LIMIT_PRICE = 0;
		public static final int MARKET_PRICE = 1;
    	
		public int symbol = 0;
    	public int type = BUY;
    	public double amount;
    	public int marketed = LIMIT_PRICE;
    	public double triggerPrice;
    	public double price;
    	public String tradePwd;
    }

}
