/*
 * Submits a CNY withdrawal as a POST to a site-dependent withdrawCnySubmit.do address and names
 * the result codes for its response. The request bundles the trade password, TOTP and SMS codes,
 * the out type, the amount and an address id. The response carries only resultCode and errorNum.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

public class WithdrawCNYSubmitRequest
		extends HttpRequester<WithdrawCNYSubmitRequest.WithdrawCNYSubmitReq, WithdrawCNYSubmitRequest.WithdrawCNYSubmitRes> {
	
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		mRequestMethod = "POST";
		mUrl = (SiteSettings.isDefaultSite(mContext)? URL_OKCOIN_API:URL_OKCOIN_API_COM) + "/withdrawCnySubmit.do";
		mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-com.example";
	}
	
	/**
	 * Verification codes and the trade password travel together with the amount. withdrawBalance
	 * is a double and addressId is an int id rather than account details.
	 */
	public static class WithdrawCNYSubmitReq extends ORequest {

		public String	tradePwd;
		public String	totpCode;
		public String	phoneCode;
		public int		cnyOutType;
		public double		withdrawBalance;
		public int		addressId;
	}

	public static class WithdrawCNYSubmitRes extends OResponse {
		/**
		 * Codes fall in bands: 0 for success, 100 for a general failure, 161 to 182 for user,
		 * TOTP, SMS, password and approval state, and 201 to 223 for withdrawal limits and account
		 * conditions. 10008 and 10216 are kept apart below.
		 */
		public static final int	SUCCESS						= 0;
		public static final int	WITHDRAW_FAIL               = 100;
		public static final int	USER_INFO_NOT_FIND          = 161;
		public static final int	NOT_SET_AUTHTRADE           = 167;
		/**
		 * 168 to 174 repeat values from ValidatePhoneRes, and WithdrawalBtc maps 169 to 174 to
		 * bind_phone and bind_email strings.
		 */
		public static final int	GOOGLE_CODE_ERROR_LIMIT     = 168;
		public static final int	GOOGLE_CODE_UNLAWFUL        = 169;
		public static final int	GOOGLE_CODE_ERROR           = 170;
		public static final int	GOOGLE_CODE_REPEAT          = 171;
		public static final int	SMS_CODE_ERROR_LIMIT        = 172;
		public static final int	SMS_CODE_UNLAWFUL           = 173;
		public static final int	SMS_CODE_ERROR              = 174;
		public static final int	AMOUNT_PSW_ERROR       		= 177;
		public static final int	AMOUNT_PSW_ERROR_LIMIT      = 178;
		public static final int	NOT_SET_AMOUNT_PSW   		= 179;
		public static final int	APPROVE_NOT_PASS            = 180;
		public static final int	USER_DELETED                = 181;
		public static final int	NOT_BOUND_PHONE             = 182;
		public static final int	WITHDRAW_IS_FREEZE          = 201;
		public static final int	CONTRACT_NEGATIVE           = 202;
		public static final int	NOT_FIND_CLOSING_COST       = 203;
		public static final int	USER_HAVE_LEND              = 204;
		public static final int	WAIT_SIX_AFFIRM             = 205;
		public static final int	NOT_SET_WITHDRAW_INFO       = 206;
		public static final int	ACCOUNT_NAME_DIFFERENT      = 207;
		public static final int	AMOUNT_TOO_HIGH             = 208;
		public static final int	BANK_NONSUPPORT             = 209;
		public static final int	WITHDRAWAL_AMOUNT_LESS_THAN_MIN = 210;
		public static final int	WITHDRAW_TOO_HIGH           = 211;
		public static final int	WITHDRAW_EXCEED        		= 212;
		public static final int	BALANCE_SHORTAGE            = 213;
		public static final int	WITHDRAW_ERROR_215          = 215;
		public static final int	WITHDRAW_DELETED            = 223;
		
		/**
		 * These share their values with REFERER_ERROR and REQUEST_ERROR in WithdrawCNYListRes.
		 */
		public static final int	REFERER_ERROR				= 10008;
		public static final int	REQUEST_ERROR				= 10216;
		
		/**
		 * Unlike the BTC responses, there is no isSuccess helper here, so callers compare
		 * resultCode with SUCCESS themselves.
		 */
		public int		resultCode;
		public int		errorNum;
	}
}
