/*
 * Supplies each candle's low and high as the value range at an index, and the last close as the
 * baseline. recalculate must run first to cache the candle list; until then every index reports no
 * value.
 */
package com.brinerix.trader.chart;

import java.util.ArrayList;

final public class OhlcRange extends ValueRange {
	private ArrayList<KLineSeries.Candle> items;

	public OhlcRange(String key) { super(key); }

    @Override
    public final void recalculate() { 
        KLineSeries data = ChartManager.getInstance().seriesByKey.get(getSymbol());
        items = data.candles;
    }
    
	@Override
	final protected boolean computeValue(int ndx, double[] result) {
		boolean valued = true;
		// Out-of-range indexes yield 0.0 for both bounds and return false.
		if (items == null || ndx < 0 || ndx >= items.size()) {
			result[0] = result[1] = 0.0;
			valued = false;
		} else {
			final KLineSeries.Candle bar = items.get(ndx);
			result[0] = bar.low;
			result[1] = bar.high;
		}
		return valued;
	}
	
	@Override
	final public double getBaseline() {
		if (items == null || items.size() <= 0) return super.getBaseline();
		return items.get(items.size() - 1).close;
	}
}
