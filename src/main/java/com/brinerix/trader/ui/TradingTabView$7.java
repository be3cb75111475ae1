package com.brinerix.trader.ui;

import com.o.android.net.NetCallback;
import com.o.android.net.NetRequest;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.request.UserInfoData;
import com.brinerix.trader.request.UserInfoRequest;
import com.brinerix.trader.request.UserInfoRequest$UserInfoReq;
import com.brinerix.trader.request.UserInfoRequest$UserInfoRes;

/**
 * User info handler. It has no timer, so a failure is only reported, and the data is next fetched
 * on the following refresh().
 */
class TradingTabView$7 extends NetCallback<UserInfoRequest$UserInfoReq, UserInfoRequest$UserInfoRes>
{

	  TradingTabView$7(TradingTabView traddingtabview)
	  {
	      tradingTabView = traddingtabview;
	  }

	  @Override
	  public void onSuccess(NetRequest<UserInfoRequest$UserInfoReq, UserInfoRequest$UserInfoRes> req, UserInfoRequest$UserInfoRes paramUserInfoRes)
	  {
	      // The result comes from the request, not from paramUserInfoRes.
	      UserInfoData localUserInfoData = (UserInfoData)((UserInfoRequest)req).getResult();
	      tradingTabView.updateUserInfo(localUserInfoData);
	  }
	

	  @Override
	  public void onFailure(NetRequest<UserInfoRequest$UserInfoReq, UserInfoRequest$UserInfoRes> req, Exception paramException)
	  {
	      RequestErrorHandler.handle(paramException, tradingTabView);
	  }

	 
	  final TradingTabView tradingTabView;
}
