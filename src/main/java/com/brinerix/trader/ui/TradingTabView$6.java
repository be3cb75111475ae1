package com.brinerix.trader.ui;

import com.o.android.net.NetCallback;
import com.o.android.net.NetRequest;
import com.brinerix.trader.request.PriceValue;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.request.TickerRequest;
import com.brinerix.trader.request.TickerRequest$TickerReq;
import com.brinerix.trader.request.TickerRequest$TickerRes;

/**
 * Ticker response handler. Both success and failure re-arm tickerTimer.
 */
class TradingTabView$6 extends NetCallback<TickerRequest$TickerReq, TickerRequest$TickerRes>
{

	  TradingTabView$6(TradingTabView traddingtabview)
	  {
	      tradingTabView = traddingtabview;
	  }

	  @Override
	  public void onSuccess(NetRequest<TickerRequest$TickerReq, TickerRequest$TickerRes> request, TickerRequest$TickerRes tickerRes)
	  {
	      Object result = ((TickerRequest)request).getResult();
	      tradingTabView.toast.hide(500);
	      tradingTabView.depthView.setLastPrice((PriceValue)result);
	      // updateTicker parses the price string. The timer is re-armed even if that throws.
	      try {
	          tradingTabView.updateTicker((PriceValue)result);
	      } finally {
	          tradingTabView.attach(tradingTabView.tickerTimer.schedule());
	      }
	  }

	  @Override
	  public void onFailure(NetRequest<TickerRequest$TickerReq, TickerRequest$TickerRes> request, Exception paramException)
	  {
	      RequestErrorHandler.handle(paramException, tradingTabView);
	      // The timer is re-armed after an error, so the ticker keeps polling.
	      tradingTabView.attach(tradingTabView.tickerTimer.schedule());
	  }

	  final TradingTabView tradingTabView;
}
