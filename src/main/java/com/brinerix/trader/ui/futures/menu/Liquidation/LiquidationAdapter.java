/*
 * Binds each liquidation order into a row: the remaining or total amount with an approximate coin
 * amount, a side label and color, the loss, the time and the price. It reads the activity's order
 * list directly, along with the static selectedTab, activeContractId and priceFormat, so these
 * must be set before rows bind.
 */
package com.brinerix.trader.ui.futures.menu.Liquidation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brinerix.trader.R;
import com.brinerix.trader.request.BlastOrdersRequest;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.NumberFormats;

import java.util.List;

/**
 * @description: 今日全站爆仓
 */
public final class LiquidationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    /**
     * This is the same list instance the activity fills; the adapter keeps the reference and does
     * not copy it.
     */
    protected List<BlastOrdersRequest.FutureContractOrder> orders;

    public LiquidationAdapter(Context context, List<BlastOrdersRequest.FutureContractOrder> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return LiquidationViewHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiquidationViewHolder holder1 = (LiquidationViewHolder) holder;
        BlastOrdersRequest.FutureContractOrder order = orders.get(position);
        // The first tab shows amount minus dealAmount and the second shows the full amount; for
        // example, amount 10 with dealAmount 4 gives 6 on the first tab and 10 on the second. The
        // symbol before btcAmount is ฿ when the active contract's digit value is 0 and Ł
        // otherwise.
        holder1.amountView.setText(new StringBuilder()
                .append(LiquidationActivity.selectedTab == 0 ? order.amount - order.dealAmount : order.amount)
                .append(holder1.context.getResources().getString(R.string.futures_available_cont))
                .append("≈")
                .append(FuturesTickerHolder.getInstance().parseContractDigit(LiquidationActivity.activeContractId) == 0 ? "฿" : "Ł")
                .append(order.btcAmount)
                .toString());

        holder1.lossView.setText(order.loss);
        // Types 1 and 4 get the safe color, 2 and 3 get red; any other type leaves the text and
        // color the reused view already had.
        switch (order.type) {
            case 1:
                // 多头
                holder1.typeView.setText(holder1.context.getString(R.string.futures_open_long2));
                holder1.typeView.setTextColor(holder1.context.getResources().getColor(R.color.txt_level_safe));
                break;
            case 2:
                //空头
                holder1.typeView.setText(holder1.context.getString(R.string.futures_open_short2));
                holder1.typeView.setTextColor(holder1.context.getResources().getColor(R.color.txt_red));
                break;
            case 3:
                //平多
                holder1.typeView.setText(holder1.context.getString(R.string.futures_close_long));
                holder1.typeView.setTextColor(holder1.context.getResources().getColor(R.color.txt_red));
                break;
            case 4:
                //平空
                holder1.typeView.setText(holder1.context.getString(R.string.futures_close_short));
                holder1.typeView.setTextColor(holder1.context.getResources().getColor(R.color.txt_level_safe));
                break;
            default:
                break;


        }

        holder1.timeView.setText(NumberFormats.formatDateTime(order.createDate));
        double value = order.price;
        // With the price setting at 1, the dollar price is converted at the USD/CNY rate, so a
        // price of 100 at rate 7 shows as ￥ followed by 700 in priceFormat; any other setting
        // shows dollars.
        if (FuturesSettings.getPrices(holder1.context) == 1) {
            double cnyRate = ExchangeRateSettings.getUsdCnyRate(holder1.context);
            value = value * cnyRate;
            holder1.priceView.setText("￥" + LiquidationActivity.priceFormat.format(value));

        } else {
            holder1.priceView.setText("$" + LiquidationActivity.priceFormat.format(value));
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return orders == null ? 0 : orders.size();
    }
}
