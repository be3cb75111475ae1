/*
 * Builds and parses a signed, logged-in POST that cancels one order. A caller stores the order
 * with setOrder, and init then fixes the endpoint and host from the site mode. getRequestObject
 * supplies the body, which copies the order's symbol and id. parseResponse casts the reply to
 * CancelOrderRes and wraps the returned id in a CancelOrderResult.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.NetHelper;
import com.brinerix.trader.util.FuturesModeUtil;

public class CancelOrderRequest extends NetHelper {
	
	private OrderInfo order;
	
	public void setOrder(OrderInfo order) {
		this.order = order;
	}
	
	public OrderInfo getOrder() {
		return order;
	}
	
	/**
	 * setOrder must have been called first, and only symbol and orderId are sent.
	 */
	protected CancelOrderReq buildRequest() {
		CancelOrderReq req = new CancelOrderReq();
		req.symbol = this.order.symbol;
		req.order_id = this.order.orderId;
		return req;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		needSign = true;
		needLogin = true;
		method = "POST";
		url = (FuturesModeUtil.isCnSite(this.context) ? "https://www.trade-cn.example/api" : "https://www.trade.example/api") + "/cancelorder.do";
		host = FuturesModeUtil.isCnSite(this.context) ? "www.trade-cn.example" : "www.trade.example";
	}
	
	@Override
	protected Object getRequestObject() {
		return this.buildRequest();
	}

	@Override
	protected Object parseResponse(Object response) {
		return this.parseResult((CancelOrderRes) response);
	}
	
	protected Object parseResult(CancelOrderRes res) {
		CancelOrderResult result = new CancelOrderResult();
		// The long id becomes text, so 987 gives "987".
		result.orderId = "" + res.order_id;
		return result;
	}

	public static class CancelOrderReq extends ORequest
	{
	    public String order_id;
	    public String symbol;

	    public CancelOrderReq()
	    {
	    }
	}

	public static class CancelOrderRes extends OResponse
	{
	    public long order_id;

	    public CancelOrderRes()
	    {
	    }
	}
}
