/*
 * Computes TRIX as the one-bar percentage change of MTR, which is a triple
 * ExponentialMovingAverage of the close, and MATRIX as a SimpleMovingAverage of TRIX over M.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class TrixIndicator extends IndicatorChart {
    public TrixIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue n = new ChartStyles.BoundedValue("N", 2.0, 100.0, 12.0);
        ChartStyles.BoundedValue m = new ChartStyles.BoundedValue("M", 2.0, 100.0, 9.0);
        this.addParam(n);
        this.addParam(m);

        // Every nesting level takes the same parameter n, so changing N retunes all three layers
        // together.
        ChartStyles.Series mtrSeries = new ChartStyles.Series(
                "MTR",
                new ChartStyles.ExponentialMovingAverage(
                        new ChartStyles.ExponentialMovingAverage(
                                new ChartStyles.ExponentialMovingAverage(new ChartStyles.CloseSource(), n),
                                n),
                        n));
        this.addSeries(mtrSeries);
        // The one-bar Lag of MTR is built twice, once for the subtraction and once as the divisor.
        // MTR 100.5 after 100 gives (100.5 - 100) / 100 * 100 = 0.5. A lagged MTR of 0 makes the
        // divisor zero.
        ChartStyles.StyledSeries trixSeries = new ChartStyles.StyledSeries(
                "TRIX",
                new ChartStyles.Multiply(
                        new ChartStyles.Divide(
                                new ChartStyles.Subtract(mtrSeries, new ChartStyles.Lag(mtrSeries, new ChartStyles.ConstantValue(1.0))),
                                new ChartStyles.Lag(mtrSeries, new ChartStyles.ConstantValue(1.0))),
                        new ChartStyles.ConstantValue(100.0)));
        this.addSeries(trixSeries);
        this.addSeries(
                new ChartStyles.StyledSeries(
                        "MATRIX",
                        new ChartStyles.SimpleMovingAverage(trixSeries, m)));
        this.calculate();
    }
}
