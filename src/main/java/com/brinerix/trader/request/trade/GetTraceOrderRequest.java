/*
 * Posts a paged query for trace orders and turns the server's trackList into TraceEntrustOrder
 * objects with string fields except the creation date. setContext must run before the request is
 * built, because it reads mContext to choose the endpoint and referer. The setters store symbol,
 * status and paging values that convertToRequest maps into GetTraceOrderReq, using the same
 * encoding as the TWAP list request. The response is also filtered on the client side against the
 * stored mStatus. A status changed after the request has been built therefore affects which
 * returned rows are kept.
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

public class GetTraceOrderRequest extends HttpRequester<GetTraceOrderRequest.GetTraceOrderReq, GetTraceOrderRequest.GetTraceOrderRes>{
	
	@Override
    public void setContext(final Context context) {
        super.setContext(context);
        
        mRequestConvertible = true;
        mResponseConvertible = true;
        
        mRequestMethod = "POST";
        // super.setContext must come first so that mContext is set before the site check.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API: URL_OKCOIN_API_COM) + "/strategy/showTraceEntrust.do";
        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-intl.example");
	}

	public static class OrderResult implements INoProguard {
		public long id;
		public double tradeValue;
		public double range;
		public long createdDate;
		public int type;
		public int status;
		public double protePrice;
	}
	
	public static class GetTraceOrderRes extends OResponse {
		public ArrayList<OrderResult> trackList;
    }
	
    public static class GetTraceOrderReq extends ORequest {
    	public String symbol;
    	public int sign;
    	public int currentPage;
    	public int pageLength;
    }
    
    /**
     * Zero is sent as "0" and any nonzero value is sent as "1".
     */
    private int mSymbol = 0;
    /**
     * PENDING is sent as sign 1 and every other status as sign 0. The same field later decides the
     * filtering in convertFromResponse.
     */
    private GetOrderRequest.STATUS mStatus = GetOrderRequest.STATUS.PENDING;
    private int mCurrentPage = 1;
    private int mPageLength = 50;
    
    
	@Override
    protected GetTraceOrderReq convertToRequest() {
        GetTraceOrderReq req = new GetTraceOrderReq();
        
        if (0 == mSymbol) {
        	req.symbol = "0";
        } else {
        	req.symbol = "1";
        }
        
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
    protected Object convertFromResponse(GetTraceOrderRes res) {
    	ArrayList<TraceEntrustOrder> orders = new ArrayList<TraceEntrustOrder>();
    	
    	OrderResult orderResult;
    	// A null trackList throws NullPointerException here. An empty trackList yields an empty
    	// list.
    	int resultSize = res.trackList.size();
    	TraceEntrustOrder order;
    	for (int i = 0; i < resultSize; i++) {
    		orderResult = res.trackList.get(i);
    		
    		// Skip orders whose status does not match the requested one (0 means pending)
    		if ((mStatus == GetOrderRequest.STATUS.PENDING && orderResult.status != 0) ||
        			(mStatus == GetOrderRequest.STATUS.COMPLETE && orderResult.status == 0)) {
        		// Skipping happens after the page arrives, so a page can return fewer than
        		// pageLength orders. Only PENDING and COMPLETE filter at all, and any other status
        		// keeps every row.
        		continue;
        	}
    		
    		order = new TraceEntrustOrder();
    		order.mType = orderResult.type + "";
    		order.mStatus = orderResult.status + "";
    		order.mCreateDate = orderResult.createdDate;
    		order.mOrderId = orderResult.id + "";
    		// Unlike the TWAP list, amount and rate are plain Double.toString text. For example,
    		// 0.5 becomes "0.5", while 0.0001 becomes "1.0E-4".
    		order.mAmount = orderResult.tradeValue + "";
    		order.mRate = orderResult.protePrice + "";
    		// Only range goes through formatNumber, and a "%" is appended to it.
    		order.mRange = NumberFormats.formatNumber(orderResult.range) + "%";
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
    
    public static class TraceEntrustOrder extends GetOrderRequest.Order{
    	
    }
}
