/*
 * Fetches the mobile area-code list from the site's endpoint and turns each returned entry into a
 * CountryInfoRequest.Country, so callers get the same type as the full country list. setContext
 * picks the URL and referer from SiteSettings.isDefaultSite, and convertFromResponse reads the
 * result flag and areaList.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class CountryAreaCodeRequest extends HttpRequester<CountryAreaCodeRequest.CountryAreaCodeReq,
		CountryAreaCodeRequest.CountryAreaCodeRes>{
	
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		
		mRequestMethod = "POST";
		mResponseConvertible = true;
		// isDefaultSite picks between the two API bases, and the referer on the next line uses the
		// same test, so both point at the same site.
		mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/getMobileAreaList.do";
		mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
	}
	
	@Override
	protected Object convertFromResponse(CountryAreaCodeRes res) {
		ArrayList<CountryInfoRequest.Country> coutries = new ArrayList<CountryInfoRequest.Country>();
		// When result is false the loop is skipped and an empty list is returned, not null.
		if (res.result) {
			for (CountryAreaCode c : res.areaList) {
				CountryInfoRequest.Country country =new CountryInfoRequest.Country();
				country.telephoneCode = c.areaCode;
				// The one areaName fills all three name fields; countryPinyin and id keep their
				// defaults.
				country.chineseName = c.areaName;
				country.commonName = c.areaName;
				country.traditionalName = c.areaName;
				coutries.add(country);
			}
		}
		return coutries;
	}
	
	public static class CountryAreaCodeReq extends ORequest {
	}
	
	public static class CountryAreaCodeRes extends OResponse {
		public boolean result;
		public int errorCode;
		public ArrayList<CountryAreaCode> areaList = new ArrayList<CountryAreaCodeRequest.CountryAreaCode>();
	}
	
	public static class CountryAreaCode implements INoProguard {
		public int userId;
		public String countryCode;
		public String areaCode;
		public String areaName;
	}
}
