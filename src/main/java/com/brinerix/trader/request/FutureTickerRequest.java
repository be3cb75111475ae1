/*
 * Fetches futures ticker rows by GET, for all contracts or for one coin's contracts. Each Ticker
 * holds prices, volume and a USD/CNY rate. During conversion the first ticker's rate is saved to
 * ExchangeRateSettings and the response is returned unchanged. Tickers compare equal by contract
 * id alone.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.ExchangeRateSettings;

import java.util.ArrayList;

public class FutureTickerRequest extends
        FutureNetHelper<FutureTickerRequest.FutureTickerReq, FutureTickerRequest.FutureTickerRes> {

    public static class FutureTickerReq extends ORequest {
        public static final int SYMBOL_ALL = -1;
        /**
         * <pre>
         *  0：全部，其余为指定币种的合约
         * </pre>
         */
        public int symbol;

        public FutureTickerReq() {
            // Defaults to 0, which the field's comment gives as all contracts.
            symbol = 0;
        }
    }

    public static class FutureTickerRes extends OResponse {
        /**
         * Starts as an empty list rather than null, so size() in convertFromResponse works on a
         * fresh response.
         */
        public ArrayList<Ticker> ticker = new ArrayList<Ticker>();
    }

    public static class Ticker implements INoProguard {
        /**
         * 合约ID
         */
        public long contractId;
        public int contractType;
        /**
         * 人民币交易量
         */
        public double volume;
        /**
         * 单位金额
         */
        public double unitAmount;
        /**
         * 人民币对美元汇率
         */
        public double usdCnyRate;
        /**
         * 合约状态
         */
        public int status;
        /**
         * 最高价格
         */
        public double high;
        /**
         * 最低价格
         */
        public double low;
        /**
         * 最新成交价
         */
        public double last;
        /**
         * 买一价
         */
        public double buy;
        /**
         * 卖一价
         */
        public double sell;

        /**
         * Equality uses contractId only, so two snapshots of the same contract with different
         * prices are equal. For example, list.indexOf(newTicker) finds the older row for that
         * contract.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            } else if (o == this) {
                return true;
            } else if (o instanceof Ticker) {
                if (contractId == ((Ticker) o).contractId) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/ticker.do";
        mRequestMethod = "GET";
        mReferer = "www.trade-global.example";
        mResponseConvertible = true;
    }

    @Override
    protected Object convertFromResponse(FutureTickerRes response) {
        // An empty list leaves the stored rate as it was. Otherwise only the first row's
        // usdCnyRate is saved.
        if (response.ticker.size()>0){
            Ticker ticker = response.ticker.get(0);
            ExchangeRateSettings.setUsdCnyRate(OKApplication.getInstance(), ticker.usdCnyRate);
        }
        return response;
    }
}
