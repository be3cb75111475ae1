package com.brinerix.trader.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.brinerix.trader.util.GlobalSettings$QuoteAlert;

/**
 * Turns edits of a row's low bound into the stored setting and saves it.
 */
class QuotesAlertSettingsTab$QuotesItemView$AlertLowEditWatcher implements TextWatcher {
    final QuotesAlertSettingsTab$QuotesItemView itemView;

    QuotesAlertSettingsTab$QuotesItemView$AlertLowEditWatcher(QuotesAlertSettingsTab$QuotesItemView itemView) {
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
        // Skipped while updateInputs sets the text in code.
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
            String lowStr = s.toString();
            if (lowStr.isEmpty()) {
                // 0 means no low bound.
                setting.low = 0.0d;
            } else {
                try {
                    // Text that does not parse leaves the previous low value in place.
                    setting.low = Double.parseDouble(lowStr);
                } catch (Exception e) {
                }
            }
            // Changing a bound closes the alert, which must then be reopened through the validated
            // toggle.
            if (setting.opened) {
                setting.opened = false;
                this.itemView.updateToggle();
            }
            this.itemView.tab.startSaveTask();
        }
    }
}
