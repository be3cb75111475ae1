/*
 * Fetches the USD/CNY rate history with a GET and turns each server record into a Rate with
 * app-side field names. Endpoint and referer are fixed whatever the site setting is, and only
 * response conversion is switched on here.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;

import java.util.ArrayList;

public class GetExRateRequest extends FutureNetHelper<GetExRateRequest.ExRateReq, GetExRateRequest.ExRateRes> {

    public static class RateBean implements INoProguard {
        public int id;
        public double usd_cny_rate;
        public double usd_avg;
        public long created_date;
    }

    public static class ExRateRes extends OResponse {
        public boolean result;
        public ArrayList<RateBean> usd_rates = new ArrayList<RateBean>();
    }

    public static class ExRateReq extends ORequest {

    }

    /**
     * rateToday takes usd_cny_rate and rateTwoWeek takes usd_avg; id and createdDate are copied
     * unchanged.
     */
    public static class Rate implements INoProguard{
        public int id;
        public double rateToday;
        public double rateTwoWeek;
        public long createdDate;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRequestMethod = "GET";
        mResponseConvertible = true;
        mUrl = URL_OKCOIN_COM + "/future/api/twoWeekUSD.do";
        mReferer = "www.exchange-global.example";
    }

    @Override
    protected Object convertFromResponse(ExRateRes response) {
        // Order of usd_rates is kept and an empty list gives an empty result; the result flag of
        // the reply is not consulted.
        ArrayList<Rate> list = new ArrayList<Rate>();
        int size = response.usd_rates.size();
        for (int i = 0; i < size; i++) {
            RateBean item = response.usd_rates.get(i);
            Rate rate = new Rate();
            rate.createdDate = item.created_date;
            rate.rateToday = item.usd_cny_rate;
            rate.rateTwoWeek = item.usd_avg;
            rate.id = item.id;
            list.add(rate);
        }
        return list;
    }
}
