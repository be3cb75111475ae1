/*
 * Posts a paged query for TWAP orders and turns the server's initiativeEntrustList into TWAPOrder
 * objects whose fields are all display strings except the creation date. setContext must run
 * first, because it reads mContext to choose the base URL and referer. The setters only store
 * symbol, status and paging values. convertToRequest reads those values when it builds
 * GetTWAPOrderReq, so they must be set before that happens. convertFromResponse formats each
 * entry's numbers through NumberFormats and adds "%" or "s" suffixes where needed.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class GetTWAPOrderRequest extends HttpRequester<GetTWAPOrderRequest.GetTWAPOrderReq, GetTWAPOrderRequest.GetTWAPOrderRes>{
	
	@Override
    public void setContext(final Context context) {
        super.setContext(context);
        
        mRequestConvertible = true;
        mResponseConvertible = true;
        
        mRequestMethod = "POST";
        
        // mContext is only usable after super.setContext, so that call must stay first. The
        // default site selects one base URL constant and every other site selects the second.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API: URL_OKCOIN_API_COM) + "/showInitiativeEntrust.do";
        
        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-intl.example");
	}
	
	public static class GetTWAPOrderRes extends OResponse {
		public ArrayList<OrderResult> initiativeEntrustList;
    }
	
	public static class OrderResult implements INoProguard {
		public double tradeValue;
		public long id;
		public double dealValue;
		public double priceRange;
		public long createdDate;
		public int type;
		public double orderRatio;
		public int status;
		public double singleMax;
		public double protePrice;
		public int orderInterval;
	}
	
    public static class GetTWAPOrderReq extends ORequest {
    	public String symbol;
    	public int sign;
    	public int currentPage;
    	public int pageLength;
    }
    
    /**
     * Only zero versus nonzero matters. For example, 0 is sent as "0", and 1, 2 or -1 are all sent
     * as "1".
     */
    private int mSymbol = 0;
    /**
     * The default PENDING is sent as sign 1. Every other STATUS value, including null, is sent as
     * sign 0.
     */
    private GetOrderRequest.STATUS mStatus = GetOrderRequest.STATUS.PENDING;
    /**
     * The defaults ask for page 1 with 50 rows. Neither value is range-checked before it is copied
     * into the request.
     */
    private int mCurrentPage = 1;
    private int mPageLength = 50;
    
    
	@Override
    protected GetTWAPOrderReq convertToRequest() {
        GetTWAPOrderReq req = new GetTWAPOrderReq();
        
        if (0 == mSymbol) {
        	req.symbol = "0";
        } else {
        	req.symbol = "1";
        }
        
        // The comparison uses ==, which is safe with enum constants and never throws on a null
        // mStatus.
        if (GetOrderRequest.STATUS.PENDING == mStatus) {
        	req.sign = 1;
        } else {
        	req.sign = 0;
        }
        
        req.currentPage = mCurrentPage;
        req.pageLength = mPageLength;
        
        return req;
    }
    
    @Override
    protected Object convertFromResponse(GetTWAPOrderRes res) {
    	ArrayList<TWAPOrder> orders = new ArrayList<TWAPOrder>();
    	
    	OrderResult orderResult;
    	// The list must be non-null, because null throws NullPointerException here. An empty list
    	// returns an empty ArrayList.
    	int resultSize = res.initiativeEntrustList.size();
    	TWAPOrder order;
    	for (int i = 0; i < resultSize; i++) {
    		orderResult = res.initiativeEntrustList.get(i);
    		order = new TWAPOrder();
    		// Concatenating with "" turns the int into its decimal text, so type 2 becomes "2".
    		order.mType = orderResult.type + "";
    		order.mStatus = orderResult.status + "";
    		order.mCreateDate = orderResult.createdDate;
    		order.mOrderId = orderResult.id + "";
    		order.mTradeValue = NumberFormats.formatFourDecimalsAlt(orderResult.tradeValue);
        	order.mDealValue = NumberFormats.formatFourDecimalsAlt(orderResult.dealValue);
        	// priceRange and orderRatio get a "%" suffix after formatNumber. The amount fields use
        	// formatFourDecimalsAlt instead.
        	order.mPriceRange = NumberFormats.formatNumber(orderResult.priceRange) + "%";
        	order.mOrderRatio = NumberFormats.formatNumber(orderResult.orderRatio) + "%";
        	order.mSingleMax = NumberFormats.formatFourDecimalsAlt(orderResult.singleMax);
        	order.mProtePrice = NumberFormats.formatFourDecimalsAlt(orderResult.protePrice);
        	// The interval is sent as a plain integer followed by "s", so 30 becomes "30s".
        	order.mOrderInterval = orderResult.orderInterval + "s";
    		orders.add(order);
    	}
    	
    	return orders;
	}
    
    public void setSymbol(int symbol) {
        mSymbol = symbol;
    }
    
    public void setStatus(GetOrderRequest.STATUS status) {
    	mStatus = status;
    }
    
    public void setCurrentPage(int currentPage) {
    	mCurrentPage = currentPage;
    }
    
    public void setPageLength(int pageLength) {
    	mPageLength = pageLength;
    }
    
    
    /**
     * Adds no members and only narrows the element type of the returned list.
     */
    public static class TWAPOrder extends GetOrderRequest.Order{
    	
    }
}
