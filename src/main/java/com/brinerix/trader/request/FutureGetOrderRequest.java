/*
 * Queries regular futures orders and turns the reply into the shared Order model. Callers fill the
 * public fields of FutureGetOrderReq directly, because this class turns on response conversion
 * only. convertFromResponse copies each OrderResult into an Order. Order also carries extra fields
 * that the iceberg, plan, TWAP and track list requests in this package fill from their own
 * replies, and those classes subclass Order so all order lists share one type.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;

import java.util.ArrayList;

public class FutureGetOrderRequest extends
        FutureNetHelper<FutureGetOrderRequest.FutureGetOrderReq, FutureGetOrderRequest.FutureGetOrderRes> {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Only the response flag is set, and no convertToRequest override exists here, so the
        // request goes out exactly as the caller filled it.
        mResponseConvertible = true;
        mRequestMethod = "POST";
        mUrl = URL_OKCOIN_COM + "/future/api/getorder.do";
        mReferer = "www.brinerix.com";
    }

    @Override
    protected Object convertFromResponse(FutureGetOrderRequest.FutureGetOrderRes response) {
        // Each OrderResult field has a same-named Order field and is copied one to one. The later
        // Order fields stay at 0 or null. An empty orders list gives an empty result, returned as
        // Object for the caller to cast.
        ArrayList<Order> result = new ArrayList<Order>();
        int total = response.orders.size();
        for (int i = 0; i < total; i++) {
            OrderResult origin = response.orders.get(i);
            Order to = new Order();
            to.amount = origin.amount;
            to.contractId = origin.contractId;
            to.createdDate = origin.createdDate;
            to.dealAmount = origin.dealAmount;
            to.fee = origin.fee;
            to.bond = origin.bond;
            to.orderId = origin.orderId;
            to.price = origin.price;
            to.priceAvg = origin.priceAvg;
            to.status = origin.status;
            to.symbol = origin.symbol;
            to.type = origin.type;
            to.systemType = origin.systemType;
            to.unitAmount = origin.unitAmount;
            to.userId = origin.userId;
            to.leverRate = origin.leverRate;
            to.closeProfit = origin.closeProfit;
            result.add(to);
        }

        return result;
    }

    public static class OrderResult implements INoProguard {
        public long orderId; //订单id
        public double amount; //委托数量
        public double price; //委托价格
        public int symbol; //0代表btc,1代表ltc
        public long createdDate; //订单生成时间
        public double dealAmount;//成交数量
        public double fee; //手续费
        public double bond; //仓位叠加量
        public long contractId; //合约id
        public double priceAvg; //平均价
        public int status;
        public int type;//1 开多 2 开空 3 平多 4 平空  9 自动减仓
        public int systemType; //系统下单类型
        public double unitAmount;  //合约面值
        public double leverRate; //杠杆倍数
        public long userId;//用户id
        public double closeProfit; //平仓盈亏金额
    }

    /**
     * The STATUS, TYPE and SYSTEM_TYPE constants name the integer codes held in status, type and
     * systemType. The type 9 noted on the field has no constant.
     */
    public static class Order {
        public static final int STATUS_fail = -2;
        public static final int STATUS_CANCELLED = -1;
        public static final int STATUS_PENDING = 0;
        public static final int STATUS_PART = 1;
        public static final int STATUS_FILLED = 2;
        public static final int STATUS_CANCELING = 4;

        public static final int TYPE_OPEN_LONG = 1; // 做多
        public static final int TYPE_OPEN_SHORT = 2;
        public static final int TYPE_CLOSE_LONG = 3;
        public static final int TYPE_CLOSE_SHORT = 4;

        public static final int SYSTEM_TYPE_1 = 1; //普通下单
        public static final int SYSTEM_TYPE_2 = 2; //强平下单
        public static final int SYSTEM_TYPE_3 = 3; //分仓下单
        public static final int SYSTEM_TYPE_4 = 4; //合仓下单
        public static final int SYSTEM_TYPE_5 = 5; //换仓下单

        public long orderId; //订单id
        public double amount; //委托数量
        public double price; //委托价格
        public int symbol; //0代表btc,1代表ltc
        public long createdDate; //订单生成时间
        public double dealAmount;//成交数量
        public double fee; //手续费
        public double bond; //仓位叠加量
        public long contractId; //合约id
        public double priceAvg; //平均价
        public int status;
        public int type;//1 开多 2 开空 3 平多 4 平空  9 自动减仓
        public int systemType; //系统下单类型
        public double unitAmount;  //合约面值
        public double leverRate; //杠杆倍数
        public long userId;//用户id
        public double closeProfit; //平仓盈亏金额

        /**
         * In this package, the fields from here on are filled by the other list requests. Plan
         * orders set marketed and triggerPrice, and plan and track orders set realAmount and
         * realPrice. Iceberg orders set depthRange and singleAvg, TWAP orders set singleMax,
         * priceRange, orderInterval and orderRatio, and track orders set biggestPrice and range.
         * Iceberg, TWAP and track orders set protePrice.
         */
        public int marketed;
        public double triggerPrice;
        public double protePrice;
        public double biggestPrice;
        public double realAmount;
        public double realPrice;
        /**
         * The String fields in this block hold display text, already scaled to percent with "%" or
         * given an "s" suffix, not raw numbers.
         */
        public String depthRange; //与对手价格差
        public double singleMax;
        public double singleAvg;
        public String priceRange; //触发价委托区间
        public String orderInterval; //下单间隔
        public String orderRatio; //委托数量与持仓量之比
        public String range; //下单价与最高价的价格区间
    }


    public static class FutureGetOrderRes extends OResponse {
        public ArrayList<OrderResult> orders = new ArrayList<OrderResult>();
    }

    public static class FutureGetOrderReq extends ORequest {

        /**
         * STATUS_PENDING and STATUS_HISTORY are the codes for status. The -1 constants widen the
         * query to every order or every contract.
         */
        public static int STATUS_PENDING = 1;
        public static int STATUS_HISTORY = 2;
        public static long ORDER_ID_ALL = -1;
        public static long CONTRACT_ID_ALL = -1;
        public int symbol = 0; // 0代表btc,1代表ltc
        /**
         * By default the query covers every contract and every order id, with pending status, page
         * 1 and 60 orders per page.
         */
        public long contractId = CONTRACT_ID_ALL; //合约id  -1代表所有合约id
        public long orderId = ORDER_ID_ALL; // 订单id
        public int status = STATUS_PENDING;
        public int currentPage = 1;// 当前页
        public int pageLength = 60; //每页订单数
    }

}
