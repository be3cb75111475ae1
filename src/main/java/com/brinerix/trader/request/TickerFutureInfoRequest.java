/*
 * Fetches futures tickers over GET from a fixed absolute URL. convertToRequest sends only a
 * symbol. convertFromResponse saves the first item's usdCnyRate through ExchangeRateSettings and
 * indexes every item by contractType in a SparseArray. The static outSymbol sets the symbol for
 * requests built afterwards.
 */
package com.brinerix.trader.request;

import android.content.Context;
import android.util.SparseArray;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.ExchangeRateSettings;

import java.util.ArrayList;

public class TickerFutureInfoRequest extends HttpRequester<TickerFutureInfoRequest.TickerFutureInfoReq, TickerFutureInfoRequest.TickerFutureInfoRes> {

    // 下次请求使用的symbol
    public static int outSymbol = 0;

    @Override
    public void setContext(Context _context) {
        super.setContext(_context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "GET";
        // The URL is absolute and no referer is assigned here, unlike the site-aware requests.
        mUrl = "https://www.trader.example/future/api/ticker.do";

    }

    @Override
    protected TickerFutureInfoReq convertToRequest() {
        TickerFutureInfoReq fir = new TickerFutureInfoReq();
        return fir;
    }

    @Override
    protected Object convertFromResponse(TickerFutureInfoRes res) {
        // An empty list leaves the saved rate untouched and returns an empty map. Otherwise only
        // the first item's usdCnyRate is saved.
        if (res.ticker.size() > 0) {
            FutureResultItem temp = res.ticker.get(0);
            ExchangeRateSettings.setUsdCnyRate(OKApplication.getInstance(), temp.usdCnyRate);
        }
        FutureTickerInfo ft = new FutureTickerInfo();
        // Items that share a contractType overwrite each other. With types 1, 2, 1, the map ends
        // with two keys, and key 1 holds the third item.
        for (FutureResultItem i : res.ticker) {
            ft.result.put(i.contractType, i);
        }
        return ft;

    }

    public static class TickerFutureInfoReq implements INoProguard {
        /**
         * The initializer reads outSymbol when each request object is constructed. Changing
         * outSymbol therefore affects only requests built after the change.
         */
        public int symbol = outSymbol;
    }

    public static class TickerFutureInfoRes implements INoProguard {
        public ArrayList<FutureResultItem> ticker = new ArrayList<>();
    }

    public static class FutureTickerInfo {
        public SparseArray<FutureResultItem> result = new SparseArray<>();
    }

    public static class FutureResultItem implements INoProguard {
        public String contractId;
        public double buy;
        public double last;
        public double low;
        public int status;
        public double volume;
        public double high;
        public double sell;
        public int contractType;//合约类型
        public double unitAmount;
        public double usdCnyRate;
    }
}
