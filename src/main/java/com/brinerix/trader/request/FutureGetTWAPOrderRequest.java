/*
 * Lists TWAP orders for one coin, status and page. The setters store query state, and
 * convertToRequest packs it into a FutureGetTWAPOrderReq. convertFromResponse maps each
 * initiativeList entry onto a FutureTWAPOrder. Ratio and range fractions are turned into
 * percentage text and the interval into seconds text for display, while values and prices are
 * copied as numbers.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.trade.GetOrderRequest;
import com.brinerix.trader.util.NumberFormats;

import java.util.ArrayList;

public class FutureGetTWAPOrderRequest extends
        FutureNetHelper<FutureGetTWAPOrderRequest.FutureGetTWAPOrderReq, FutureGetTWAPOrderRequest.FutureGetTWAPOrderRes> {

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
        mUrl = URL_OKCOIN_COM + "/future/api/listInitiative.do";
        mReferer = "www.brinerix.com";
    }

    @Override
    protected FutureGetTWAPOrderReq convertToRequest() {
        FutureGetTWAPOrderReq request = new FutureGetTWAPOrderReq();
        // Only 0 maps to "0"; any other symbol, e.g. 1 or 2, is sent as "1".
        request.symbol = mSymbol == 0 ? "0" : "1";
        // PENDING sends 0 and every other STATUS value sends 1.
        request.status = mStatus == GetOrderRequest.STATUS.PENDING ? 0 : 1;
        request.currentPage = mCurrentPage;
        request.pageSize = mPageLength;

        return request;
    }

    @Override
    protected Object convertFromResponse(FutureGetTWAPOrderRequest.FutureGetTWAPOrderRes response) {
        // Returned as Object, so callers must cast it to a list of FutureTWAPOrder. An empty
        // initiativeList gives an empty list.
        ArrayList<FutureTWAPOrder> ret = new ArrayList<FutureTWAPOrder>();
        int total = response.initiativeList.size();
        for (int i = 0; i < total; i++) {
            OrderResult origin = response.initiativeList.get(i);
            FutureTWAPOrder to = new FutureTWAPOrder();
            // Total value and dealt value land in Order's amount and dealAmount fields.
            to.amount = origin.tradeValue;
            to.dealAmount = origin.dealValue;
            to.contractId = origin.contractId;
            to.createdDate = origin.createdDate;
            to.status = origin.status;
            to.symbol = origin.symbol;
            to.type = origin.type;
            to.userId = origin.userId;
            to.orderId = origin.id;
            to.leverRate = origin.leverRate;
            // The ratio is scaled to a percentage, e.g. 0.5 becomes 50.0, then formatted with "%"
            // appended.
            double orderRatio = origin.orderRatio * 100;
            to.orderRatio = NumberFormats.formatOneOrTwoDecimals(orderRatio) + "%";
            // The price range gets the same scaling, e.g. 0.25 becomes 25.0 before formatting and
            // the "%" suffix.
            double priceRange = origin.priceRange * 100;
            to.priceRange = NumberFormats.formatOneOrTwoDecimals(priceRange) + "%";
            // The integer interval gets an "s" suffix, e.g. 30 becomes "30s".
            to.orderInterval = origin.orderInterval + "s";
            to.singleMax = origin.singleMax;
            to.protePrice = origin.protePrice;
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
        public long id; // 订单id
        public double tradeValue; // 下单总价值
        public double dealValue; // 成交总价值
        public int symbol; // 0 btc 1 ltc
        public double orderRatio; // 每笔委托数量与持仓量之比
        public double singleMax; // 单笔最大价值数量
        public double protePrice; // 触发价格
        public double priceRange; // 触发价委托区间
        public int orderInterval; // 下单间隔
        public long contractId; // 合约id
        public long userId; // 用户id
        public long createdDate; // 创建日期
        public int status; // 订单状态 0 未触发  1 已成交完成 2 已撤销  3 已推送执行
        public double leverRate; // 杠杆倍数
        public int type; // 1 开多 2 开空 3 平多 4 平空
    }

    public static class FutureGetTWAPOrderReq extends ORequest {
        public String symbol; // string false 0代表btc 1代表ltc
        public int currentPage; // 当前页
        public int pageSize; // 每页订单数
        public int status; // 零 未完成  1 已完成  2 已取消
    }

    public static class FutureGetTWAPOrderRes extends OResponse {
        public ArrayList<OrderResult> initiativeList = new ArrayList<OrderResult>();
    }


    public static class FutureTWAPOrder extends FutureGetOrderRequest.Order{}
}
