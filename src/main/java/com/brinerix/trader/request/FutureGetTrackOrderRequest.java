/*
 * Lists track orders for one coin, status and page. The setters store query state, and
 * convertToRequest packs it into a FutureGetTrackOrderReq. convertFromResponse maps each trackList
 * entry onto a FutureTrackOrder. The callback range becomes percentage text, and price, realised
 * amount and price, and the tracked extreme price are copied as numbers.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.trade.GetOrderRequest;
import com.brinerix.trader.util.NumberFormats;

import java.util.ArrayList;

public class FutureGetTrackOrderRequest extends
        FutureNetHelper<FutureGetTrackOrderRequest.FutureGetTrackOrderReq, FutureGetTrackOrderRequest.FutureGetTrackOrderRes> {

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
        mUrl = URL_OKCOIN_COM + "/future/api/listTrack.do";
        mReferer = "www.brinerix.com";
    }

    @Override
    protected FutureGetTrackOrderReq convertToRequest() {
        FutureGetTrackOrderReq request = new FutureGetTrackOrderReq();
        // Only 0 maps to "0"; any other symbol, e.g. 1 or 2, is sent as "1".
        request.symbol = mSymbol == 0 ? "0" : "1";
        // PENDING sends 0 and every other STATUS value sends 1.
        request.status = mStatus == GetOrderRequest.STATUS.PENDING ? 0 : 1;
        request.currentPage = mCurrentPage;
        request.pageSize = mPageLength;

        return request;
    }

    @Override
    protected Object convertFromResponse(FutureGetTrackOrderRequest.FutureGetTrackOrderRes response) {
        // Returned as Object, so callers must cast it to a list of FutureTrackOrder. An empty
        // trackList gives an empty list.
        ArrayList<FutureTrackOrder> ret = new ArrayList<FutureTrackOrder>();
        int total = response.trackList.size();
        for (int i = 0; i < total; i++) {
            OrderResult origin = response.trackList.get(i);
            FutureTrackOrder to = new FutureTrackOrder();
            to.amount = origin.amount;
            to.contractId = origin.contractId;
            to.createdDate = origin.createdDate;
            to.price = origin.price;
            to.status = origin.status;
            to.symbol = origin.symbol;
            to.type = origin.type;
            to.userId = origin.userId;
            to.realAmount = origin.realAmount;
            to.realPrice = origin.realPrice;
            // The int id widens into Order's long orderId.
            to.orderId = origin.id;
            to.leverRate = origin.leverRate;
            // The callback range is scaled to a percentage, e.g. 0.25 becomes 25.0, then formatted
            // with "%" appended.
            double range = origin.range * 100;
            to.range = NumberFormats.formatOneOrTwoDecimals(range) + "%";
            // The tracked highest or lowest price is copied unformatted into biggestPrice.
            to.biggestPrice = origin.biggestPrice;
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
        public int id; // 订单id
        public double amount; // 委托数量
        public double price; // 委托价格
        public int symbol; // 0 btc 1 ltc
        public long createdDate; // 创建日期
        public double realAmount;//成交数量
        public double realPrice; //平均价格
        public long tradeOrdersId; // 正常交易产生的订单id
        public long contractId; //合约id
        public int type;  //1 开多 2 开空 3 平多 4 平空  9 自动减仓
        public double leverRate; //杠杆倍数
        public long userId;//用户id
        public double range;//回调幅度
        public double biggestPrice;//追踪最大或最小价格
        public double protePrice; //触发价格
        public int status;// 0未触发, 2交易动作完成
    }

    public static class FutureGetTrackOrderReq extends ORequest {
        public String symbol; // string false 0代表btc 1代表ltc
        public int currentPage; // 当前页
        public int pageSize; // 每页订单数
        public int status; // 零 未完成  1 已完成  2 已取消
    }

    public static class FutureGetTrackOrderRes extends OResponse {
        public ArrayList<OrderResult> trackList = new ArrayList<OrderResult>();
    }


    /**
     * Adds nothing to Order; the subclass only marks an entry as coming from the track list.
     */
    public static class FutureTrackOrder extends FutureGetOrderRequest.Order{}
}
