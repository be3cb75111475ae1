package com.brinerix.trader.ui;

/**
 * The view reads only the string fields and total. whole + fraction must parse as a double for a
 * tap to report a price.
 */
public class FuturesDepthView$Depth$DepthItem {

	public double price;
	public double volume;
	public double total;
	public String priceWhole;
	public String priceFraction;
	public String volumeWhole;
	public String volumeFraction;
	public String totalWhole;
	public String totalFraction;

	public FuturesDepthView$Depth$DepthItem() {
		super();
	}
}
