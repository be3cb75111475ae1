package com.brinerix.trader.ui;

/**
 * Forwards price selections from the depth view to TradingTabView.onPriceSelected.
 */
class TradingTabView$1 implements DepthView$OnPriceSelectedListener
{

    TradingTabView$1(TradingTabView tradingtabview){
    	tradingTabView = tradingtabview;
    }

    @Override
    public void onPriceSelected(double price)
    {
    	tradingTabView.onPriceSelected(price);
    }
    final TradingTabView tradingTabView;
}
