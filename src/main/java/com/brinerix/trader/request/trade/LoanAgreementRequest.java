/*
 * Describes the loan-agreement call. setContext selects the endpoint and referer by site, Req
 * carries a type field that defaults to 1, and Res receives an integer resultCode. The class sets
 * no request method or conversion flags and overrides no conversion methods.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class LoanAgreementRequest extends HttpRequester<LoanAgreementRequest.Req, LoanAgreementRequest.Res>{
	
	@Override
    public void setContext(final Context context) {
        super.setContext(context);
        
        // mContext is read after super.setContext, which keeps this ordering required.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API: URL_OKCOIN_API_COM) + "/loanAgreement.do";
        
        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-intl.example");
	}
	
	public static class Res extends OResponse {
		public int resultCode;
    }
	
	public static class Req extends ORequest {
		public int type = 1;
    }

}
