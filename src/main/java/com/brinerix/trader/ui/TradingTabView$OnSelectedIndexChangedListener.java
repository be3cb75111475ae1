package com.brinerix.trader.ui;

/**
 * Called by setSelectedIndex only when the index actually changes.
 */
public interface TradingTabView$OnSelectedIndexChangedListener {
	public void onSelectedIndexChanged(int paramInt);
}
