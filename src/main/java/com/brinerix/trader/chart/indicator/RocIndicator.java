/*
 * Computes ROC as the percentage move of the close against the close N bars back, and MAROC as a
 * SimpleMovingAverage of ROC over M. The lagged close is stored first as REF_CLOSE_N so that one
 * series serves as both the subtrahend and the divisor.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class RocIndicator extends IndicatorChart {
    public RocIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue n = new ChartStyles.BoundedValue("N", 2.0, 120.0, 12.0);
        ChartStyles.BoundedValue m = new ChartStyles.BoundedValue("M", 2.0, 60.0, 6.0);
        this.addParam(n);
        this.addParam(m);

        ChartStyles.Series refCloseSeries = new ChartStyles.Series(
                "REF_CLOSE_N",
                new ChartStyles.Lag(new ChartStyles.CloseSource(), n));
        this.addSeries(refCloseSeries);
        // A close of 110 against a reference of 100 gives (110 - 100) / 100 * 100 = 10; a
        // reference of 0 makes the divisor zero, and the result on that bar is whatever Divide
        // yields.
        ChartStyles.StyledSeries rocSeries = new ChartStyles.StyledSeries(
                "ROC",
                new ChartStyles.Multiply(
                        new ChartStyles.Divide(
                                new ChartStyles.Subtract(new ChartStyles.CloseSource(), refCloseSeries),
                                refCloseSeries),
                        new ChartStyles.ConstantValue(100.0)));
        this.addSeries(rocSeries);
        this.addSeries(
                new ChartStyles.StyledSeries(
                        "MAROC",
                        new ChartStyles.SimpleMovingAverage(rocSeries, m)));
        this.calculate();
    }
}
