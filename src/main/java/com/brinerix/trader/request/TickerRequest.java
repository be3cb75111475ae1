/*
 * Fetches one spot ticker. setSymbol stores the coin choice, convertToRequest combines it with the
 * current site into a pair string such as btc_cny, and convertFromResponse copies the six fields
 * of the reply into a Ticker, keeping them as strings.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.util.SiteSettings;

public class TickerRequest extends HttpRequester<TickerRequest.TickerReq, TickerRequest.TickerRes> {

    /**
     * Only 1 has its own meaning in convertToRequest. 0 and every other value fall through to the
     * btc pair.
     */
    private int mSymbol = 0;

    public void setSymbol(int _symbol) {
        mSymbol = _symbol;
    }

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "GET";
        mUrl = (SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/ticker.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trader-cn.example" : "www.trader.example";
    }

    @Override
    protected TickerReq convertToRequest() {
        TickerReq tr = new TickerReq();
        // For example, setSymbol(1) gives ltc_cny on the default site and ltc_usd on any other
        // site, while the default symbol 0 on a non-default site gives btc_usd. The site is read
        // from mContext when the request is built, so setContext must run before conversion.
        if (mSymbol == 1) {
            tr.symbol = SiteSettings.isDefaultSite(mContext) ? "ltc_cny" : "ltc_usd";
        } else {
            tr.symbol = SiteSettings.isDefaultSite(mContext) ? "btc_cny" : "btc_usd";
        }
        return tr;
    }

    @Override
    protected Object convertFromResponse(TickerRes _r) {
        Ticker ticker = new Ticker();
        ticker.mLast = _r.ticker.last;
        ticker.mBid = _r.ticker.buy;
        ticker.mAsk = _r.ticker.sell;
        ticker.mHigh = _r.ticker.high;
        ticker.mLow = _r.ticker.low;
        ticker.mVolume = _r.ticker.vol;
        return ticker;
    }

    public static class TickerReq extends ORequest {
        public String symbol;//ltc_cny|ltc_usd  btc_usd|btc_cny
    }

    public static class TickerRes extends OResponse {
        public TickerResult ticker;
    }

    public static class TickerResult implements INoProguard {
        public String buy;
        public String high;
        public String sell;
        public String low;
        public String vol;
        public String last;
    }

    public static class Ticker {
        public String mLast;
        public String mBid;
        public String mAsk;
        public String mHigh;
        public String mLow;
        public String mVolume;
    }
}
