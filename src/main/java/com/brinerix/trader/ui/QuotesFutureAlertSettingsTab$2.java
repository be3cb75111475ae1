package com.brinerix.trader.ui;

import com.o.android.net.BaseRequest;
import com.o.android.net.RequestListener;
import com.brinerix.trader.request.FutureTickerResult;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.request.TickerFutureInfoRequest;
import com.brinerix.trader.request.TickerFutureInfoRequest$TickerFutureInfoReq;
import com.brinerix.trader.request.TickerFutureInfoRequest$TickerFutureInfoRes;

/**
 * Ticker listener for one contract type. Type 0 fills the BTC rows and then requests type 1, and
 * any other type fills the LTC rows.
 */
class QuotesFutureAlertSettingsTab$2 extends RequestListener<TickerFutureInfoRequest$TickerFutureInfoReq, TickerFutureInfoRequest$TickerFutureInfoRes>
{
  final QuotesFutureAlertSettingsTab owner;
  final int contractType;

  QuotesFutureAlertSettingsTab$2(QuotesFutureAlertSettingsTab tab, int contractType)
  {
    super();
    this.owner = tab;
    this.contractType = contractType;
  }

  @Override
  public void onFailure(BaseRequest<TickerFutureInfoRequest$TickerFutureInfoReq, TickerFutureInfoRequest$TickerFutureInfoRes> request, Exception exception)
  {
    // Shows the error for 2000 ms. After a BTC failure, the LTC tickers are never requested.
    RequestErrorHandler.handle(exception, this.owner, 2000);
  }

  @Override
  public void onSuccess(BaseRequest<TickerFutureInfoRequest$TickerFutureInfoReq, TickerFutureInfoRequest$TickerFutureInfoRes> request, TickerFutureInfoRequest$TickerFutureInfoRes response)
  {
    FutureTickerResult result = (FutureTickerResult)((TickerFutureInfoRequest)request).getResult();
    // BTC tickers come first, then the LTC ones are requested
    if (this.contractType == 0)
    {
      this.owner.btcAdapter.updateTickers(result);
      this.owner.loadFutureTickers(1);
      return;
    }
    this.owner.ltcAdapter.updateTickers(result);
  }
}
