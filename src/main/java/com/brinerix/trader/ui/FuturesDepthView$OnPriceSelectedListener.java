package com.brinerix.trader.ui;

/**
 * Called on a press with the pressed row's price, or with the last price for the price line.
 */
public interface FuturesDepthView$OnPriceSelectedListener {

	public abstract void onPriceSelected(double d);
}
