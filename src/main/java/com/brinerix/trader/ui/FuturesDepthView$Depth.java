package com.brinerix.trader.ui;

import java.util.ArrayList;

/**
 * Both lists must be non-null once passed to setDepth. asks start next to the price line; bids end
 * there.
 */
public class FuturesDepthView$Depth {

	public ArrayList<FuturesDepthView$Depth$DepthItem> asks;
	public ArrayList<FuturesDepthView$Depth$DepthItem> bids;

	public FuturesDepthView$Depth() {
		super();
	}
}
