package com.brinerix.trader.ui;

/**
 * Depth timer task. It always passes true, so polling requests are silent.
 */
class TradingTabView$3
    implements Runnable
{

    TradingTabView$3(TradingTabView tradingTabView)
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
