package com.brinerix.trader.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.util.GlobalSettings$QuoteAlert;

import java.util.Locale;

/**
 * View for one alert row. updating marks writes made by code so that the listeners ignore them.
 */
class QuotesAlertSettingsTab$QuotesItemView extends OItemView<QuotesAlertSettingsTab$Quotes> {
    final QuotesAlertSettingsTab tab;
    protected TextView highInput;
    protected TextView lowInput;
    protected TextView nameView;
    protected TextView priceView;
    protected TextView symbolView;
    protected Button toggleButton;
    protected boolean updating;
    protected TextView unitView;

    public QuotesAlertSettingsTab$QuotesItemView(QuotesAlertSettingsTab quotesAlertSettingsTab, Context context) {
        super(context);
        this.tab = quotesAlertSettingsTab;
    }

    @Override
    public void onCreate() {
        setContentView(2130903117);
        this.nameView = (TextView) getViewById(2131362124);
        this.symbolView = (TextView) getViewById(2131361835);
        // The high field is created as an EditText. Only TextView methods are used on it here.
        this.highInput = (EditText) getViewById(2131362179);
        this.priceView = (TextView) getViewById(2131362180);
        this.unitView = (TextView) getViewById(2131362181);
        this.lowInput = (TextView) getViewById(2131362182);
        this.toggleButton = (Button) getViewById(2131362183);
        this.highInput.addTextChangedListener(new QuotesAlertSettingsTab$QuotesItemView$AlertHighEditWatcher(this));
        this.lowInput.addTextChangedListener(new QuotesAlertSettingsTab$QuotesItemView$AlertLowEditWatcher(this));
        this.toggleButton.setOnClickListener(new QuotesAlertSettingsTab$QuotesItemView$AlertOpenedAreaClickListener(this));
    }

    /**
     * Called when a row is bound to its data. It refreshes the texts from the current Quotes and
     * setting.
     */
    @Override
    public void onResume() {
        this.nameView.setText(((QuotesAlertSettingsTab$Quotes) this.mDataProvider).name);
        this.priceView.setText(DateFormatter.formatPrice(((QuotesAlertSettingsTab$Quotes) this.mDataProvider).lastPrice));
        // Locale.US keeps the uppercasing independent of the device locale.
        this.symbolView.setText(((QuotesAlertSettingsTab$Quotes) this.mDataProvider).symbol.toUpperCase(Locale.US));
        this.unitView.setText(((QuotesAlertSettingsTab$Quotes) this.mDataProvider).unit.toUpperCase(Locale.US));
        updateInputs();
        updateToggle();
    }

    /**
     * Shows bounds of 0 or below as empty fields, matching the watchers, which store an empty
     * field as 0.
     */
    public void updateInputs() {
        this.updating = true;
        GlobalSettings$QuoteAlert setting = this.tab.quoteAlerts.settings.get(String.valueOf(((QuotesAlertSettingsTab$Quotes) this.mDataProvider).typeId));
        String currentValueHigh = this.highInput.getText().toString();
        String currentValueLow = this.lowInput.getText().toString();
        String newValueHigh = "";
        String newValueLow = "";
        if (setting != null) {
            if (setting.high > 0.0d) {
                newValueHigh = this.tab.priceFormat.format(setting.high);
            }
            if (setting.low > 0.0d) {
                newValueLow = this.tab.priceFormat.format(setting.low);
            }
        }
        // Text is set only when it differs, so the watchers do not fire and the cursor does not
        // move while the user types.
        if (!newValueHigh.equals(currentValueHigh)) {
            this.highInput.setText(newValueHigh);
        }
        if (!newValueLow.equals(currentValueLow)) {
            this.lowInput.setText(newValueLow);
        }
        this.updating = false;
    }

    /**
     * Sets updating too, because it can be called from inside the watchers and the click listener.
     */
    public void updateToggle() {
        this.updating = true;
        GlobalSettings$QuoteAlert setting = this.tab.quoteAlerts.settings.get(String.valueOf(((QuotesAlertSettingsTab$Quotes) this.mDataProvider).typeId));
        if (setting != null) {
            this.toggleButton.setSelected(setting.opened);
        } else {
            // A row with no setting always shows as closed.
            this.toggleButton.setSelected(false);
        }
        this.updating = false;
    }
}
