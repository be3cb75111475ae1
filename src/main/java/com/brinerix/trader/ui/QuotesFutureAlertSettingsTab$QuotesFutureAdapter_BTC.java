package com.brinerix.trader.ui;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.brinerix.trader.request.FutureTickerResult;
import com.brinerix.trader.request.TickerFutureInfoRequest$FutureResultItem;

import java.util.ArrayList;

class QuotesFutureAlertSettingsTab$QuotesFutureAdapter_BTC extends ItemAdapter<QuotesFutureAlertSettingsTab$FutureQuotes>
{
  final QuotesFutureAlertSettingsTab owner;
  protected FutureTickerResult lastResult = new FutureTickerResult();
  protected ArrayList<QuotesFutureAlertSettingsTab$FutureQuotes> quotes = new ArrayList<>();

  public QuotesFutureAlertSettingsTab$QuotesFutureAdapter_BTC(QuotesFutureAlertSettingsTab tab)
  {
    super();
    this.owner = tab;
    // Four fixed rows for contract types 1 to 4, kept in this order.
    this.quotes.add(new QuotesFutureAlertSettingsTab$FutureQuotes(1, "OKCoin"));
    this.quotes.add(new QuotesFutureAlertSettingsTab$FutureQuotes(2, "OKCoin"));
    this.quotes.add(new QuotesFutureAlertSettingsTab$FutureQuotes(3, "OKCoin"));
    this.quotes.add(new QuotesFutureAlertSettingsTab$FutureQuotes(4, "OKCoin"));
    setItems(this.quotes);
  }

  @Override
  public OItemView<QuotesFutureAlertSettingsTab$FutureQuotes> createItemView()
  {
    return new QuotesFutureAlertSettingsTab$QuotesFutureItemView(this.owner, getContext());
  }

  public void updateTickers(FutureTickerResult result)
  {
    this.lastResult = result;
    for (QuotesFutureAlertSettingsTab$FutureQuotes quote : this.quotes)
    {
      // Rows without an entry for their contract type keep their previous values.
      TickerFutureInfoRequest$FutureResultItem item = result.items.get(quote.contractType);
      if (item != null)
      {
        // No change is computed on the first update, while lastPrice is still 0. For example, 400
        // then 405 gives priceChange 5.
        if (quote.lastPrice > 0.0D)
          quote.priceChange = (item.last - quote.lastPrice);
        quote.buyPrice = item.buy;
        quote.highPrice = item.high;
        quote.lastPrice = item.last;
        quote.lowPrice = item.low;
        quote.sellPrice = item.sell;
        quote.volume = item.volume;
        quote.contractId = item.contractId;
      }
    }
    notifyDataSetChanged();
    // Hide rows whose price shows the empty placeholder
    for (int i = 0; i < this.owner.btcContainer.getChildCount(); i++)
    {
      // Every child of btcContainer is cast to an item view, so the container must hold nothing
      // else.
      QuotesFutureAlertSettingsTab$QuotesFutureItemView itemView = (QuotesFutureAlertSettingsTab$QuotesFutureItemView)this.owner.btcContainer.getChildAt(i);
      if ("\u2014\u2014".equals(itemView.priceView.getText().toString()))
        itemView.setVisibility(8);
    }
  }
}
