/*
 * Describes the trace-entrust submission. setContext selects the endpoint and referer by site.
 * Callers set the side, trade value, range and protection price on the public request fields. No
 * conversion methods are overridden, and errorCode and errorNum come back in the response.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class SubmitTraceEntrustRequest extends HttpRequester<SubmitTraceEntrustRequest.SubmitTraceEntrustReq, SubmitTraceEntrustRequest.SubmitTraceEntrustRes>{
	
	@Override
    public void setContext(final Context context) {
        super.setContext(context);
        
        // This depends on super.setContext having stored mContext first.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API: URL_OKCOIN_API_COM) + "/strategy/submitTraceEntrust.do";
        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-intl.example");
	}
	
	public static class SubmitTraceEntrustRes extends OResponse {
		public int errorCode;
		public int errorNum;
    }
	
    public static class SubmitTraceEntrustReq extends ORequest {

		/**
		 * type takes BUY (1) or SELL (2) and starts as BUY.
		 */
		public static final int BUY = 1;
		public static final int SELL = 2;
		
		public int symbol = 0;
    	public int type = BUY;
    	public double tradeValue;
    	public String tradePwd;
    	public double range;
    	public double protePrice;
    }

}
