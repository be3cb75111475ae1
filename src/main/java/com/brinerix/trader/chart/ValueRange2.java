/*
 * Derives the value range at each index from an attached indicator group. attach stores the group
 * and fills it from the current series, recalculate refreshes it, and computeValue takes the
 * minimum and maximum across the group's series. attach must run before the other two.
 */
package com.brinerix.trader.chart;

final public class ValueRange2 extends ValueRange {
    public IndicatorChart lineGroup;

    public final void attach(final IndicatorChart lg) {
        lineGroup = lg;
        KLineSeries series = ChartManager.getInstance().seriesByKey.get(getSymbol());
        if (series != null) {
            lineGroup.update(series);
        }
    }

    public ValueRange2(String key) {
        super(key);
    }

    @Override
    public final void recalculate() {
        KLineSeries series = ChartManager.getInstance().seriesByKey.get(getSymbol());
        // An empty series leaves the group untouched.
        if (series.candles.size() > 0) {
            // state 1 requires the indicator values to be reset before updating
            if (series.state == 1) {
                lineGroup.reset();
            }
            lineGroup.update(series);
        }
    }

    @Override
    final protected boolean computeValue(int ndx, double[] result) {
        boolean valued = false;
        result[0] = Double.MAX_VALUE;
        result[1] = -Double.MAX_VALUE;

        int N = lineGroup.styles.size();
        for (int i = 0; i < N; i++) {
            ChartStyles.StyledSeries series = lineGroup.styles.get(i);
            double v = series.valueAt(ndx);
            if (Double.isNaN(v)) {
                continue;
            }
            if (result[0] > v) {
                result[0] = v;
            }
            if (result[1] < v) {
                result[1] = v;
            }

            valued = true;
        }

        return valued;
    }

}
