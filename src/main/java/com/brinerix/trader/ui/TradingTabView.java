/*
 * Drives a trading tab that pairs a buy panel and a sell panel with an order-depth view, an
 * on-screen keyboard and a two-state bottom frame. refresh() sends depth, ticker, user-info and
 * assets requests. The depth and ticker callbacks update the views and then re-arm 2000 ms timers,
 * whose tasks send the same requests again silently; user info and assets are fetched once per
 * refresh. The panels, views and timers are assigned only in initViews(), so it must run before
 * the other methods. Subclasses supply the symbol and the depth, ticker and trade requests.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.o.android.net.NetCallback;
import com.o.android.net.NetRequest;
import com.o.android.util.ResettableTimer;
import com.brinerix.trader.R;
import com.brinerix.trader.request.AssetsData;
import com.brinerix.trader.request.DepthData;
import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.DepthRequest$DepthReq;
import com.brinerix.trader.request.DepthRequest$DepthRes;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.GetAssetsRequest$GetAssetsReq;
import com.brinerix.trader.request.GetAssetsRequest$GetAssetsRes;
import com.brinerix.trader.request.PriceValue;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.request.TickerRequest;
import com.brinerix.trader.request.TickerRequest$TickerReq;
import com.brinerix.trader.request.TickerRequest$TickerRes;
import com.brinerix.trader.request.TradeRequest;
import com.brinerix.trader.request.UserInfoData;
import com.brinerix.trader.request.UserInfoRequest;
import com.brinerix.trader.request.UserInfoRequest$UserInfoReq;
import com.brinerix.trader.request.UserInfoRequest$UserInfoRes;
import com.brinerix.trader.util.GlobalProperties;
import com.brinerix.trader.widget.Keyboard;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.OnCloseListener;

public abstract class TradingTabView extends MultiStateView {

    protected BuyActionPanel buyPanel;
    protected SellActionPanel sellPanel;
    protected DepthView depthView;
    protected Keyboard keyboard;
    protected MultiStateViewFrame frame;

    /**
     * Built in initViews with a 2000 ms delay; the depth and ticker callbacks schedule them again
     * after a success or a failure, which keeps polling going.
     */
    ResettableTimer depthTimer;
    ResettableTimer tickerTimer;

    /**
     * 0 means the buy panel is shown and 1 the sell panel; starting at 0 matches initViews, which
     * gives the keyboard to the buy panel.
     */
    protected int selectedIndex = 0;

    private OnSelectedIndexChangedListener listener = null;

    public TradingTabView(Context paramContext) {
        super(paramContext);
    }

    public TradingTabView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    /**
     * hidden goes to setSilent: refresh passes true while the tab is not shown, and
     * DepthRefreshTask always passes true, so polling requests are silent.
     */
    final void refreshDepth(final boolean hidden) {
        DepthRequest localGetDepthRequest = createDepthRequest();
        localGetDepthRequest.setCallback(new DepthCallback(this));

        localGetDepthRequest.setSilent(hidden);
        attach(localGetDepthRequest);
    }

    final void refreshTicker(final boolean hidden) {
        TickerRequest localGetTickerRequest = createTickerRequest();
        localGetTickerRequest.setCallback(new TickerCallback(this));

        localGetTickerRequest.setSilent(hidden);
        attach(localGetTickerRequest);
    }

    private void requestUserInfo() {
        UserInfoRequest localGetUserInfoRequest = new UserInfoRequest();
        localGetUserInfoRequest.setCallback(new UserInfoCallback(this));
        attach(localGetUserInfoRequest);
    }

    private void requestAssets() {
        GetAssetsRequest getAssetsRequest = new GetAssetsRequest();
        getAssetsRequest.setCallback(new AssetsCallback(this));
        attach(getAssetsRequest);
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.trading_tab_layout);

        // Both panels get a back-reference to this tab so they can reach it.
        buyPanel = (BuyActionPanel) findView(R.id.layout_buy_panel);
        buyPanel.setTraddingTabView(this);
        sellPanel = (SellActionPanel) findView(R.id.layout_sell_panel);
        sellPanel.setTraddingTabView(this);

        depthView = (DepthView) findView(R.id.layout_depth_view);
        depthView.setSymbol(getSymbol());
        depthView.setOnPriceSelectedListener(new PriceSelectedListener(this));
        keyboard = (Keyboard) findView(R.id.virtualkeyboard);
        keyboard.setOnCloseListener(new KeyboardCloseListener(this));

        frame = (MultiStateViewFrame) findView(R.id.layout_btm_frame);

        // The tasks hold this tab and call refreshDepth/refreshTicker with hidden set to true.
        depthTimer = new ResettableTimer(new DepthRefreshTask(this), 2000L);
        tickerTimer = new ResettableTimer(new TickerRefreshTask(this), 2000L);

        toast = (OToast) findView(R.id.layout_toast);

        // State 0 is also the state that onBackPressed and the keyboard close listener return the
        // frame to.
        frame.setSelectedIndex(0);
        buyPanel.setKeyboard(keyboard);
    }

    /**
     * The sign of the depth view's selected index picks the side: positive switches to buy,
     * negative to sell, and 0 changes nothing. For example, index 3 calls setSelectedIndex(0) and
     * then buyPanel.setPrice(price, getEnoughVol4Selected()). Switching first means the
     * reset(false) that setSelectedIndex applies to the newly shown panel comes before the price
     * is set.
     */
    protected void onPriceSelected(double _price) {
        int index = depthView.getSelectedIndex();
        if (index > 0) {
            setSelectedIndex(0);
            buyPanel.setPrice(_price, depthView.getEnoughVol4Selected());
        } else if (index < 0) {
            setSelectedIndex(1);
            sellPanel.setPrice(_price, depthView.getEnoughVol4Selected());
        }
    }

    /**
     * The buy reference price is the last asks entry and the sell reference price is the first
     * bids entry. An empty array leaves that panel's reference price unchanged; with three asks,
     * asks[2].price goes to the buy panel.
     */
    protected void updateDepth(DepthData _depthData) {
        if (_depthData.asks.length > 0) {
            buyPanel.setReferencePrice(_depthData.asks[_depthData.asks.length - 1].price);
        }
        if (_depthData.bids.length > 0) {
            sellPanel.setReferencePrice(_depthData.bids[0].price);
        }
    }

    protected void updateAssets(AssetsData _data) {
        buyPanel.setAssets(_data);
        sellPanel.setAssets(_data);
    }

    /**
     * Both panels get the same parsed value. Double.parseDouble throws NumberFormatException on
     * non-numeric text and NullPointerException on null.
     */
    protected void updateTicker(PriceValue _priceValue) {
        buyPanel.setMarketPrice(Double.parseDouble(_priceValue.price));
        sellPanel.setMarketPrice(Double.parseDouble(_priceValue.price));
    }

    /**
     * The buy balance is always the cny fund. The sell balance depends on the sell panel's type: 0
     * takes btc and any other value takes ltc.
     */
    protected void updateUserInfo(UserInfoData _userInfoData) {
        buyPanel.setBalance(_userInfoData.funds.cny);
        buyPanel.setTradePasswordRequired(_userInfoData.tradePasswordRequired);

        sellPanel.setBalance(sellPanel.getType() == 0 ? _userInfoData.funds.btc : _userInfoData.funds.ltc);
        sellPanel.setTradePasswordRequired(_userInfoData.tradePasswordRequired);
    }

    @Override
    public void onResume() {
        super.onResume();
        // reset data in panels when logged in
        if (GlobalProperties.isLoggedIn(getContext())) {
            buyPanel.resetAll();
            sellPanel.resetAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // if a panel holds edit focus, then clear it when paused
        int index = getSelectedIndex();
        if (index == 0) {
            buyPanel.clearEditorFocus();
        } else if (index == 1) {
            sellPanel.clearEditorFocus();
        }
    }

    /**
     * true puts the bottom frame in state 1 and false puts it back in state 0.
     */
    public void showPanel(boolean _show) {
        frame.setSelectedIndex(_show ? 1 : 0);
    }

    public abstract TradeRequest createTradeRequest();

    protected abstract DepthRequest createDepthRequest();

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public abstract int getSymbol();

    @Override
    public boolean onBackPressed() {
        // In any frame state other than 0, Back returns the frame to 0, clears editor focus on
        // both panels and consumes the event. It reaches the superclass only from state 0.
        if (frame.getSelectedIndex() != 0) {
            frame.setSelectedIndex(0);
            buyPanel.clearEditorFocus();
            sellPanel.clearEditorFocus();
            return true;
        }
        return super.onBackPressed();
    }

    protected abstract TickerRequest createTickerRequest();

    /**
     * Depth and ticker requests are silent when the tab is not shown, while the user-info and
     * assets requests get no silent flag.
     */
    public void refresh() {
        beginRefresh();

        refreshDepth(!isShown());
        refreshTicker(!isShown());
        requestUserInfo();
        requestAssets();
    }

    public void setOnSelectedIndexChangedListener(OnSelectedIndexChangedListener listener) {
        this.listener = listener;
    }

    public void setOrderTypeSelectedIndex(int index) {
        buyPanel.setOrderTypeSelectedIndex(index);
        sellPanel.setOrderTypeSelectedIndex(index);
    }

    public void setSelectedIndex(int index) {

        // An unchanged index does nothing, so the listener fires only on a real change. The
        // keyboard moves from the panel being hidden (set to null) to the one being shown, and
        // both panels get reset(false). Values other than 0 or 1 are stored and reported to the
        // listener, but neither panel is touched.
        if (selectedIndex != index) {
            selectedIndex = index;
            if (index == 0) { // only show buy panel
                sellPanel.setVisibility(View.GONE);
                sellPanel.setKeyboard(null);
                sellPanel.reset(false);

                buyPanel.setKeyboard(keyboard);
                buyPanel.reset(false);

                buyPanel.setVisibility(View.VISIBLE);
            } else if (index == 1) { // only show sell panel
                buyPanel.setVisibility(View.GONE);
                buyPanel.setKeyboard(null);
                buyPanel.reset(false);

                sellPanel.setKeyboard(keyboard);
                sellPanel.reset(false);
                sellPanel.setVisibility(View.VISIBLE);
            }

            if (listener != null) {
                listener.onSelectedIndexChanged(index);
            }
        }
    }

    /**
     * Forwards a price tap in the depth view to the owning tab's onPriceSelected.
     */
    static class PriceSelectedListener implements DepthView.OnPriceSelectedListener
    {

        PriceSelectedListener(TradingTabView tradingtabview){
        	tradingTabView = tradingtabview;
        }

        @Override
        public void onPriceSelected(double price)
        {
        	tradingTabView.onPriceSelected(price);
        }
        final TradingTabView tradingTabView;
    }

    /**
     * Handles the keyboard closing the same way onBackPressed handles state 1: the frame goes back
     * to 0 and both panels lose editor focus.
     */
    static class KeyboardCloseListener
        implements OnCloseListener
    {

        KeyboardCloseListener(TradingTabView copypanel)
        {
        	tradingTabView = copypanel;
        }

    	@Override
    	public void onClose()
        {
    		tradingTabView.frame.setSelectedIndex(0);
    		tradingTabView.buyPanel.clearEditorFocus();
    		tradingTabView.sellPanel.clearEditorFocus();
        }

    	final TradingTabView tradingTabView;
    
    }

    /**
     * Run by depthTimer; its request's DepthCallback schedules the timer again, which closes the
     * polling loop.
     */
    static class DepthRefreshTask
        implements Runnable
    {

        DepthRefreshTask(TradingTabView tradingTabView)
        {
        	this.tradingTabView = tradingTabView;
        }

        @Override
        public void run()
        {
        	tradingTabView.refreshDepth(true);
        }
        final TradingTabView tradingTabView;
    }

    /**
     * Ticker counterpart of DepthRefreshTask, run by tickerTimer.
     */
    static class TickerRefreshTask
        implements Runnable
    {

        TickerRefreshTask(TradingTabView traddingtabview)
        {
        	tradingTabView = traddingtabview;
        }

        @Override
        public void run()
        {
            tradingTabView.refreshTicker(true);
        }

        final TradingTabView tradingTabView;
    
    }

    /**
     * On success it calls toast.hide(500), gives the depth to the depth view and the panels'
     * reference prices, and re-arms depthTimer. On failure it reports the error and re-arms the
     * timer too, so a failed request does not stop polling.
     */
    static class DepthCallback extends NetCallback<DepthRequest$DepthReq, DepthRequest$DepthRes>
    {

    	  DepthCallback(TradingTabView traddingtabview)
    	  {
    		 tradingTabView = traddingtabview;
    	  }

    	  @Override
    	  public void onSuccess(NetRequest<DepthRequest$DepthReq, DepthRequest$DepthRes> request, DepthRequest$DepthRes depthres)
    	  {
    	      tradingTabView.toast.hide(500);
    	      // The data is read from the request's getResult(), not from the depthres argument.
    	      DepthData localDepthData = (DepthData)((DepthRequest)request).getResult();
    	      tradingTabView.depthView.setDepth(localDepthData);
    	      tradingTabView.updateDepth(localDepthData);
    	      tradingTabView.attach(tradingTabView.depthTimer.schedule());
    	  }
	

    	  @Override
    	  public void onFailure(NetRequest<DepthRequest$DepthReq, DepthRequest$DepthRes> request,
    		        Exception paramException)
    	  {
    	      RequestErrorHandler.handle(paramException, tradingTabView);
    	      tradingTabView.attach(tradingTabView.depthTimer.schedule());
    	  }
	

    	  final TradingTabView tradingTabView;
    }

    /**
     * Same shape as DepthCallback, but the result is a PriceValue: the depth view gets the last
     * price before updateTicker parses it.
     */
    static class TickerCallback extends NetCallback<TickerRequest$TickerReq, TickerRequest$TickerRes>
    {

    	  TickerCallback(TradingTabView traddingtabview)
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
    	      tradingTabView.attach(tradingTabView.tickerTimer.schedule());
    	  }

    	  final TradingTabView tradingTabView;
    }

    /**
     * No timer is involved, so a failed user-info request is reported through RequestErrorHandler
     * and waits for the next refresh().
     */
    static class UserInfoCallback extends NetCallback<UserInfoRequest$UserInfoReq, UserInfoRequest$UserInfoRes>
    {

    	  UserInfoCallback(TradingTabView traddingtabview)
    	  {
    	      tradingTabView = traddingtabview;
    	  }

    	  @Override
    	  public void onSuccess(NetRequest<UserInfoRequest$UserInfoReq, UserInfoRequest$UserInfoRes> req, UserInfoRequest$UserInfoRes paramUserInfoRes)
    	  {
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

    /**
     * Like UserInfoCallback: one request per refresh(), and a failure is only reported.
     */
    static class AssetsCallback extends NetCallback<GetAssetsRequest$GetAssetsReq, GetAssetsRequest$GetAssetsRes>
    {

    	  AssetsCallback(TradingTabView traddingtabview)
    	  {
    	      tradingTabView = traddingtabview;
    	  }

    	  @Override
    	  public void onSuccess(NetRequest<GetAssetsRequest$GetAssetsReq, GetAssetsRequest$GetAssetsRes> req, GetAssetsRequest$GetAssetsRes paramGetAssetsRes)
    	  {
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

    /**
     * setSelectedIndex calls this with the new index, and only when the index differs from the old
     * one.
     */
    public interface OnSelectedIndexChangedListener {
    	public void onSelectedIndexChanged(int paramInt);
    }
}
