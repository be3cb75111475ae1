package com.brinerix.trader.ui;

import com.o.android.net.NetCallback;
import com.o.android.net.NetRequest;
import com.brinerix.trader.request.AssetsData;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.GetAssetsRequest$GetAssetsReq;
import com.brinerix.trader.request.GetAssetsRequest$GetAssetsRes;
import com.brinerix.trader.request.RequestErrorHandler;

/**
 * Assets handler. It has no timer, so a failure is only reported, and the data is next fetched on
 * the following refresh().
 */
class TradingTabView$8 extends NetCallback<GetAssetsRequest$GetAssetsReq, GetAssetsRequest$GetAssetsRes>
{

	  TradingTabView$8(TradingTabView traddingtabview)
	  {
	      tradingTabView = traddingtabview;
	  }

	  @Override
	  public void onSuccess(NetRequest<GetAssetsRequest$GetAssetsReq, GetAssetsRequest$GetAssetsRes> req, GetAssetsRequest$GetAssetsRes paramGetAssetsRes)
	  {
	      // The result comes from the request, not from paramGetAssetsRes.
	      AssetsData localAssetsData = (AssetsData)((GetAssetsRequest)req).getResult();
	      tradingTabView.updateAssets(localAssetsData);
	  }
	

	  @Override
	  public void onFailure(NetRequest<GetAssetsRequest$GetAssetsReq, GetAssetsRequest$GetAssetsRes> req, Exception paramException)
	  {
	      RequestErrorHandler.handle(paramException, tradingTabView);
	  }

	 
	  final TradingTabView tradingTabView;
}
