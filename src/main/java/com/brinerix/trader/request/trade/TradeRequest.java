/*
 * Places a spot buy or sell order. Callers set the symbol, order type, rate, amount and optional
 * trade password through the setters, and setContext picks the endpoint by site. convertToRequest
 * combines the stored fields with the site to build string values for TradeReq. It sends rate and
 * amount only for the order types that use them. convertFromResponse copies the result flag, order
 * id and error number into a plain TradeResponse.
 */
package com.brinerix.trader.request.trade;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.request.ORequest;
import com.brinerix.trader.request.OResponse;
import com.brinerix.trader.util.SiteSettings;

public class TradeRequest extends HttpRequester<TradeRequest.TradeReq, TradeRequest.TradeRes> {
    
    @Override
    public void setContext(final Context context) {
        super.setContext(context);
        
        mRequestConvertible = true;
        mResponseConvertible = true;
        
        mRequestMethod = "POST";
        
        // setContext must be called before convertToRequest, because both methods read mContext
        // for the site check.
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API: URL_OKCOIN_API_COM) + "/trade_v2.do";
        
        mReferer = (SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader-intl.example");
    }
    
    public static class TradeRes extends OResponse {
        public boolean result;
        public long order_id;
        public int errorNum;
    }
    
    public static class TradeReq extends ORequest {
        public String symbol;
        public String type;
        public String rate;
        public String amount;
        public String tradePwd;
    }
    
    /**
     * The market variants each carry one quantity instead of both rate and amount.
     */
    public enum TYPE {
    	BUY, SELL, BUY_MARKET, SELL_MARKET
	}
    
    /**
     * Zero selects the btc pair and any nonzero value selects the ltc pair.
     */
    private int mSymbol = 0;
    private TYPE mType = TYPE.BUY;
    /**
     * Empty defaults are sent as-is for limit orders. Nothing here checks that rate or amount is
     * numeric.
     */
    private String mRate = "";
    private String mAmount = "";
    private String mTradePassword = "";
    
    @Override
    protected TradeReq convertToRequest() {
        TradeReq req = new TradeReq();
        
        if (0 == mSymbol) {
        	// The quote currency follows the site, so symbol 0 gives "btc_cny" on the default site
        	// and "btc_usd" elsewhere.
        	req.symbol = SiteSettings.isDefaultSite(mContext) ? "btc_cny" : "btc_usd";
        } else {
        	req.symbol = SiteSettings.isDefaultSite(mContext) ? "ltc_cny" : "ltc_usd";
        }
        
        // A null mType makes this switch throw NullPointerException.
        switch (mType) {
        case BUY:
        	req.type = "buy";
        	req.rate = mRate;
        	req.amount = mAmount;
        	break;
        case SELL:
        	req.type = "sell";
        	req.rate = mRate;
        	req.amount = mAmount;
        	break;
        // A market buy sends only rate, and amount stays null in the request.
        case BUY_MARKET:
        	req.type = "buy_market";
        	req.rate = mRate;
        	break;
        // A market sell sends only amount, and rate stays null.
        case SELL_MARKET:
        	req.type = "sell_market";
        	req.amount = mAmount;
        	break;
        }
        // A null or empty password leaves tradePwd null instead of sending "".
        if (mTradePassword != null && mTradePassword.length() > 0) {
        	req.tradePwd = mTradePassword;
        }
        
        return req;
    }
    
    @Override
    protected Object convertFromResponse(TradeRes res) {
        TradeResponse response = new TradeResponse();
        response.mResult = res.result;
        // The long id becomes decimal text, so 12345 becomes "12345", and 0 becomes "0" when the
        // field is absent.
        response.mOrderId = res.order_id + "";
        response.mErrorNum = res.errorNum;
        return response;
    }
    
    public int getSymbol() {
    	return mSymbol;
    }
    
    public void setSymbol(int symbol) {
        mSymbol = symbol;
    }
    
    public TYPE getType() {
    	return mType;
    }
    
    public void setType(TYPE type) {
        mType = type;
    }
    
    public String getRate() {
    	return mRate;
    }
    
    public void setRate(String rate) {
        mRate = rate;
    }
    
    public String getAmount() {
    	return mAmount;
    }
    
    public void setAmount(String amount) {
        mAmount = amount;
    }
    
    public String getTradePassword() {
    	return mTradePassword;
    }
    
    /**
     * Any value is accepted, and null or "" both cause the password to be omitted from the
     * request.
     */
    public void setTradePassword(String password) {
    	mTradePassword = password;
    }
    
    /**
     * A plain result holder that convertFromResponse returns in place of the raw TradeRes.
     */
    public static class TradeResponse {
    	public boolean mResult;
    	public String mOrderId;
    	public int mErrorNum;
    }
}
