/*
 * Queries the user's orders, either open ones or history, and turns the reply into a list of
 * OrderInfo. The status field drives both methods that shape the call: init picks the getorder or
 * getOrderHistory endpoint, and buildRequest picks the status code and symbol format. So setStatus
 * and setCoin should come before init for the URL and the body to agree. parseResult converts each
 * OrderResult into an OrderInfo, mostly as text.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.NetHelper;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.util.FuturesModeUtil;

import java.util.ArrayList;

public class GetOrderRequest extends NetHelper {
	
	/**
	 * 0 selects the btc pair or symbol, and any other value selects ltc.
	 */
	private int coin = 0;
	/**
	 * This is sent as-is, and nothing in this class reassigns it.
	 */
	private String orderId = "-1";
	private STATUS status = STATUS.PENDING;
	private int page = 1;
	private int pageSize = 50;
	
	public void setCoin(int coin) {
		this.coin = coin;
	}
	
	public void setStatus(STATUS status) {
		this.status = status;
	}
	
	protected GetOrderReq buildRequest() {
		GetOrderReq req = new GetOrderReq();
		// Open orders send status "0" with a pair name such as "btc_usd", while history sends "2"
		// with a bare "0" or "1" in place of the pair.
		if(this.status == STATUS.PENDING) {
			req.status = "0";
			if(this.coin == 0)
				req.symbol = FuturesModeUtil.isCnSite(context) ? "btc_cny" : "btc_usd";
			else
				req.symbol = FuturesModeUtil.isCnSite(context) ? "ltc_cny" : "ltc_usd";
		} else {
			req.status = "2";
			if(this.coin == 0)
				req.symbol = "0";
			else
				req.symbol = "1";
		}
		req.order_id = this.orderId;
		req.currentPage = this.page;
		req.pageLength = this.pageSize;
		return req;
	}
	
	@Override
	public void init(Context context) {
		super.init(context);
		needSign = true;
		needLogin = true;
		method = "POST";
		// The status is read once here, so a status set after init changes the body but not the
		// endpoint.
		if(this.status == STATUS.PENDING)
			url = (FuturesModeUtil.isCnSite(this.context) ? "https://www.trade-cn.example/api" : "https://www.trade.example/api") + "/getorder.do";
		else
			url = (FuturesModeUtil.isCnSite(this.context) ? "https://www.trade-cn.example/api" : "https://www.trade.example/api") + "/getOrderHistory.do";
		host = FuturesModeUtil.isCnSite(this.context) ? "www.trade-cn.example" : "www.trade.example";
	}
	
	@Override
	protected Object getRequestObject() {
		return this.buildRequest();
	}

	@Override
	protected Object parseResponse(Object response) {
		return this.parseResult((GetOrderRes) response);
	}
	
	protected Object parseResult(GetOrderRes res) {
		ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
		// The reply must carry an orders list, and an empty list gives an empty result.
		int size = res.orders.size();
		for(int i = 0; i < size; i ++) {
			OrderResult result = res.orders.get(i);
			OrderInfo info = new OrderInfo();
			info.orderId = "" + result.orders_id;
			info.status = "" + result.status;
			info.symbol = result.symbol;
			info.type = result.type;
			// Numbers become their Java text form, so a rate of 250.0 gives "250.0", while avgRate
			// goes through DateFormatter.formatNumber instead.
			info.rate = "" + result.rate;
			info.amount = "" + result.amount;
			info.dealAmount = "" + result.deal_amount;
			info.avgRate = DateFormatter.formatNumber(result.avg_rate);
			info.createDate = result.createDate;
			orderList.add(info);
		}
		return orderList;
	}

	public static class GetOrderReq extends ORequest
	{
	    public int currentPage;
	    public int pageLength;
	    public String order_id;
	    public String status;
	    public String symbol;

	    public GetOrderReq()
	    {
	    }
	}

	public static class GetOrderRes extends OResponse
	{
	    public ArrayList<OrderResult> orders;

	    public GetOrderRes()
	    {
	    }
	}

	public static class OrderResult
	    implements INoProguard
	{
	    public double amount;
	    public double avg_rate;
	    public long createDate;
	    public double deal_amount;
	    public long orders_id;
	    public double rate;
	    public int status;
	    public String symbol;
	    public String type;

	    public OrderResult()
	    {
	    }
	}

	public enum STATUS
	{
	    PENDING, COMPLETE;
	}
}
