/*
 * Loads recent CNY withdrawal records with a POST to a site-dependent getWithdrawCnyList.do
 * address. setContext chooses the URL and referer from SiteSettings.isDefaultSite. The request
 * sends no fields, and the response returns status fields plus a list of RecentOutCny rows.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class WithdrawCNYListRequest
		extends HttpRequester<WithdrawCNYListRequest.WithdrawCNYListReq, WithdrawCNYListRequest.WithdrawCNYListRes> {
	
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		// POST is set explicitly. The URL and referer each use the same isDefaultSite test on
		// mContext.
		mRequestMethod = "POST";
		mUrl = (SiteSettings.isDefaultSite(mContext)? URL_OKCOIN_API:URL_OKCOIN_API_COM) + "/getWithdrawCnyList.do";
		mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-com.example";
	}

	public static class WithdrawCNYListReq extends ORequest {

	}

	public static class WithdrawCNYListRes extends OResponse {

		/**
		 * These three values match WITHDRAW_FAIL, REQUEST_ERROR and REFERER_ERROR in
		 * WithdrawCNYSubmitRes. They also match the 100, 10216 and 10008 cases in the BTC
		 * getErrMsg methods.
		 */
		public static final int	REQUEST_FAIL	= 100;
		public static final int	REQUEST_ERROR	= 10216;
		public static final int	REFERER_ERROR	= 10008;

		public int				resultCode;
		public int				errorNum;
		public boolean			result;
		
		public ArrayList<RecentOutCny>	recentOutCnyList;
		
		/**
		 * Starts the record list empty, so a new response has a list to iterate before any rows
		 * are added.
		 */
		public WithdrawCNYListRes() {
			super();
			recentOutCnyList = new ArrayList<RecentOutCny>();
		}
	}

	/**
	 * One withdrawal record. Amounts are split between the double transactionValue and the int
	 * fields withdrawValue and preferentialMoney, and the status appears both as an int and as
	 * three text fields.
	 */
	public static class RecentOutCny implements INoProguard {
		public int		adminOperator;
		public String	bank;
		public int		id;
		public int		ipAddress;
		public int		preferentialMoney;
		public int		status;
		public String	statusCN;
		public String	payee;
		public String	account;
		public double		transactionValue;
		public int		userId;
		public long	createdDate;
		public long	modifyDate;
		public int		withdrawValue;
		public String	statusEN;
		public String	statusHK;
		public int		outType;
		public String	outDesc;
	}
}
