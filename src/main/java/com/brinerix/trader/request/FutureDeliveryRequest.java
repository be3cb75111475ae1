/*
 * Describes the paged delivery-record query. setContext points the shared helper at the delivery
 * endpoint. FutureDeliveryReq carries the symbol and paging fields sent with the call.
 * FutureDeliveryRes receives the page counters and a list of Record entries.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;

import java.util.ArrayList;

public class FutureDeliveryRequest extends
        FutureNetHelper<FutureDeliveryRequest.FutureDeliveryReq, FutureDeliveryRequest.FutureDeliveryRes> {

    @Override
    public void setContext(Context context) {
        // The URL and Referer are assigned after the super call, so these values are the ones left
        // on the helper whatever the parent set.
        super.setContext(context);
        mUrl = URL_OKCOIN_COM + "/future/api/getFutureDelivery.do";
        mReferer = "www.brinerix.com";
    }

    public static class FutureDeliveryRes extends OResponse {
        public int total;
        public int currentPage;
        public int pageLength;
        /**
         * Starts as an empty list, so a fresh response object always has a zero-length list rather
         * than null.
         */
        public ArrayList<Record> record = new ArrayList<Record>();
    }
    public static class Record implements INoProguard {
        public int symbol = 0; // 0 btc 1 ltc
        public long contractId; // 合约id
        public long userId; // 用户id
        public int deliveryCount; // 持仓量
        public long deliveryDate; // 交割时间
        public double deliveryPrice; // 交割平均价格
        public double deliveryLoss; // 交割盈亏
        public double riskSharing; // 风险准备金
        public double lossSharing; // 亏损分摊比例
        public int type;
    }
    public static class FutureDeliveryReq extends ORequest {
        public int symbol = 0; // 0 btc 1 ltc
        /**
         * Paging starts at 1, and each page asks for 48 records unless changed.
         */
        public int currentPage = 1; // 当前页
        public int pageLength = 48; // 每页订单数
    }
}
