package com.brinerix.trader.ui;

/**
 * Ticker timer task. It always passes true, so polling requests are silent.
 */
class TradingTabView$4
    implements Runnable
{

    TradingTabView$4(TradingTabView traddingtabview)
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
