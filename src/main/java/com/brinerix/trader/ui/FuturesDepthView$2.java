package com.brinerix.trader.ui;

class FuturesDepthView$2 implements Runnable {

	final FuturesDepthView owner;

	FuturesDepthView$2(FuturesDepthView view) {
		super();
		owner = view;
	}

	/**
	 * Only clears the flag; the highlight goes away at the next redraw.
	 */
	public void run() {
		owner.hasSelection = false;
	}
}
