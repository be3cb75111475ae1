package com.brinerix.trader.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.util.GlobalSettings$QuoteAlert;

import java.util.Locale;

/**
 * One contract row: symbol, name, last price, unit, high and low inputs, and an on/off button tied
 * to the stored alert for its contractId.
 */
class QuotesFutureAlertSettingsTab$QuotesFutureItemView extends OItemView<QuotesFutureAlertSettingsTab$FutureQuotes>
{
  protected TextView symbolView;
  protected TextView nameView;
  protected TextView priceView;
  protected TextView unitView;
  protected Button openButton;
  /**
   * True for LTC rows, whose price is formatted with formatAmount.
   */
  protected boolean plainPrice = false;
  protected TextView highInput;
  protected TextView lowInput;
  // set while the view itself changes the inputs, so the listeners ignore it
  protected boolean updating;
  final QuotesFutureAlertSettingsTab owner;

  public QuotesFutureAlertSettingsTab$QuotesFutureItemView(QuotesFutureAlertSettingsTab tab, Context context)
  {
    super(context);
    this.owner = tab;
  }

  public QuotesFutureAlertSettingsTab$QuotesFutureItemView(QuotesFutureAlertSettingsTab tab, Context context, boolean plainPrice)
  {
    super(context);
    this.owner = tab;
    this.plainPrice = plainPrice;
  }

  @Override
  public void onCreate()
  {
    setContentView(2130903117);
    this.nameView = ((TextView)getViewById(2131362124));
    this.symbolView = ((TextView)getViewById(2131361835));
    this.highInput = ((EditText)getViewById(2131362179));
    this.priceView = ((TextView)getViewById(2131362180));
    this.unitView = ((TextView)getViewById(2131362181));
    this.lowInput = ((TextView)getViewById(2131362182));
    this.openButton = ((Button)getViewById(2131362183));
    this.highInput.addTextChangedListener(new QuotesFutureAlertSettingsTab$QuotesFutureItemView$AlertHighEditWatcher(this));
    this.lowInput.addTextChangedListener(new QuotesFutureAlertSettingsTab$QuotesFutureItemView$AlertLowEditWatcher(this));
    this.openButton.setOnClickListener(new QuotesFutureAlertSettingsTab$QuotesFutureItemView$AlertOpenedAreaClickListener(this));
  }

  @Override
  public void onResume()
  {
    // Without a contractId the name gets a dash placeholder. Otherwise characters 4 to 7 of
    // contractId are appended, so ids must be at least 8 characters long.
    if (TextUtils.isEmpty(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).contractId))
      this.nameView.setText(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).name + "——");
    else
      this.nameView.setText(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).name + " " + ((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).contractId.substring(4, 8));
    // The adapters hide rows whose formatted price equals the two-dash placeholder.
    String price = this.plainPrice ? DateFormatter.formatAmount(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).lastPrice, "") : DateFormatter.formatPrice(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).lastPrice);
    this.priceView.setText(price);
    this.symbolView.setText(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).symbol.toUpperCase(Locale.US));
    this.unitView.setText(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).unit.toUpperCase(Locale.US));
    // Inputs and toggle follow the stored alert only once the contractId is known.
    if (!TextUtils.isEmpty(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).contractId))
    {
      refreshInputs();
      refreshToggle();
    }
  }

  /**
   * Fills the inputs from the stored alert, showing prices of 0 or less as blank.
   */
  public void refreshInputs()
  {
    // Stops the watchers from treating this setText as a user edit, which would switch the alert
    // off and save.
    this.updating = true;
    GlobalSettings$QuoteAlert alert = this.owner.quoteAlerts.settings.get(String.valueOf(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).contractId));
    String currentHigh = this.highInput.getText().toString();
    String currentLow = this.lowInput.getText().toString();
    String high = "";
    String low = "";
    if (alert != null)
    {
      if (alert.high > 0.0D)
        high = this.owner.priceFormat.format(alert.high);
      if (alert.low > 0.0D)
        low = this.owner.priceFormat.format(alert.low);
    }
    // setText runs only when the text differs, so an input being typed in is not reset.
    if (!high.equals(currentHigh))
      this.highInput.setText(high);
    if (!low.equals(currentLow))
      this.lowInput.setText(low);
    this.updating = false;
  }

  /**
   * Shows the button selected when the stored alert is on, and unselected when there is no alert.
   */
  public void refreshToggle()
  {
    // Keeps the listeners from reacting while the button state is synced.
    this.updating = true;
    GlobalSettings$QuoteAlert alert = this.owner.quoteAlerts.settings.get(String.valueOf(((QuotesFutureAlertSettingsTab$FutureQuotes)this.mDataProvider).contractId));
    if (alert != null)
      this.openButton.setSelected(alert.opened);
    else
      this.openButton.setSelected(false);
    this.updating = false;
  }
}
