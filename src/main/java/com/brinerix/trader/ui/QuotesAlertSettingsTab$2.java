package com.brinerix.trader.ui;

import com.o.android.net.BaseRequest;
import com.o.android.net.RequestListener;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.request.TickerInfoRequest;
import com.brinerix.trader.request.TickerInfoRequest$TickInfoReq;
import com.brinerix.trader.request.TickerInfoRequest$TickInfoRes;
import com.brinerix.trader.request.TickerInfoResult;

/**
 * Fills the alert rows with ticker prices once the ticker request returns.
 */
class QuotesAlertSettingsTab$2 extends RequestListener<TickerInfoRequest$TickInfoReq, TickerInfoRequest$TickInfoRes> {
    final QuotesAlertSettingsTab tab;

    QuotesAlertSettingsTab$2(QuotesAlertSettingsTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void onSuccess(BaseRequest<TickerInfoRequest$TickInfoReq, TickerInfoRequest$TickInfoRes> request, TickerInfoRequest$TickInfoRes result) {
        final TickerInfoResult tickerInfoResult = (TickerInfoResult) ((TickerInfoRequest) request).getResult();
        // Set before the adapter update. onActivated then stops requesting, even if setTickerInfo
        // throws.
        tab.dataLoaded = true;
        tab.quotesAdapter.setTickerInfo(tickerInfoResult);
    }

    @Override
    public void onFailure(BaseRequest<TickerInfoRequest$TickInfoReq, TickerInfoRequest$TickInfoRes> request, Exception e) {
        // dataLoaded stays false here, so the ticker is requested again on the next activation.
        RequestErrorHandler.handle(e, tab, 2000);
    }
}
