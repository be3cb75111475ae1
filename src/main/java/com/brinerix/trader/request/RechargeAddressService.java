/*
 * Requests a coin deposit address for a trading pair from the current site. RechargeAddressReq
 * sends a symbol string, and RechargeAddressRes returns the address, a newly generated one and
 * recent history as HistoryItem rows.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.o.android.io.INoProguard;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class RechargeAddressService extends HttpRequester<RechargeAddressService.RechargeAddressReq, RechargeAddressService.RechargeAddressRes> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/bitcoinRechargeAddress.do";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.exchange-cn.example" : "www.exchange-com.example";
    }

    public static class RechargeAddressReq extends ORequest {
        public static final String SYMBOL_BTC = "btc_cny";
        public static final String SYMBOL_LTC = "ltc_cny";
        public static final String SYMBOL_BTC_COM = "btc_usd";
        public static final String SYMBOL_LTC_COM = "ltc_usd";
        /**
         * This defaults to the cny BTC pair, so on the other site it still names a cny pair unless
         * one of the _COM symbols is assigned.
         */
        public String symbol = SYMBOL_BTC;
    }

    public static class RechargeAddressRes extends OResponse {
        public boolean result;
        public String finAddress;
        public String newBtcAddress  ; //  生成新地址
        public ArrayList<HistoryItem> finHistory ; //  最近的BTC地址
    }

    public static class HistoryItem implements INoProguard{
        public long lastupdate ;
        /**
         * amount is kept as a string, so any arithmetic needs a parse first.
         */
        public String amount ;
        public String address ;
        public int status ;
    }
}
