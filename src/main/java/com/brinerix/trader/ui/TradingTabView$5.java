package com.brinerix.trader.ui;

import com.o.android.net.NetCallback;
import com.o.android.net.NetRequest;
import com.brinerix.trader.request.DepthData;
import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.DepthRequest$DepthReq;
import com.brinerix.trader.request.DepthRequest$DepthRes;
import com.brinerix.trader.request.RequestErrorHandler;

/**
 * Depth response handler. Both success and failure re-arm depthTimer, which keeps polling going.
 */
class TradingTabView$5 extends NetCallback<DepthRequest$DepthReq, DepthRequest$DepthRes>
{

	  TradingTabView$5(TradingTabView traddingtabview)
	  {
		 tradingTabView = traddingtabview;
	  }

	  @Override
	  public void onSuccess(NetRequest<DepthRequest$DepthReq, DepthRequest$DepthRes> request, DepthRequest$DepthRes depthres)
	  {
	      tradingTabView.toast.hide(500);
	      // Data is read from the request's result, not from the depthres argument.
	      DepthData localDepthData = (DepthData)((DepthRequest)request).getResult();
	      tradingTabView.depthView.setDepth(localDepthData);
	      tradingTabView.updateDepth(localDepthData);
	      // Scheduling comes last, so it runs only if the view updates above return normally.
	      tradingTabView.attach(tradingTabView.depthTimer.schedule());
	  }
	

	  @Override
	  public void onFailure(NetRequest<DepthRequest$DepthReq, DepthRequest$DepthRes> request,
		        Exception paramException)
	  {
	      RequestErrorHandler.handle(paramException, tradingTabView);
	      // The timer is re-armed even after an error, so the next depth poll still happens.
	      tradingTabView.attach(tradingTabView.depthTimer.schedule());
	  }
	

	  final TradingTabView tradingTabView;
}
