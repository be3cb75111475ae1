/*
 * Requests the list of limited countries with a POST to the site chosen by
 * SiteSettings.isDefaultSite. The request carries no fields, and the response reuses
 * CountryInfoRequest.Country for each entry in limitedCountries.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class CountryNonSpportRequest extends HttpRequester<CountryNonSpportRequest.CountryNonSpportReq, 
		CountryNonSpportRequest.CountryNonSpportRes> {
	
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		
		mRequestMethod = "POST";
		mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getLimitedCountriesList.do";
		mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
	}
	
	@Override
	protected CountryNonSpportReq convertToRequest() {
		// A new request with no fields is built on each call.
		return new CountryNonSpportReq();
	}
	
	public static class CountryNonSpportReq extends ORequest {
	}
	
	public static class CountryNonSpportRes extends OResponse {
		public boolean result;
		public int errorCode;
		public ArrayList<CountryInfoRequest.Country> limitedCountries = new ArrayList<CountryInfoRequest.Country>();
	}
}
