/*
 * Describes the POST call for the full country list. setContext chooses the URL and referer by
 * whether the default site is active, and convertToRequest sends a request with no fields.
 * CountryInfoRes carries the result flag, the error code and the countries. Country is also the
 * element type used by the area-code and limited-country requests.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class CountryInfoRequest extends HttpRequester<CountryInfoRequest.CountryInfoReq,
		CountryInfoRequest.CountryInfoRes> {
	
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		
		mRequestMethod = "POST";
		mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getCountriesList.do";
		mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
	}
	
	@Override
	protected CountryInfoReq convertToRequest() {
		CountryInfoReq req = new CountryInfoReq();
		return req;
	}
	
	public static class CountryInfoReq extends ORequest {
	}
	
	public static class CountryInfoRes extends OResponse {
		public boolean result;
		public int errorCode;
		/**
		 * Starts as an empty list rather than null.
		 */
		public ArrayList<Country> countriesList = new ArrayList<CountryInfoRequest.Country>();
	}
	
	public static class Country implements INoProguard {
		public String countryPinyin;
		public String chineseName;
		public int id;
		public String commonName;
		public String telephoneCode;
		public String traditionalName;
	}
}
