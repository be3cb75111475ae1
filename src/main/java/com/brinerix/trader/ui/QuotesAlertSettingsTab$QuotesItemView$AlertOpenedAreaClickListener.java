package com.brinerix.trader.ui;

import android.view.View;

import com.brinerix.trader.util.GlobalSettings$QuoteAlert;

/**
 * Toggles a row's alert. Opening is checked first, and closing never is.
 */
class QuotesAlertSettingsTab$QuotesItemView$AlertOpenedAreaClickListener implements View.OnClickListener {
    final QuotesAlertSettingsTab$QuotesItemView itemView;

    QuotesAlertSettingsTab$QuotesItemView$AlertOpenedAreaClickListener(QuotesAlertSettingsTab$QuotesItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        if (!this.itemView.updating) {
            GlobalSettings$QuoteAlert setting = this.itemView.tab.quoteAlerts.settings.get(String.valueOf(((QuotesAlertSettingsTab$Quotes) this.itemView.mDataProvider).typeId));
            if (setting == null) {
                // A row that was never edited has no setting and no bounds, so it cannot be
                // opened.
                this.itemView.tab.toast.show(this.itemView.tab.emptyHighMessage, 2000);
            } else {
                // Opening an alert needs at least one bound, and a low bound below the high one.
                if (!setting.opened) {
                    // For example, high 0 with low 0 is refused, high 0 with low 50 is allowed,
                    // and high 90 with low 0 is allowed.
                    if (setting.high == 0.0d) {
                        if (setting.low == 0.0d) {
                            this.itemView.tab.toast.show(this.itemView.tab.emptyHighMessage, 2000);
                            return;
                        }
                    } else if (setting.low != 0.0d && setting.low >= setting.high) {
                        this.itemView.tab.toast.show(this.itemView.tab.invalidRangeMessage, 2000);
                        return;
                    }
                }
                if (!this.itemView.updating) {
                    setting = this.itemView.tab.quoteAlerts.settings.get(String.valueOf(((QuotesAlertSettingsTab$Quotes) this.itemView.mDataProvider).typeId));
                    setting.opened = !setting.opened;
                    this.itemView.updateToggle();
                    this.itemView.tab.startSaveTask();
                }
            }
        }
    }
}
