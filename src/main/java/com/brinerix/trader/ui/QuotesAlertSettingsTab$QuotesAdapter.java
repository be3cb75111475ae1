package com.brinerix.trader.ui;

import android.util.SparseIntArray;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.brinerix.trader.request.TickerInfoRequest$ResultItem;
import com.brinerix.trader.request.TickerInfoResult;

import java.util.ArrayList;

/**
 * Fixed list of 15 markets. Their type ids must stay the same as the default set pushed in
 * pushAlertSettings.
 */
class QuotesAlertSettingsTab$QuotesAdapter extends ItemAdapter<QuotesAlertSettingsTab$Quotes> {
    final QuotesAlertSettingsTab tab;
    protected ArrayList<QuotesAlertSettingsTab$Quotes> quotes = new ArrayList<>();
    /**
     * Maps typeId to its index in quotes. Each put must match the order of the add calls above it.
     */
    protected SparseIntArray positionById = new SparseIntArray();
    protected TickerInfoResult tickerInfo = new TickerInfoResult();

    public QuotesAlertSettingsTab$QuotesAdapter(QuotesAlertSettingsTab quotesAlertSettingsTab) {
        super();
        this.tab = quotesAlertSettingsTab;
        // The list order here is the display order. A new row needs both an add and a matching
        // positionById entry.
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(0, quotesAlertSettingsTab.getResources().getString(2131231319), "cny", "btc"));
        this.positionById.put(0, 0);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(30, quotesAlertSettingsTab.getResources().getString(2131231320), "usd", "btc"));
        this.positionById.put(30, 1);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(19, quotesAlertSettingsTab.getResources().getString(2131231329), "usd", "btc"));
        this.positionById.put(19, 2);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(4, quotesAlertSettingsTab.getResources().getString(2131231330), "usd", "btc"));
        this.positionById.put(4, 3);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(27, quotesAlertSettingsTab.getResources().getString(2131231334), "usd", "btc"));
        this.positionById.put(27, 4);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(25, quotesAlertSettingsTab.getResources().getString(2131231337), "usd", "btc"));
        this.positionById.put(25, 5);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(8, quotesAlertSettingsTab.getResources().getString(2131231336), "cny", "btc"));
        this.positionById.put(8, 6);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(2, quotesAlertSettingsTab.getResources().getString(2131231331), "cny", "btc"));
        this.positionById.put(2, 7);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(7, quotesAlertSettingsTab.getResources().getString(2131231332), "usd", "btc"));
        this.positionById.put(7, 8);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(3, quotesAlertSettingsTab.getResources().getString(2131231319), "cny", "ltc"));
        this.positionById.put(3, 9);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(33, quotesAlertSettingsTab.getResources().getString(2131231320), "usd", "ltc"));
        this.positionById.put(33, 10);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(20, quotesAlertSettingsTab.getResources().getString(2131231329), "usd", "ltc"));
        this.positionById.put(20, 11);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(9, quotesAlertSettingsTab.getResources().getString(2131231336), "cny", "ltc"));
        this.positionById.put(9, 12);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(10, quotesAlertSettingsTab.getResources().getString(2131231331), "cny", "ltc"));
        this.positionById.put(10, 13);
        this.quotes.add(new QuotesAlertSettingsTab$Quotes(5, quotesAlertSettingsTab.getResources().getString(2131231332), "usd", "ltc"));
        this.positionById.put(5, 14);
        setItems(this.quotes);
    }

    @Override
    public OItemView<QuotesAlertSettingsTab$Quotes> createItemView() {
        return new QuotesAlertSettingsTab$QuotesItemView(this.tab, getContext());
    }

    /**
     * Copies ticker values into the rows by typeId. A row with no ticker item keeps its old
     * values.
     */
    public void setTickerInfo(TickerInfoResult tickerInfoResult) {
        this.tickerInfo = tickerInfoResult;
        for (QuotesAlertSettingsTab$Quotes quote : this.quotes) {
            TickerInfoRequest$ResultItem resultItem = tickerInfoResult.items.get(quote.typeId);
            if (resultItem != null) {
                // change is computed only when an earlier price exists, so the first update leaves
                // it 0. For example, a previous 3000 and a new 3012.5 give 12.5.
                if (quote.lastPrice > 0.0d) {
                    quote.change = resultItem.last - quote.lastPrice;
                }
                quote.buyPrice = resultItem.buy;
                quote.highPrice = resultItem.high;
                // Must come after the change calculation, which needs the previous lastPrice.
                quote.lastPrice = resultItem.last;
                quote.lowPrice = resultItem.low;
                quote.sellPrice = resultItem.sell;
                quote.volume = resultItem.volume;
            }
        }
        // Refreshes all rows once, after every quote has been updated.
        notifyDataSetChanged();
    }
}
