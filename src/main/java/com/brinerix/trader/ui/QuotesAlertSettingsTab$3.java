package com.brinerix.trader.ui;

import com.o.android.net.BaseRequest;
import com.o.android.net.RequestListener;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoReq;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoRes;
import com.brinerix.trader.request.RequestErrorHandler;

/**
 * Handles the response to the alert settings push from pushAlertSettings.
 */
class QuotesAlertSettingsTab$3 extends RequestListener<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> {
    final QuotesAlertSettingsTab tab;

    QuotesAlertSettingsTab$3(QuotesAlertSettingsTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void onSuccess(BaseRequest<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> request, QuotesAlertPullRequest$AlertInfoRes result) {
        // The settings are reloaded only after the server accepted the push.
        tab.onSettingsSaved();
    }

    @Override
    public void onFailure(BaseRequest<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> request, Exception error) {
        // On failure nothing is reloaded, and the local settings keep what the user entered.
        RequestErrorHandler.handle(error, tab, 2000);
    }
}
