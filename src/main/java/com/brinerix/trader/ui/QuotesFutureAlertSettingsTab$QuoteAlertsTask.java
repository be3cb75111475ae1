package com.brinerix.trader.ui;

import android.os.AsyncTask;

import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.GlobalSettings;

// Stores the tab's alert settings off the UI thread.
class QuotesFutureAlertSettingsTab$QuoteAlertsTask extends AsyncTask<Void, Void, Void>
{
  final QuotesFutureAlertSettingsTab owner;

  QuotesFutureAlertSettingsTab$QuoteAlertsTask(QuotesFutureAlertSettingsTab tab)
  {
    super();
    this.owner = tab;
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    // Saves owner.quoteAlerts as it stands when the task runs, so edits made before it starts are
    // included.
    GlobalSettings.saveQuoteAlerts(OKApplication.getInstance(), this.owner.quoteAlerts);
    return null;
  }
}
