package com.brinerix.trader.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.brinerix.trader.util.GlobalSettings$QuoteAlert;

class QuotesFutureAlertSettingsTab$QuotesFutureItemView$AlertHighEditWatcher
  implements TextWatcher
{
  final QuotesFutureAlertSettingsTab$QuotesFutureItemView itemView;

  QuotesFutureAlertSettingsTab$QuotesFutureItemView$AlertHighEditWatcher(QuotesFutureAlertSettingsTab$QuotesFutureItemView view)
  {
    this.itemView = view;
  }

  @Override
  public void afterTextChanged(Editable editable)
  {
    // Skips changes the item view makes itself while syncing the inputs.
    if (this.itemView.updating)
      return;
    // Alerts are keyed by String.valueOf(contractId). Before tickers arrive, contractId is null
    // and the key is "null".
    GlobalSettings$QuoteAlert alert = this.itemView.owner.quoteAlerts.settings.get(String.valueOf(((QuotesFutureAlertSettingsTab$FutureQuotes)this.itemView.mDataProvider).contractId));
    if (alert == null)
    {
      alert = new GlobalSettings$QuoteAlert();
      alert.code = String.valueOf(((QuotesFutureAlertSettingsTab$FutureQuotes)this.itemView.mDataProvider).contractId);
      alert.name = ((QuotesFutureAlertSettingsTab$FutureQuotes)this.itemView.mDataProvider).name;
      alert.symbol = ((QuotesFutureAlertSettingsTab$FutureQuotes)this.itemView.mDataProvider).symbol;
      alert.unit = ((QuotesFutureAlertSettingsTab$FutureQuotes)this.itemView.mDataProvider).unit;
      this.itemView.owner.quoteAlerts.settings.put(alert.code, alert);
    }
    String text = editable.toString();
    // An empty input means no high price, stored as 0.
    if (text.isEmpty())
    {
      alert.high = 0.0D;
    }
    else
    {
      try
      {
        // Double.parseDouble also accepts forms such as "1e3", which stores 1000.
        alert.high = Double.parseDouble(text);
      }
      catch (Exception e)
      {
        // keep the previous value when the input is not a number
      }
    }
    // a changed price switches the alert off
    if (alert.opened)
    {
      // The user has to switch the alert back on, and that reruns the range check.
      alert.opened = false;
      this.itemView.refreshToggle();
    }
    // Nothing is saved while the row has no contractId.
    if (!TextUtils.isEmpty(((QuotesFutureAlertSettingsTab$FutureQuotes)this.itemView.mDataProvider).contractId))
      this.itemView.owner.saveAlerts();
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
  }
}
