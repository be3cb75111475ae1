package com.brinerix.trader.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.brinerix.trader.util.GlobalSettings$QuoteAlert;

/**
 * Turns edits of a row's high bound into the stored setting and saves it.
 */
class QuotesAlertSettingsTab$QuotesItemView$AlertHighEditWatcher implements TextWatcher {
    final QuotesAlertSettingsTab$QuotesItemView itemView;

    QuotesAlertSettingsTab$QuotesItemView$AlertHighEditWatcher(QuotesAlertSettingsTab$QuotesItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // updating is true while updateInputs writes the field, so text set by code is not taken
        // as a user edit.
        if (!this.itemView.updating) {
            GlobalSettings$QuoteAlert setting = this.itemView.tab.quoteAlerts.settings.get(String.valueOf(((QuotesAlertSettingsTab$Quotes) this.itemView.mDataProvider).typeId));
            if (setting == null) {
                // The first edit of a row creates its setting, keyed by the typeId string.
                setting = new GlobalSettings$QuoteAlert();
                setting.code = String.valueOf(((QuotesAlertSettingsTab$Quotes) this.itemView.mDataProvider).typeId);
                setting.name = ((QuotesAlertSettingsTab$Quotes) this.itemView.mDataProvider).name;
                setting.symbol = ((QuotesAlertSettingsTab$Quotes) this.itemView.mDataProvider).symbol;
                setting.unit = ((QuotesAlertSettingsTab$Quotes) this.itemView.mDataProvider).unit;
                this.itemView.tab.quoteAlerts.settings.put(setting.code, setting);
            }
            String highStr = s.toString();
            if (highStr.isEmpty()) {
                // 0 means no high bound. The open check treats 0 as unset.
                setting.high = 0.0d;
            } else {
                try {
                    // Text that does not parse, such as "1.2.", leaves the previous high value in
                    // place.
                    setting.high = Double.parseDouble(highStr);
                } catch (Exception e) {
                }
            }
            // Any bound change closes an open alert, so reopening goes through the range check
            // again.
            if (setting.opened) {
                setting.opened = false;
                this.itemView.updateToggle();
            }
            this.itemView.tab.startSaveTask();
        }
    }
}
