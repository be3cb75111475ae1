/*
 * Chart area that, when a hit test lands on itself rather than on a child, moves the symbol's
 * viewport focus to the touched x position.
 */
package com.brinerix.trader.chart;

public final class IndicatorSeriesChart extends ChartArea {
    public IndicatorSeriesChart(String symbol) {
        super(symbol);
    }

    @Override
    final ChartArea hitTest(int x, int y) {
        ChartArea area = super.hitTest(x, y);
        if (area == this) {
            ChartManager.getInstance().viewports.get(getSymbol()).setFocusFromX(x);
        }
        return area;
    }
}
