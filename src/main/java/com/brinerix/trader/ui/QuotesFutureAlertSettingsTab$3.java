package com.brinerix.trader.ui;

import com.o.android.net.BaseRequest;
import com.o.android.net.RequestListener;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoReq;
import com.brinerix.trader.request.QuotesAlertPullRequest$AlertInfoRes;
import com.brinerix.trader.request.RequestErrorHandler;

/**
 * Listener for the alert upload started by onSubmit.
 */
class QuotesFutureAlertSettingsTab$3 extends RequestListener<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes>
{
  final QuotesFutureAlertSettingsTab owner;

  QuotesFutureAlertSettingsTab$3(QuotesFutureAlertSettingsTab tab)
  {
    super();
    this.owner = tab;
  }

  @Override
  public void onFailure(BaseRequest<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> request, Exception exception)
  {
    // On failure the error is shown for 2000 ms and the base submit does not run.
    RequestErrorHandler.handle(exception, this.owner, 2000);
  }

  @Override
  public void onSuccess(BaseRequest<QuotesAlertPullRequest$AlertInfoReq, QuotesAlertPullRequest$AlertInfoRes> request, QuotesAlertPullRequest$AlertInfoRes response)
  {
    // The tab finishes its submit only once the server has accepted the alerts.
    this.owner.onAlertsSaved();
  }
}
