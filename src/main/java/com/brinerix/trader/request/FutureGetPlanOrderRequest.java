/*
 * Lists plan orders for one coin, status and page. The setters store symbol, status and paging,
 * and convertToRequest packs them into a FuturePlanOrderReq-shaped FutureGetPlanOrderReq.
 * convertFromResponse maps each planList entry onto a FuturePlanOrder. Unlike the iceberg, TWAP
 * and track lists, no field is reformatted into text; trigger price, market flag and realised
 * amount and price are copied as raw numbers.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.trade.GetOrderRequest;

import java.util.ArrayList;

public class FutureGetPlanOrderRequest extends
        FutureNetHelper<FutureGetPlanOrderRequest.FutureGetPlanOrderReq, FutureGetPlanOrderRequest.FutureGetPlanOrderRes> {

    private int mSymbol = 0; // 0 btc 1 ltc
    private GetOrderRequest.STATUS mStatus = GetOrderRequest.STATUS.PENDING;
    private int mCurrentPage = 1;
    /**
     * Unless the setters change them, the query asks for page 1 with 50 orders per page.
     */
    private int mPageLength = 50;

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Both conversion flags are turned on together with the two conversion overrides below.
        mRequestConvertible = true;
        mResponseConvertible = true;

        mRequestMethod = "POST";
        mUrl = URL_OKCOIN_COM + "/future/api/listPlan.do";
        mReferer = "www.brinerix.com";
    }

    @Override
    protected FutureGetPlanOrderReq convertToRequest() {
        FutureGetPlanOrderReq request = new FutureGetPlanOrderReq();
        // Only 0 maps to "0"; any other symbol, e.g. 1 or 2, is sent as "1".
        request.symbol = mSymbol == 0 ? "0" : "1";
        // PENDING sends 0 and every other STATUS value sends 1.
        request.status = mStatus == GetOrderRequest.STATUS.PENDING ? 0 : 1;
        request.currentPage = mCurrentPage;
        request.pageSize = mPageLength;

        return request;
    }

    @Override
    protected Object convertFromResponse(FutureGetPlanOrderRequest.FutureGetPlanOrderRes response) {
        // Returned as Object, so callers must cast it to a list of FuturePlanOrder. An empty
        // planList gives an empty list.
        ArrayList<FuturePlanOrder> ret = new ArrayList<FuturePlanOrder>();
        int total = response.planList.size();
        for (int i = 0; i < total; i++) {
            OrderResult origin = response.planList.get(i);
            FuturePlanOrder to = new FuturePlanOrder();
            to.amount = origin.amount;
            to.contractId = origin.contractId;
            to.createdDate = origin.createdDate;
            to.price = origin.price;
            to.status = origin.status;
            to.symbol = origin.symbol;
            to.type = origin.type;
            to.userId = origin.userId;
            // marketed keeps the reply's limit/market code (0 limit, 1 market per OrderResult)
            // unchanged.
            to.marketed = origin.marketed;
            to.realAmount = origin.realAmount;
            to.realPrice = origin.realPrice;
            // The int id widens into Order's long orderId.
            to.orderId = origin.id;
            to.triggerPrice = origin.triggerPrice;
            to.leverRate = origin.leverRate;
            ret.add(to);
        }

        return ret;
    }

    public void setSymbol(int symbol) {
        this.mSymbol = symbol;
    }

    public void setStatus(GetOrderRequest.STATUS status) {
        mStatus = status;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public void setPageLength(int pageLength) {
        mPageLength = pageLength;
    }

    public static class OrderResult implements INoProguard {
        public int id; // 订单记录id
        public double amount; // 委托数量
        public double price; // 委托价格
        public int symbol; // 0 btc 1 ltc
        public long createdDate; // 订单生成时间
        public double realAmount;//成交数量
        public double realPrice; //平均价格
        public long tradeOrdersId; // 正常交易产生的订单id
        public long contractId; //合约id
        public int status; // 订单状态 0 挂单中  1 已触发 2 已执行 -1 已取消 -2 执行失败
        public int type;  //1 开多 2 开空 3 平多 4 平空  9 自动减仓
        public int marketed; //类型  0 限价  1 市价
        public double leverRate; //杠杆倍数
        public long userId;//用户id
        public double triggerPrice; //触发价格

    }


    public static class FutureGetPlanOrderRes extends OResponse {
        public ArrayList<OrderResult> planList = new ArrayList<OrderResult>();
    }

    public static class FutureGetPlanOrderReq extends ORequest {
        public String symbol; // string false 0代表btc 1代表ltc
        public int currentPage; // 当前页
        public int pageSize; // 每页订单数
        public int status; // 零 未完成  1 已完成  2 已取消
    }


    /**
     * Adds nothing to Order; the subclass only marks an entry as coming from the plan list.
     */
    public static class FuturePlanOrder extends FutureGetOrderRequest.Order{}

}
