/*
 * Turns one pending-order push for btc or ltc into an OpenOrdersArea.OrderItem ready for display.
 * The Context passed to the constructor supplies the localized strings and the site check that
 * picks cny or usd labels. convertFromResponse fills in side, status, remaining amount, price and
 * time, then hands the item to the listener. Poll start and end are ignored.
 */
package com.brinerix.trader.socket;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.trade.buysell.widget.OpenOrdersArea;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 待成交协议实现
 */
public class SocketPendingOrderRequest implements SocketRequest<SocketPendingOrderRequest.PendingOrderRes> {

    //0 btc 1 ltc
    private int mSymbol = 0;

    public Context mContext;
    public PendingOrderListener mListener;

    public SocketPendingOrderRequest(Context context) {
        mContext = context;
    }
    @Override
    public String getType() {
        // Any symbol other than 0 maps to the ltc channel.
        return (mSymbol == 0) ? "ok_info_btc_order" : "ok_info_ltc_order";
    }

    @Override
    public void beginPoll() {

    }

    @Override
    public void endPoll() {

    }

    @Override
    public void convertFromResponse(PendingOrderRes pendingOrderRes) {
        PendingOrderData data = pendingOrderRes.data;
        String symbol;
        // The currency label depends on the site setting, not on anything in the order data.
        if (SiteSettings.isDefaultSite(mContext)) {
            symbol = mContext.getResources().getString(R.string.symbol_cny);
        } else {
            symbol = mContext.getResources().getString(R.string.symbol_usd);
        }
        // A market buy shows its remaining value after the currency label, computed as amount
        // minus completedValue. Every other order shows the coin label and amount minus
        // completedAmount. Example: amount "1.5" with completedAmount "0.5" formats 1.0 after the
        // coin label.
        String label = mSymbol == 0 ? mContext.getResources().getString(R.string.btc_symbol) : mContext.getResources().getString(R.string.ltc_symbol);
        OpenOrdersArea.OrderItem item = new OpenOrdersArea.OrderItem();
        // Built from the symbol and site setting, not from the response.
        item.symbol = makeUpSymbol();
        item.orderId = String.valueOf(data.orderId);
        // 1-买(Buy), 2-卖(Sell)
        switch (data.type) {
            case 1:
                item.side = mContext.getResources().getString(R.string.order_buy);
                item.sideColor = -16734650;
                break;
            case 2:
                item.side = mContext.getResources().getString(R.string.order_sell);
                item.sideColor = -1162431;
                break;
            // Unknown types get an empty side text and color 0.
            default:
                item.side = "";
                item.sideColor = 0;
                break;
        }
        // 0- 未成交, 1-部分成交
        switch (data.status) {
            case 0:
                item.statusText = mContext.getResources().getString(R.string.order_pending);
                break;
            case 1:
                item.statusText = mContext.getResources().getString(R.string.order_partially);
                break;
            // Statuses other than 0 and 1 leave the status text empty, while changeType still
            // copies the raw status.
            default:
                item.statusText = "";
        }
        // 1部分成交 0:未成交
        item.changeType = data.status;

        // 数量
        if (data.type == 1 && Double.valueOf(data.price) == 1000000.00) {
            //买且买入类型为价值
            item.amountText = symbol + NumberFormats.formatTwoDigits((Double.valueOf(data.amount) - Double.valueOf(data.completedValue)));
        } else {
            //买卖且买入类型为数量
            item.amountText = label + NumberFormats.formatTwoDigits((Double.valueOf(data.amount) - Double.valueOf(data.completedAmount)));
        }

        //价格
        if (Double.valueOf(data.price) == 1000000.00) {
            // The price 1000000 marks a market order and shows the market text; any other price
            // shows the raw string after the currency label.
            item.priceText = mContext.getResources().getString(R.string.order_market);
        } else {
            item.priceText = symbol + data.price;
        }
        // The Date constructor reads createDate as epoch milliseconds, and the formatter uses the
        // device's default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        item.createdTime = df.format(new Date(data.createDate));

        if (mListener != null) {
            mListener.onOrderItem(item);
        }
    }

    private String makeUpSymbol() {
        StringBuilder builder = new StringBuilder();
        // Example: symbol 1 on a non-default site gives "ltc_usd".
        return builder.append(mSymbol == 0 ? "btc_" : "ltc_")
                .append(SiteSettings.isDefaultSite(mContext) ? "cny" : "usd")
                .toString();
    }

    @Override
    public Class getJsonClass() {
        return PendingOrderRes.class;
    }

    public void setSymbol(int symbole) {
        mSymbol = symbole; //品种 btc : 0;  ltc : 1
    }

    public void setListener(PendingOrderListener listener) {
        mListener = listener;
    }

    /**
     * Amount, price and completed fields are strings that convertFromResponse parses with
     * Double.valueOf, so they must hold numeric text.
     */
    public static final class PendingOrderData {
        /**
         * 时间
         */
        public long createDate;

        /**
         * 成功金额（btc）
         */
        public String completedAmount;

        /**
         * 交易单号
         */
        public long orderId;

        /**
         * 0:未成交
         * 1 部分成交
         */
        public int status;

        /**
         * 买卖数量
         */
        public String amount;

        /**
         * 买卖价格，1000000 表示市价
         */
        public String price;

        /**
         * 交易意向:1-买,2-卖
         */
        public int type;

        /**
         * 成功金额（cny）
         */
        public String completedValue;
    }

    public static class PendingOrderRes implements INoProguard {
        public PendingOrderData data;
    }

    public interface PendingOrderListener {
        /**
         * Called once per converted order, only while a listener is set.
         */
        void onOrderItem(OpenOrdersArea.OrderItem item);
    }

}
