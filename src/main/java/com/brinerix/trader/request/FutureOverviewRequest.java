/*
 * Fetches a summary of futures contracts by GET, optionally narrowed to one coin by symbol. The
 * response has four ContractOverview buckets: the combined total plus the this-week, next-week and
 * quarter contracts. Each bucket holds a contract id, 24-hour volumes, the latest price and open
 * interest.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;

public class FutureOverviewRequest extends
        FutureNetHelper<FutureOverviewRequest.FutureOverviewReq, FutureOverviewRequest.FutureOverviewRes> {

    public static class FutureOverviewReq extends ORequest {
        /**
         * <pre>
         *  0：全部（或不传、其他值）
         *  1：btc合约
         *  2：ltc合约
         * </pre>
         */
        public int symbol;

        public FutureOverviewReq() {
            // The default of 0 requests every coin, so a caller only sets symbol to narrow the
            // summary to one contract coin.
            symbol = 0;
        }
    }

    public static class FutureOverviewRes extends OResponse {
        public ContractOverview all;
        public ContractOverview next_week;
        public ContractOverview quarter;
        public ContractOverview this_week;

        /**
         * Pre-creates all four buckets, so reading, for example, quarter.price on a bucket that
         * was never filled gives 0 instead of a NullPointerException.
         */
        public FutureOverviewRes() {
            all = new ContractOverview();
            next_week = new ContractOverview();
            quarter = new ContractOverview();
            this_week = new ContractOverview();
        }
    }

    public static class ContractOverview implements INoProguard {
        /**
         * 合约ID
         */
        public long contractId;
        /**
         * 人民币交易量
         */
        public double amount24h;
        /**
         * 美元交易量
         */
        public double amount24hbit;
        /**
         * 最新价
         */
        public double price;
        /**
         * 合约持仓量
         */
        public double hold;
        /**
         * 美元持仓量
         */
        public double holdAmountBit;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/futureOverview.do";
        mReferer = "www.trade-global.example";
        mRequestMethod = "GET";
    }
}
