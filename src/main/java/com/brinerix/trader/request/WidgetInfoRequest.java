/*
 * Fetches ticker prices for three groups with an empty GET request to a single fixed
 * URL_OKCOIN_COM address, with no site check. setContext turns on both convertible flags, and
 * convertToRequest supplies a fresh WidgetInfoReq. The response holds future contract tickers and
 * two lists of symbol and last-price pairs.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;

import java.util.ArrayList;

public class WidgetInfoRequest
		extends HttpRequester<WidgetInfoRequest.WidgetInfoReq, WidgetInfoRequest.WidgetInfoRes> {

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		// Both flags are set alongside the convertToRequest override below. The endpoint and
		// referer are the same whatever SiteSettings reports.
		mRequestConvertible = true;
		mResponseConvertible = true;
		mRequestMethod = "GET";
		mUrl = URL_OKCOIN_COM + "/future/api/allTicker.do";
		mReferer = "www.trader-com.example";
	}
	
	@Override
	protected WidgetInfoReq convertToRequest() {
		// Returns a new request on each call; WidgetInfoReq declares no fields, so nothing needs
		// filling in.
		return new WidgetInfoReq();
	}

	public static class WidgetInfoReq extends ORequest {

	}

	public static class WidgetInfoRes extends OResponse {
		public ArrayList<FutureEntity> future;
		public ArrayList<OkcnEntity> okcn;
		public ArrayList<OkcomEntity> okcom;

		/**
		 * All three lists are created empty, so code reading a fresh response can iterate them
		 * without null checks.
		 */
		public WidgetInfoRes() {
			super();
			future = new ArrayList<FutureEntity>();
			okcn = new ArrayList<OkcnEntity>();
			okcom = new ArrayList<OkcomEntity>();
		}

	}

	public static class FutureEntity implements INoProguard {
		public long		contractId;
		public double	last_price;
		public int		symbol;
		public int		type;
	}

	public static class OkcomEntity implements INoProguard {
		public int		symbol;
		public double	last;
	}

	public static class OkcnEntity implements INoProguard {
		public int		symbol;
		public double	last;
	}
}
