package com.brinerix.trader.ui;

import android.os.AsyncTask;

import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.GlobalSettings;

/**
 * Writes quoteAlerts to storage off the main thread. It reports nothing back to the UI.
 */
class QuotesAlertSettingsTab$QuoteAlertsTask extends AsyncTask {
    final QuotesAlertSettingsTab tab;

    QuotesAlertSettingsTab$QuoteAlertsTask(QuotesAlertSettingsTab tab) {
        this.tab = tab;
    }

    protected Void saveAlerts(Void... arg) {
        // Reads tab.quoteAlerts when the task runs, so it saves the object current at that moment.
        GlobalSettings.saveQuoteAlerts(OKApplication.getInstance(), tab.quoteAlerts);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return saveAlerts((Void[]) args);
    }
}
