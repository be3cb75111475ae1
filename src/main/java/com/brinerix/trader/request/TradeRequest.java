/*
 * Places a limit or market buy or sell as a signed, logged-in POST. Callers fill coin, type,
 * price, amount and an optional trade password through setters, and init then picks the endpoint
 * and host by site mode. buildRequest maps these fields onto TradeReq. parseResult copies the
 * success flag, order id and error number into a TradeResult.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.NetHelper;
import com.brinerix.trader.util.FuturesModeUtil;

public class TradeRequest extends NetHelper {
	
	private int coin = 0;
	/**
	 * The defaults make a limit buy with an empty price and amount.
	 */
	private TYPE type = TYPE.BUY;
	private String price = "";
	private String amount = "";
	private String remark = "";
	private String tradePassword = "";
	
	public void setCoin(int coin) {
		this.coin = coin;
	}
	
	public int getCoin() {
		return coin;
	}
	
	public void setType(TYPE type) {
		this.type = type;
	}
	
	public TYPE getType() {
		return type;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setTradePassword(String password) {
		this.tradePassword = password;
	}
	
	protected TradeReq buildRequest() {
		TradeReq req = new TradeReq();
		// coin 0 gives the btc pair and any other value the ltc pair, with cny or usd chosen by
		// site mode.
		if(this.coin == 0)
			req.symbol = FuturesModeUtil.isCnSite(context) ? "btc_cny" : "btc_usd";
		else
			req.symbol = FuturesModeUtil.isCnSite(context) ? "ltc_cny" : "ltc_usd";
		switch(this.type) {
		case BUY:
			req.type = "buy";
			req.rate = this.price;
			req.amount = this.amount;
			break;
		case SELL:
			req.type = "sell";
			req.rate = this.price;
			req.amount = this.amount;
			break;
		// Market buys send only rate, taken from price, and market sells send only amount, so the
		// other field stays null in the request.
		case BUY_MARKET:
			req.type = "buy_market";
			req.rate = this.price;
			break;
		case SELL_MARKET:
			req.type = "sell_market";
			req.amount = this.amount;
			break;
		}
		// When the password is null or empty, tradePwd stays null, so the default "" sends no
		// password.
		if(this.tradePassword != null && this.tradePassword.length() > 0)
			req.tradePwd = this.tradePassword;
		return req;
	}
	
	@Override
	public void init(Context context) {
		super.init(context);
		needSign = true;
		needLogin = true;
		method = "POST";
		url = (FuturesModeUtil.isCnSite(this.context) ? "https://www.trade-cn.example/api" : "https://www.trade.example/api") + "/trade_v2.do";
		host = FuturesModeUtil.isCnSite(this.context) ? "www.trade-cn.example" : "www.trade.example";
	}
	
	@Override
	protected Object getRequestObject() {
		return this.buildRequest();
	}

	@Override
	protected Object parseResponse(Object response) {
		return this.parseResult((TradeRes) response);
	}
	
	protected Object parseResult(TradeRes res) {
		TradeResult result = new TradeResult();
		result.result = res.result;
		// The long id becomes text, so 4021 gives "4021", and errorNum is passed through
		// unchanged.
		result.orderId = "" + res.order_id;
		result.errorNum = res.errorNum;
		return result;
	}

	public enum TYPE
	{
	    BUY, SELL, BUY_MARKET, SELL_MARKET;
	}

	public static class TradeReq extends ORequest
	{
	    public String amount;
	    public String rate;
	    public String symbol;
	    public String tradePwd;
	    public String type;

	    public TradeReq()
	    {
	    }
	}

	public static class TradeRes extends OResponse
	{
	    public int errorNum;
	    public long order_id;
	    public boolean result;

	    public TradeRes()
	    {
	    }
	}
}
