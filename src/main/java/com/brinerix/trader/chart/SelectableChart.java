/*
 * Extends hit testing so that a touch landing on this chart area itself moves the symbol's time
 * focus to the touched x.
 */
package com.brinerix.trader.chart;

public final class SelectableChart extends ChartArea {
	
	public SelectableChart(String key) { super(key); }

	// Override hitTest to change the time focus
	@Override final ChartArea hitTest(int x, int y) {
		final ChartArea ca = super.hitTest(x, y);
		if (ca == this) {
			ChartManager.getInstance().viewports.get(getSymbol()).setFocusFromX(x);
		}
		return ca;
	}
	
}
