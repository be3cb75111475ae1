/*
 * Builds the V1 depth query and reads back its sell and buy rows. setSymbol and setContractType
 * turn the app's integer codes into the strings the V1 endpoint expects. merge, size and
 * current_symbol go out with their defaults unless changed.
 */
package com.brinerix.trader.request;

import android.content.Context;

import java.util.ArrayList;

/**
 * 深度,用于API
 * <p/>
 * V1 接口
 */
public class FutureDepthV1Request
        extends FutureNetHelper<FutureDepthV1Request.FutureDepthV1Req, FutureDepthV1Request.FutureDepthV1Res> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = URL_OKCOIN_API_COM + "/v1/future_depth2.do";
        mRequestMethod = "GET";
        mReferer = "www.brinerix.com";
    }

    public static class FutureDepthV1Req extends ORequest {
        public static int CNY = 1;
        public static int USD = 0;

        public static int MERGE_ON = 1;
        public static int MERGE_OFF = 0;

        /**
         * 合并深度,0-关闭,1-开启,默认为关闭
         */
        public int merge = MERGE_OFF;
        /**
         * 返回条数
         */
        public int size = 10;

        /**
         * 返回的货币单位 0-美元、1-人民币
         */
        public int current_symbol = USD;

        /**
         * 合约类型
         * this_week:当周  next_week:下周   month:当月   quarter :季度
         */
        public String contract_type;

        /**
         * Stays null until setSymbol is called.
         */
        public String symbol;

        public void setSymbol(int symbol) {
            // Only 1 maps to "ltc_usd"; every other value, such as 0 or 2, falls back to
            // "btc_usd".
            this.symbol = symbol == 1 ? "ltc_usd" : "btc_usd";
        }

        public void setContractType(int type) {
            // Codes 0 and 1 both give "this_week", 2 gives "next_week", 3 "month" and 4 "quarter".
            // Any other code, e.g. 7 or -1, also lands on "this_week", so contract_type is never
            // null after this call.
            switch (type) {
                case 0:
                case 1:
                    contract_type = "this_week";
                    break;
                case 2:
                    contract_type = "next_week";
                    break;
                case 3:
                    contract_type = "month";
                    break;
                case 4:
                    contract_type = "quarter";
                    break;
                default:
                    contract_type = "this_week";
                    break;
            }
        }

    }

    public static class FutureDepthV1Res extends OResponse {
        public ArrayList<ArrayList<Double>> sellDepthList = new ArrayList<ArrayList<Double>>();
        public ArrayList<ArrayList<Double>> buyDepthList = new ArrayList<ArrayList<Double>>();

    }
}
