/*
 * Fetches the combined market overview over GET, always using the default-site base and referer.
 * convertToRequest sends an empty request. convertFromResponse indexes each ResultItem by
 * market_from in a SparseArray wrapped as TickerInfo.
 */
package com.brinerix.trader.request;

import android.content.Context;
import android.util.SparseArray;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;

import java.util.ArrayList;

/**
 * 综合行情接口
 */
public class TickerInfoRequest extends HttpRequester<TickerInfoRequest.TickInfoReq, TickerInfoRequest.TickInfoRes> {

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "GET";
        mUrl = URL_OKCOIN_API + "/tickerinfo2.do";
        mReferer = "www.trader-cn.example";
    }

    @Override
    protected TickInfoReq convertToRequest() {
        TickInfoReq tir = new TickInfoReq();
        return tir;
    }

    @Override
    protected Object convertFromResponse(TickInfoRes res) {
        TickerInfo ti = new TickerInfo();
        // When market_from values repeat, only the last item is kept, and an empty result list
        // yields an empty TickerInfo. The reply's now field and the items' usdCnyRate are not
        // carried over here, unlike the futures ticker, which saves its rate.
        for (ResultItem i : res.result) {
            ti.result.put(i.market_from, i);
        }
        return ti;
    }


    public static class TickInfoReq extends ORequest {
    }

    public static class TickInfoRes extends OResponse {
        public ArrayList<ResultItem> result = new ArrayList<>();

        public long now;
    }

    public static class TickerInfo {
        public SparseArray<ResultItem> result = new SparseArray<>();
    }


    public static class ResultItem implements INoProguard {

        /**
         * String constants for comparing against moneytype and symbol; the conversion itself does
         * not read them.
         */
        public static final String MONEY_TYPE_USD = "usd";
        public static final String MONEY_TYPE_CNY = "cny";
        public static final String SYMBOL_BTC = "btc";
        public static final String SYMBOL_LTC = "ltc";

        public double buy;
        public double high;
        public double low;
        public double volume;
        public double last;
        public double sell;

        public int market_from;
        public String symbol;
        public String name;
        public String moneytype;
        public double usdCnyRate;
    }

}
