/*
 * Fetches candlestick rows for one market and period and turns each numeric row into an immutable
 * DataItem. The setters fill private state that is read at two different times: setContext uses
 * the site to build the URL and referer, and convertToRequest reads market, type, limit,
 * since-date and site when the request is built. setMarket or setSite must therefore come before
 * setContext, or the URL stays on the default site. TYPES maps a period length in milliseconds to
 * an integer code.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.HttpRequester;

import java.util.ArrayList;
import java.util.HashMap;

public class KLineDataRequest extends HttpRequester<KLineDataRequest.KLineDataReq, KLineDataRequest.KLineDataRes> {

    public static class KLineDataResponse {

        /**
         * All fields are final and set once by the constructor; VolumeOfContract is 0 when the
         * server row has no seventh value.
         */
        public static class DataItem {
            public final long Date;
            public final double Open;
            public final double High;
            public final double Low;
            public final double Close;
            public final double VolumeOfCoin;
            public final double VolumeOfContract;

            public DataItem(long date, double open, double high, double low, double close, double volumeOfCoin, double volumeOfContract) {
                this.Date = date;
                this.Open = open;
                this.High = high;
                this.Low = low;
                this.Close = close;
                this.VolumeOfCoin = volumeOfCoin;
                this.VolumeOfContract = volumeOfContract;
            }
        }

        public final ArrayList<DataItem> Items = new ArrayList<DataItem>();
    }

    public static class KLineDataReq extends ORequest {
        public int marketFrom;
        public int type;
        public String limit;
        public String since;
        public int coinVol;
    }

    /**
     * Raw reply: a list of numeric rows, each holding date, open, high, low and close followed by
     * one or two volumes.
     */
    public static class KLineDataRes extends ArrayList<ArrayList<Double>> implements INoProguard {

    }

    /**
     * Market ids as sent in marketFrom; setMarket maps 30 and 33 onto these two values.
     */
    public static final int MARKET_OKCOIN_BTC = 0;
    public static final int MARKET_OKCOIN_LTC = 3;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Keys are Long, so look-ups must pass a long: TYPES.get(15 * 60 * 1000L) gives 2, while an
     * int argument boxes to Integer and finds nothing. Both -1 and one minute map to 0.
     */
    public static final HashMap<Long, Integer> TYPES = new HashMap<Long, Integer>() {
        {
            put(-1L, 0);
            put(MINUTE, 0);
            put(3 * MINUTE, 7);
            put(5 * MINUTE, 1);
            put(15 * MINUTE, 2);
            put(30 * MINUTE, 9);
            put(HOUR, 10);
            put(2 * HOUR, 11);
            put(4 * HOUR, 12);
            put(6 * HOUR, 13);
            put(12 * HOUR, 14);
            put(DAY, 3);
            put(3 * DAY, 15);
            put(7 * DAY, 4);
        }
    };

    /**
     * mLimit 0 means no limit is sent, and mLastDate -1 means no since value is sent.
     */
    private int mLimit = 0;
    private int mMarket;
    private int mType;
    private long mLastDate = -1;
    private int mCoinVol;
    /**
     * 0 selects the default-site endpoint and referer; any other value selects the alternate ones
     * and sets ok to "1" on the request.
     */
    private int mSite = 0;

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestConvertible = true;
        mResponseConvertible = true;
        mRequestMethod = "GET";
        // mSite is read here only once, so it must be set before setContext is called.
        mUrl = (mSite == 0 ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/klineData.do";
        mReferer = mSite == 0 ? "www.exchange-cn.example" : "www.exchange-global.example";
    }

    @Override
    protected KLineDataReq convertToRequest() {
        KLineDataReq req = new KLineDataReq();
        req.marketFrom = mMarket;
        req.type = mType;
        // limit and since are strings and stay null when unset; since is sent for any date of 0 or
        // more.
        if (mLimit > 0) {
            req.limit = "" + mLimit;
        }
        if (mLastDate >= 0) {
            req.since = "" + mLastDate;
        }
        req.ok = (mSite == 0 ? null : "1");
        return req;
    }

    @Override
    protected Object convertFromResponse(KLineDataRes response) {
        KLineDataResponse r = new KLineDataResponse();
        int size = response.size();

        for (int i = 0; i < size; i++) {
            ArrayList<Double> item = response.get(i);
            // A seven-value row carries two volumes, and they are swapped on the way in: for [t,
            // 10, 12, 9, 11, 500, 3], VolumeOfCoin is 3 and VolumeOfContract is 500. Any other
            // length uses index 5 as VolumeOfCoin and 0 for contracts, so a row with fewer than
            // six values throws IndexOutOfBoundsException. The date is truncated to a long.
            if (item.size() == 7) {
                r.Items.add(new KLineDataResponse.DataItem(// date   // open  // high   // low     // close  // vol /
                                                           // cntVol
                        item.get(0).longValue(), item.get(1),
                        item.get(2), item.get(3), item.get(4),
                        item.get(6), item.get(5)));
            }
            else {
                r.Items.add(new KLineDataResponse.DataItem(// date   // open  // high   // low     // close  // vol /
                                                           // cntVol
                        item.get(0).longValue(), item.get(1),
                        item.get(2), item.get(3), item.get(4),
                        item.get(5), 0));
            }
        }

        return r;
    }

    /**
     * setMarket overwrites the same field, so whichever of the two runs last decides the site.
     */
    public void setSite(int site){
        mSite = site;
    }
    /**
     * Markets above 3 go to site 1, where 30 and 33 become 0 and 3: setMarket(33) gives site 1
     * with marketFrom 3, while setMarket(3) gives site 0 with the same marketFrom. Other values
     * pass through unchanged.
     */
    public void setMarket(int market){
        mSite = (market > 3 ? 1 : 0);
        mMarket = (market == 30 || market == 33 ? market - 30: market);
    }

    public void setType(int type){
        mType = type;
    }

    public void setLimit(int limit){
        mLimit = limit;
    }

    public void setLastDate(long lastDate) {
        mLastDate = lastDate;
    }

    public void setCoinVol(int cointVol){
        mCoinVol = cointVol;
    }
}
