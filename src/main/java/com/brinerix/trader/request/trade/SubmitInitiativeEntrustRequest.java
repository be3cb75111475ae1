/*
 * Describes the initiative-entrust submission. setContext chooses the endpoint and referer by
 * site. The caller obtains the request object through getRequest and fills its public fields, such
 * as the amount, per-order limit, ratio, protection price, price range and interval. The class
 * overrides no conversion methods, and the response carries errorCode and errorNum.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class SubmitInitiativeEntrustRequest extends HttpRequester<SubmitInitiativeEntrustRequest.SubmitInitiativeEntrustReq, SubmitInitiativeEntrustRequest.SubmitInitiativeEntrustRes>{
	
	@Override
    public void setContext(final Context context) {
        super.setContext(context);
        
        // This line depends on mContext, which super.setContext sets.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API: URL_OKCOIN_API_COM) + "/submitInitiativeEntrust.do";
        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-intl.example");
	}
	
	public static class SubmitInitiativeEntrustRes extends OResponse {
		public int errorCode;
		public int errorNum;
    }
	
    public static class SubmitInitiativeEntrustReq extends ORequest {
    	/**
    	 * type accepts BUY (1) or SELL (2) and defaults to BUY.
    	 */
    	public static final int BUY = 1;
		public static final int SELL = 2;
		
		public int symbol = 0;
    	public int type = BUY;
    	public double tradeValue;
    	public double singleMax;
    	public String tradePwd;
    	public double orderRatio;
    	public double protePrice;
    	public double priceRange;
    	/**
    	 * orderInterval is a double here, while the TWAP list response reads it back as an int.
    	 */
    	public double orderInterval;
    }
    
    @Override
    public SubmitInitiativeEntrustReq getRequest() {
    	return super.getRequest();
    }

}
