/*
 * Binds the delivery history rows built by FuturesDeliveryHistoryViewV2 into RecyclerView item
 * views. The view owns the HistoryItem list and passes that same list here, so it can clear and
 * refill it and then call notifyDataSetChanged. For each position the adapter shows or hides the
 * day header and day footer from the flags the builder set. It then fills contract, prices, shared
 * losses and type from the record. Holders come from FuturesDeliveryItemHolder.create, and every
 * holder is cast back to that type when it is bound.
 */
package com.brinerix.trader.ui.account.delivery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureDeliveryRequest;
import com.brinerix.trader.util.ContractIds;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.StringUtil;

import java.util.List;

public final class FuturesDeliveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    /**
     * The list is held by reference and never copied here; a null list counts as zero rows in
     * getItemCount.
     */
    protected List<FuturesDeliveryHistoryViewV2.HistoryItem> items;

    public FuturesDeliveryAdapter(Context context, List<FuturesDeliveryHistoryViewV2.HistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored and every row uses the same holder,
        // which is what lets the cast in onBindViewHolder succeed.
        return FuturesDeliveryItemHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FuturesDeliveryItemHolder itemHolder = (FuturesDeliveryItemHolder) holder;
        final FuturesDeliveryHistoryViewV2.HistoryItem item = items.get(position);
        FutureDeliveryRequest.Record record = item.record;
        // The builder leaves dateLabel unset for every record after the first one of its day, so
        // only the first row of each day shows the date header.
        if (StringUtil.isEmpty(item.dateLabel)) {
            itemHolder.head.setVisibility(View.GONE);
        } else {
            itemHolder.head.setVisibility(View.VISIBLE);
            itemHolder.date.setText(item.dateLabel);
        }
        if (item.showFooter) {
            itemHolder.footer.setVisibility(View.VISIBLE);
            // The footer shows the record's deliveryLoss, formatted to four decimals, through the
            // percent string.
            itemHolder.marginCallLoss.setText(itemHolder.context.getResources().getString(R.string.percent, NumberFormats.formatFourDecimalsAlt(
                    record.deliveryLoss)));
        } else {
            itemHolder.footer.setVisibility(View.GONE);
        }

        itemHolder.contract.setText(ContractIds.getContractType(item.record.contractId));
        // symbol 1 selects the ltc strings, with three to four decimal prices and three-decimal
        // ceiling amounts; any other value selects the btc strings with two-decimal forms. The
        // activity gives symbol 1 to the view under the ltc id.
        if (item.record.symbol == 1) {
            itemHolder.deliveryPrice.setText(itemHolder.context.getString(R.string.delivery_price, NumberFormats.formatThreeToFourDecimals(record.deliveryPrice)));
            itemHolder.deliveryCallLose.setText(itemHolder.context.getString(R.string.delivery_lose_ltc, NumberFormats.formatThreeDecimalsCeil(record.lossSharing)));
            itemHolder.readyCallLose.setText(itemHolder.context.getString(R.string.delivery_lose_ltc, NumberFormats.formatThreeDecimalsCeil(record.riskSharing)));
        } else {
            itemHolder.deliveryPrice.setText(itemHolder.context.getString(R.string.delivery_price, NumberFormats.formatTwoToThreeDecimals(record.deliveryPrice)));
            itemHolder.deliveryCallLose.setText(itemHolder.context.getString(R.string.delivery_lose_btc, NumberFormats.formatTwoDecimalsCeil(record.lossSharing)));
            itemHolder.readyCallLose.setText(itemHolder.context.getString(R.string.delivery_lose_btc, NumberFormats.formatTwoDecimalsCeil(record.riskSharing)));
        }

        // type 1 is shown as a delivery, and every other value is shown as a close.
        if (item.record.type == 1) {
            itemHolder.type.setText(R.string.delivery);
        } else {
            itemHolder.type.setText(R.string.close_an_account);
        }
        // The CNY price is deliveryPrice times the stored USD/CNY rate. For example, a price of
        // 250 at a rate of 6.2 gives 1550 before formatGroupedTwo formats it.
        itemHolder.deliveryPriceCny.setText(NumberFormats.formatGroupedTwo(record.deliveryPrice * ExchangeRateSettings.getUsdCnyRate(itemHolder.context)));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
