package com.brinerix.trader.ui;

import android.text.TextUtils;
import android.view.View;

import com.brinerix.trader.util.GlobalSettings$QuoteAlert;

/**
 * Switches a row's alert on or off after checking its prices.
 */
class QuotesFutureAlertSettingsTab$QuotesFutureItemView$AlertOpenedAreaClickListener
  implements View.OnClickListener
{
  final QuotesFutureAlertSettingsTab$QuotesFutureItemView itemView;

  QuotesFutureAlertSettingsTab$QuotesFutureItemView$AlertOpenedAreaClickListener(QuotesFutureAlertSettingsTab$QuotesFutureItemView view)
  {
    this.itemView = view;
  }

  @Override
  public void onClick(View view)
  {
    if (this.itemView.updating)
      return;
    GlobalSettings$QuoteAlert alert = this.itemView.owner.quoteAlerts.settings.get(String.valueOf(((QuotesFutureAlertSettingsTab$FutureQuotes)this.itemView.mDataProvider).contractId));
    // A row whose prices were never edited has no alert and cannot be switched on.
    if (alert == null)
    {
      this.itemView.owner.toast.show(this.itemView.owner.emptyPriceMessage, 2000);
      return;
    }
    // switching on needs at least one price, and low below high when both are set
    if (!alert.opened)
    {
      // Only high 0 with low 0 is rejected as empty. With both set, low must be below high: low
      // 450 with high 500 passes, low 500 with high 500 fails. Switching off is never checked.
      if (alert.high == 0.0D)
      {
        if (alert.low == 0.0D)
        {
          this.itemView.owner.toast.show(this.itemView.owner.emptyPriceMessage, 2000);
          return;
        }
      }
      else if ((alert.low != 0.0D) && (alert.low >= alert.high))
      {
        this.itemView.owner.toast.show(this.itemView.owner.invalidRangeMessage, 2000);
        return;
      }
    }
    if (this.itemView.updating)
      return;
    alert = this.itemView.owner.quoteAlerts.settings.get(String.valueOf(((QuotesFutureAlertSettingsTab$FutureQuotes)this.itemView.mDataProvider).contractId));
    alert.opened = (!alert.opened);
    this.itemView.refreshToggle();
    // The change is saved only once the row has a contractId.
    if (!TextUtils.isEmpty(((QuotesFutureAlertSettingsTab$FutureQuotes)this.itemView.mDataProvider).contractId))
      this.itemView.owner.saveAlerts();
  }
}
