/*
 * Describes the continuous-entrust submission. setContext chooses the endpoint and referer by
 * site. Callers fill the public fields of SubmitContinuousEntrustReq directly, because the class
 * has no conversion overrides or stored state. The response exposes errorCode and errorNum.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class SubmitContinuousEntrustRequest extends HttpRequester<SubmitContinuousEntrustRequest.SubmitContinuousEntrustReq, SubmitContinuousEntrustRequest.SubmitContinuousEntrustRes>{
	
	@Override
    public void setContext(final Context context) {
        super.setContext(context);
        
        // super.setContext has to run first, because this line reads mContext.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API: URL_OKCOIN_API_COM) + "/submitContinuousEntrust.do";
        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-intl.example");
	}
	
	public static class SubmitContinuousEntrustRes extends OResponse {
		public int errorCode;
		public int errorNum;
    }
	
    public static class SubmitContinuousEntrustReq extends ORequest {
    	
		/**
		 * These are the only two values declared for type. The default is BUY (1), and SELL is 2.
		 */
		public static final int BUY = 1;
		public static final int SELL = 2;
		
		/**
		 * The symbol default is 0. It is sent as an int, unlike the list requests, which send it
		 * as a string.
		 */
		public int symbol = 0;
    	public int type = BUY;
    	public double tradeValue;
    	public String tradePwd;
    	public double protePrice;
    	public double singleAvg;
    	public double depthRange;
    }

}
