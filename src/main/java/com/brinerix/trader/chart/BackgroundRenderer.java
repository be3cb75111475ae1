/*
 * Fills the chart area's bounds with the inherited paint, and repaints only the newest slots when
 * nothing has changed.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Rect;

public final class BackgroundRenderer extends BaseLayer {
	public BackgroundRenderer(String key) { super(key); }
	@Override public final void draw(Canvas canvas) {
        ChartManager manager = ChartManager.getInstance();
        ChartArea cachedChartArea = manager.charts.get(getInterval());
        TimeAxis time = manager.viewports.get(getSymbol());
        ValueAxis price = manager.views.get(getInterval());
        Rect area = cachedChartArea.bounds();
        // When the chart area and both axes are all clean, the fill starts at the slot two before
        // the last visible one, so only the newest bars are cleared.
        if (!cachedChartArea.dirty && !time.dirty && !price.needsUpdate) {
        	area.left = time.indexToX(Math.max(time.firstIndex, time.getLastVisibleIndex() - 2));
        }
        canvas.drawRect(area, paint);
	}
}
