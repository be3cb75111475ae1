/*
 * Fetches merged order-book depth with a GET for the coin chosen by setSymbol and the merge type
 * given by setType. It then reformats the raw price and amount pairs into display pieces. The
 * result reuses DepthRequest.Depth and its DepthItem, so a merged book has the same shape as a
 * plain one. setContext fixes the URL and referer, while convertToRequest and convertFromResponse
 * read mSymbol, mType and the site setting only when they run.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.util.SiteSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DepthMergeRequest extends HttpRequester<DepthMergeRequest.DepthMergeReq,
		DepthMergeRequest.DepthMergeRes> {
	/**
	 * 1 selects LTC; every other value, including the default 0, selects BTC.
	 */
	private int mSymbol = 0;
	private String mType;
	
	public void setSymbol(int symbol) {
		mSymbol = symbol;
	}
	
	public void setType(String type) {
		mType = type;
	}
	
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		
		mRequestConvertible = true;
		mResponseConvertible = true;
		mRequestMethod = "GET";
		mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/depth_merge.do";
		mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
	}
	
	@Override
	protected DepthMergeReq convertToRequest() {
		DepthMergeReq req = new DepthMergeReq();
		if (mSymbol == 1) {
			// The quote currency of the pair follows the site: CNY on the default site, USD
			// otherwise.
			req.symbol = SiteSettings.isDefaultSite(mContext) ? "ltc_cny" : "ltc_usd";
		} else {
			req.symbol = SiteSettings.isDefaultSite(mContext) ? "btc_cny" : "btc_usd";
		}
		req.type = mType;
		return req;
	}
	
	@Override
	protected Object convertFromResponse(DepthMergeRes res) {
		DecimalFormat priceFormat;
		// Only LTC on the alt site gets three price decimals; every other case uses two.
		if (SiteSettings.isAltSite(mContext) && mSymbol == 1) {
			priceFormat = new HalfUpDecimalFormat("0.000");
		} else {
			priceFormat = new HalfUpDecimalFormat("0.00");
		}
		
		DecimalFormat amountFormat;
		// Amount precision is the other way round: LTC gets two decimals, BTC three. For BTC, an
		// amount of 1.23456 rounds half-up to 1.235.
		if (mSymbol == 1) {
			amountFormat = new HalfUpDecimalFormat("0.00");
		} else {
			amountFormat = new HalfUpDecimalFormat("0.000");
		} 
		
		DepthRequest.Depth list = new DepthRequest.Depth();
		list.mAsks = new DepthRequest.Depth.DepthItem[res.sellDepthList.size()];
		for (int i = 0, len = res.sellDepthList.size(); i < len; i++) {
			// Each inner list holds the price at index 0 and the amount at index 1.
			ArrayList<Double> val = res.sellDepthList.get(i);
			DepthRequest.Depth.DepthItem item = new DepthRequest.Depth.DepthItem();
			item.mPrice = val.get(0);
			String price = priceFormat.format(item.mPrice);
			// The split leaves the point in the decimal part. With the two-decimal format,
			// 3456.789 becomes 3456.79, so the integer part is 3456 and the decimal part is .79.
			int dot = price.indexOf('.');
			item.mPriceInteger = price.substring(0, dot);
			item.mPriceDecimal = price.substring(dot);
			item.mAmount = val.get(1);
			String amount = amountFormat.format(item.mAmount);
			dot = amount.indexOf('.');
			item.mAmountInteger = amount.substring(0, dot);
			item.mAmountDecimal = amount.substring(dot);
			list.mAsks[i] = item;
		}

		// Bids are built from buyDepthList with the same formats and the same splitting as the
		// asks.
		list.mBids = new DepthRequest.Depth.DepthItem[res.buyDepthList.size()];
		for (int i = 0, len = res.buyDepthList.size(); i < len; i++) {
			ArrayList<Double> val = res.buyDepthList.get(i);
			DepthRequest.Depth.DepthItem item = new DepthRequest.Depth.DepthItem();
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
	
	public static class DepthMergeReq extends ORequest {
		public String symbol;
		public String type;
	}
	
	public static class DepthMergeRes extends OResponse {
		/**
		 * Each entry is a price and amount pair. Both lists start empty, so if nothing fills them
		 * the resulting arrays have length zero.
		 */
		public ArrayList<ArrayList<Double>> buyDepthList = new ArrayList<ArrayList<Double>>();
		public ArrayList<ArrayList<Double>> sellDepthList = new ArrayList<ArrayList<Double>>();
	}
}
