/*
 * Fetches order-book depth with a GET and turns each price and amount pair into a DepthItem,
 * splitting the formatted value into integer and decimal text for display. setContext chooses the
 * market: with no market code the active site decides, otherwise the code itself does. The
 * resulting mIsCN then sets the URL, the referer, the symbol suffix and the extra ok field. For
 * that reason setMarketCode must be called before setContext, while mSymbol is only read later, in
 * convertToRequest and convertFromResponse.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.util.SiteSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DepthRequest extends HttpRequester<DepthRequest.DepthReq, DepthRequest.DepthRes> {
	private int mSymbol = 0;
	/**
	 * -1 means no explicit market, so the site setting decides.
	 */
	protected int mMarketCode = -1;
	/**
	 * Holds its default of true until setContext recomputes it.
	 */
	protected boolean mIsCN = true;
	
	public void setSymbol(int symbol) {
		mSymbol = symbol;
	}
	
	public void setMarketCode(int marketCode) {
		mMarketCode = marketCode;
	}
	
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		
		mRequestConvertible = true;
		mRequestMethod = "GET";
		if (mMarketCode == -1) {
			mIsCN = SiteSettings.isDefaultSite(mContext);
			// mResponseConvertible is set only in this branch; with an explicit market code it
			// keeps its earlier value.
			mResponseConvertible = true;
		} else {
			// market codes up to 3 belong to the CN site
			mIsCN = mMarketCode <= 3;
		}
		mUrl = (mIsCN ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/depth.do";
		mReferer = mIsCN ? "www.okcoin.cn" : "www.brinerix.com";
	}
	
	@Override
	protected DepthReq convertToRequest() {
		DepthReq req = new DepthReq();
		if (mSymbol == 1) {
			req.symbol = mIsCN ? "ltc_cny" : "ltc_usd";
		} else {
			req.symbol = mIsCN ? "btc_cny" : "btc_usd";
		}
		// Only non-CN requests set ok to "1", and CN requests leave it null. DepthReq does not
		// declare ok itself, so the field is inherited.
		req.ok = mIsCN ? null : "1";
		return req;
	}
	
	@Override
	protected Object convertFromResponse(DepthRes res) {
		DecimalFormat priceFormat;
		// Price precision follows SiteSettings.isAltSite, not mIsCN, so an explicit market code
		// does not change it: LTC on the alt site gets three decimals, anything else two.
		if (SiteSettings.isAltSite(mContext) && mSymbol == 1) {
			priceFormat = new HalfUpDecimalFormat("0.000");
		} else {
			priceFormat = new HalfUpDecimalFormat("0.00");
		}
		
		DecimalFormat amountFormat;
		if (mSymbol == 1) {
			amountFormat = new HalfUpDecimalFormat("0.00");
		} else {
			amountFormat = new HalfUpDecimalFormat("0.000");
		} 
		
		Depth list = new Depth();
		list.mAsks = new Depth.DepthItem[res.asks.size()];
		for (int i = 0, len = res.asks.size(); i < len; i++) {
			ArrayList<Double> val = res.asks.get(i);
			Depth.DepthItem item = new Depth.DepthItem();
			item.mPrice = val.get(0);
			String price = priceFormat.format(item.mPrice);
			int dot = price.indexOf('.');
			item.mPriceInteger = price.substring(0, dot);
			item.mPriceDecimal = price.substring(dot);
			item.mAmount = val.get(1);
			String amount = amountFormat.format(item.mAmount);
			// An LTC amount of 0.4567 formats to 0.46 and splits into 0 and .46, with the point
			// kept in the decimal part.
			dot = amount.indexOf('.');
			item.mAmountInteger = amount.substring(0, dot);
			item.mAmountDecimal = amount.substring(dot);
			list.mAsks[i] = item;
		}

		list.mBids = new Depth.DepthItem[res.bids.size()];
		for (int i = 0, len = res.bids.size(); i < len; i++) {
			ArrayList<Double> val = res.bids.get(i);
			Depth.DepthItem item = new Depth.DepthItem();
			item.mPrice = val.get(0);
			String price = priceFormat.format(item.mPrice);
			int dot = price.indexOf('.');
			item.mPriceInteger = price.substring(0, dot);
			item.mPriceDecimal = price.substring(dot);
			item.mAmount = val.get(1);
			String amount = amountFormat.format(item.mAmount);
			dot = amount.indexOf('.');
			item.mAmountInteger = amount.substring(0, dot);
			item.mAmountDecimal = amount.substring(dot);
			list.mBids[i] = item;
		}
		
		return list;
	}
	
	public static class DepthReq extends ORequest {
		public String symbol;
	}
	
	public static class DepthRes extends OResponse {
		public ArrayList<ArrayList<Double>> asks = new ArrayList<ArrayList<Double>>();
		public ArrayList<ArrayList<Double>> bids = new ArrayList<ArrayList<Double>>();
	}
	
	public static class Depth {
		public DepthItem[] mAsks;
		public DepthItem[] mBids;
		
		/**
		 * Keeps the raw double next to its formatted pieces; mPriceDecimal and mAmountDecimal
		 * start with the point.
		 */
		public static class DepthItem {
			public double mPrice;
			public String mPriceInteger;
			public String mPriceDecimal;
			
			public double mAmount;
			public String mAmountInteger;
			public String mAmountDecimal;
		}
	}
}
