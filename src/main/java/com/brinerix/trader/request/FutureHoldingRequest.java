/*
 * Fetches the user's futures positions with a request that carries no parameters of its own. The
 * response holds a list of Holding rows, per-coin open capacity and a map of profit-estimate
 * helper values. During conversion the map is stored in FutureHoldingCache and the response object
 * itself is returned, so callers can use both the returned object and the cached map.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;

import java.util.ArrayList;
import java.util.HashMap;

public class FutureHoldingRequest extends FutureNetHelper<FutureHoldingRequest.FutureHoldingReq, FutureHoldingRequest.FutureHoldingRes> {

    public static class FutureHoldingReq extends ORequest {
        public FutureHoldingReq() {
        }
    }

    public static class FutureHoldingRes extends OResponse {
        public int bondType;
        public ArrayList<Holding> holding = new ArrayList<Holding>();
        public AvailableOpen availableOpen;
        public HashMap<String, Double> XValue;// 盈亏测算的帮助信息
        public double force_liqu_price_btc;// 预计强平价
        public double force_liqu_price_ltc;// 预计强平价

        public FutureHoldingRes() {
            // Starts at the cross-margin constant from FutureUserInfoRequest.Info (1), so a
            // response that never sets bondType reads as cross margin rather than 0, which matches
            // neither margin constant.
            bondType = FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN;
        }
    }

    public static class AvailableOpen implements INoProguard {
        public double btc;
        public double ltc;
    }

    /**
     * One position row per contract, with separate buy and sell sides. The fixed_ fields hold the
     * values computed for fixed-margin mode.
     */
    public static class Holding implements INoProguard {

        public double buy_amount;
        public double buy_price_avg;

        public double buy_price_cost;
        public double buy_profit_real;
        public double buy_profit;
        public double buy_profit_rate;
        public double buy_unprofit_real;
        public double sell_amount;
        public double sell_price_avg;
        public double sell_price_cost;

        public double sell_profit_real;
        public double sell_profit;
        public double sell_profit_rate;
        public double sell_unprofit_real;

        public double buy_available_amount;// 合约可平多头数量
        public double sell_available_amount;

        public double buy_bond;

        public double sell_bond;

        public double unit_amount;

        public long create_date;
        public long contractId;
        public int symbol;
        public int lever_rate;
        public int status;

        public double fixed_buy_profit_rate;
        public double fixed_sell_profit_rate;
        public double fixed_buy_flat_price;// 预计多仓强平价
        public double fixed_sell_flat_price;// 预计空仓强平价

        /** 逐仓情况下计算的多仓保证金、计算保证金 */
        public double fixed_buy_bond;
        public double fixed_sell_bond;

        /** 逐仓全仓切换前的保证金 */
        public double fixed_balance;

    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/holding.do";
        mReferer = "www.trade-global.example";
        // Set together with the convertFromResponse override below, which stores XValue before
        // returning the response.
        mResponseConvertible = true;
    }

    @Override
    protected Object convertFromResponse(FutureHoldingRes response) {
        // Replaces the cached map with this response's map on every converted fetch, so the cache
        // only ever reflects the latest holdings call.
        FutureHoldingCache.setXValueMap(response.XValue);
        return response;
    }
}
