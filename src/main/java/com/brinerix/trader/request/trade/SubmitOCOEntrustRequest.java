/*
 * Describes the OCO-entrust submission. setContext picks the endpoint and referer by site. The
 * request carries an open amount plus a trigger price and an order price for each of the two
 * sides, sp and sl. Callers set these public fields directly, since there are no conversion
 * overrides. The response reports errorCode and errorNum.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class SubmitOCOEntrustRequest extends HttpRequester<SubmitOCOEntrustRequest.SubmitOCOEntrustReq, SubmitOCOEntrustRequest.SubmitOCOEntrustRes>{
	
	@Override
    public void setContext(final Context context) {
        super.setContext(context);
        
        // This path lives under /strategy/, like the trace and plan submissions. It reads mContext
        // only after super.setContext.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API: URL_OKCOIN_API_COM) + "/strategy/submitOCOEntrust.do";
        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-intl.example");
	}
	
	public static class SubmitOCOEntrustRes extends OResponse {
		public int errorCode;
		public int errorNum;
    }
	
    public static class SubmitOCOEntrustReq extends ORequest {

		/**
		 * BUY is 1 and SELL is 2, and new requests default to BUY.
		 */
		public static final int BUY = 1;
		public static final int SELL = 2;
    	
		public int symbol = 0;
    	public int type = BUY;
    	public double openAmount;
    	public double spTriggerPrice;
    	public double spPrice;
    	public double slTriggerPrice;
    	public double slPrice;
    	/**
    	 * tradePwd has no default and stays null unless a caller sets it.
    	 */
    	public String tradePwd;
    }

}
