/*
 * Configures a phone-validation call and declares its request fields and response codes.
 * setContext picks the base URL and referer from SiteSettings.isDefaultSite, so the endpoint
 * follows whichever site the context reports when it is set. ValidatePhoneReq carries the area
 * code, phone number, SMS code and TOTP code, and ValidatePhoneRes returns resultCode and
 * errorNum.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class ValidatePhoneRequest
		extends HttpRequester<ValidatePhoneRequest.ValidatePhoneReq, ValidatePhoneRequest.ValidatePhoneRes> {
	
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		// Example: when isDefaultSite is true, the URL becomes URL_OKCOIN_API +
		// "/validatePhone.do" and the referer the cn host; otherwise both switch to the com
		// values. No request method is assigned here.
		mUrl = (SiteSettings.isDefaultSite(mContext)? URL_OKCOIN_API:URL_OKCOIN_API_COM) + "/validatePhone.do";
		mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-com.example";
	}
	
	public static class ValidatePhoneReq extends ORequest {
		public String	areaCode;
		public String	phone;
		public String	phoneCode;
		public String	totpCode;
	}

	public static class ValidatePhoneRes extends OResponse {

		/**
		 * Values 168 to 174 also appear in WithdrawCNYSubmitRes, and WithdrawalBtc maps 169 to 174
		 * to bind_phone strings with the same numbers.
		 */
		public static final int	BIND_PHONE_ERROR_100	= 100;
		public static final int	BIND_PHONE_ERROR_302	= 302;
		public static final int	BIND_PHONE_ERROR_311	= 311;
		public static final int	BIND_PHONE_ERROR_314	= 314;
		public static final int	BIND_PHONE_ERROR_315	= 315;
		public static final int	BIND_PHONE_ERROR_171	= 171;
		public static final int	BIND_PHONE_ERROR_174	= 174;
		public static final int	BIND_PHONE_ERROR_170	= 170;
		public static final int	BIND_PHONE_ERROR_172	= 172;
		public static final int	BIND_PHONE_ERROR_173	= 173;
		public static final int	BIND_PHONE_ERROR_102	= 102;
		public static final int	BIND_PHONE_ERROR_169	= 169;
		public static final int	BIND_PHONE_ERROR_168	= 168;
		public static final int	BIND_PHONE_ERROR_301	= 301;
		/**
		 * SUCCESS is 0, the same value the isSuccess methods of the BTC withdrawal responses test
		 * for.
		 */
		public static final int	SUCCESS					= 0;
		public static final int	BIND_PHONE_ERROR_10008	= 10008;
		public static final int	BIND_PHONE_ERROR_10216	= 10216;
		public static final int	BIND_PHONE_ERROR_175	= 175;

		public int resultCode;
		public int errorNum;
	}
}
