/*
 * Lists iceberg orders for one coin, status and page. Callers set symbol, status and paging
 * through the setters, and convertToRequest packs that state into a FutureGetIceOrderReq.
 * convertFromResponse flattens each OrderResult from iceList into a FutureIceOrder, so the result
 * shares the Order model used by the other futures order lists. The setter state lives on this
 * helper instance, so it must be set before the request is built.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.trade.GetOrderRequest;
import com.brinerix.trader.util.NumberFormats;

import java.util.ArrayList;

public class FutureGetIceOrderRequest extends
        FutureNetHelper<FutureGetIceOrderRequest.FutureGetIceOrderReq, FutureGetIceOrderRequest.FutureGetIceOrderRes> {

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
        // Both conversion flags are turned on together with the convertToRequest and
        // convertFromResponse overrides below.
        mRequestConvertible = true;
        mResponseConvertible = true;

        mRequestMethod = "POST";
        mUrl = URL_OKCOIN_COM + "/future/api/listIce.do";
        mReferer = "www.brinerix.com";
    }

    @Override
    protected FutureGetIceOrderReq convertToRequest() {
        // A new request object is built from the current setter fields on each call.
        FutureGetIceOrderReq request = new FutureGetIceOrderReq();
        // Only 0 maps to "0"; any other symbol, e.g. 1 or 2, is sent as "1".
        request.symbol = mSymbol == 0 ? "0" : "1";
        // PENDING sends 0 and every other STATUS value sends 1, so the 2 listed on the request
        // field is never produced here.
        request.status = mStatus == GetOrderRequest.STATUS.PENDING ? 0 : 1;
        request.currentPage = mCurrentPage;
        request.pageSize = mPageLength;

        return request;
    }

    @Override
    protected Object convertFromResponse(FutureGetIceOrderRequest.FutureGetIceOrderRes response) {
        // Returned as Object, so callers must cast it to a list of FutureIceOrder. An empty
        // iceList gives an empty list.
        ArrayList<FutureIceOrder> ret = new ArrayList<FutureIceOrder>();
        int total = response.iceList.size();
        for (int i = 0; i < total; i++) {
            OrderResult origin = response.iceList.get(i);
            FutureIceOrder to = new FutureIceOrder();
            // The order's total value and dealt value land in Order's amount and dealAmount
            // fields.
            to.amount = origin.tradeValue;
            to.dealAmount = origin.dealValue;
            to.contractId = origin.contractId;
            to.createdDate = origin.createdDate;
            to.status = origin.status;
            to.symbol = origin.symbol;
            to.type = origin.type;
            to.userId = origin.userId;
            to.leverRate = origin.leverRate;
            to.protePrice = origin.protePrice;
            // The fraction is scaled to a percentage before formatting, e.g. 0.25 becomes 25.0,
            // and the formatted text gets "%" appended.
            double depthRange = origin.depthRange * 100;
            to.depthRange = NumberFormats.formatOneOrTwoDecimals(depthRange) + "%";
            to.singleAvg = origin.singleAvg;
            // The int id widens into Order's long orderId.
            to.orderId = origin.id;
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

    /**
     * 冰山单对应的详细信息
     */
    public static class OrderResult implements INoProguard {
        public int id; // 订单记录id
        public double tradeValue;// 下单总价值
        public double dealValue; // 成交总价值
        public int symbol; // 0 btc 1 ltc
        public double singleAvg; // 单笔平均价值
        public double protePrice; // 触发价格
        public double depthRange; // 与对手价格差
        public long contractId; // 合约id
        public long userId; // 用户id
        public long createdDate; // 下单时间
        public int status; // 订单状态 0 挂单中  1 已冻结 2 交易完成 -1 已撤销  4 撤单处理中 5 撤单中
        public double leverRate; // 杠杆倍数
        public int type; // 1 开多 2 开空 3 平多 4 平空
    }

    public static class FutureGetIceOrderReq extends ORequest {
        public String symbol; // string false 0代表btc 1代表ltc
        public int currentPage; // 当前页
        public int pageSize; // 每页订单数
        public int status; // 零 未完成  1 已完成  2 已取消
    }

    public static class FutureGetIceOrderRes extends OResponse {
        public ArrayList<OrderResult> iceList = new ArrayList<OrderResult>();
    }


    /**
     * Adds nothing to Order; the subclass only marks an entry as coming from the iceberg list.
     */
    public static class FutureIceOrder extends FutureGetOrderRequest.Order {
    }
}
