package com.brinerix.trader.ui;

import com.brinerix.trader.widget.OnCloseListener;

/**
 * On keyboard close, collapses the bottom frame and clears focus on both panels, matching
 * onBackPressed.
 */
class TradingTabView$2
    implements OnCloseListener
{

    TradingTabView$2(TradingTabView copypanel)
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
