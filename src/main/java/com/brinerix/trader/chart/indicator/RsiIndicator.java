/*
 * Builds three RSI lines that share one price-change series and differ only in their window
 * parameter, N1, N2 or N3. LC lags the close by one bar, and CLOSE_LC is the close minus LC. Each
 * RSI line divides a SmoothedAverage of the positive part of CLOSE_LC by a SmoothedAverage of its
 * absolute value. Both averages use the same window and take 1 as their third argument, and the
 * ratio is then multiplied by 100. All parameters and series are registered before calculate runs.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class RsiIndicator extends IndicatorChart {
    public RsiIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue n1 = new ChartStyles.BoundedValue("N1", 2.0, 120.0, 6.0);
        ChartStyles.BoundedValue n2 = new ChartStyles.BoundedValue("N2", 2.0, 250.0, 12.0);
        ChartStyles.BoundedValue n3 = new ChartStyles.BoundedValue("N3", 2.0, 500.0, 24.0);
        this.addParam(n1);
        this.addParam(n2);
        this.addParam(n3);

        // LC and CLOSE_LC are registered as plain Series and are referenced by all three RSI
        // expressions, so any change to them alters every line at once.
        ChartStyles.Series refCloseSeries = new ChartStyles.Series(
                "LC",
                new ChartStyles.Lag(new ChartStyles.CloseSource(), new ChartStyles.ConstantValue(1.0)));
        this.addSeries(refCloseSeries);
        ChartStyles.Series refCloseSubSeries = new ChartStyles.Series(
                "CLOSE_LC",
                new ChartStyles.Subtract(
                        new ChartStyles.CloseSource(),
                        refCloseSeries));
        this.addSeries(refCloseSubSeries);
        // Max against 0 keeps only the upward changes, while Absolute takes gains and losses
        // alike. For example, an averaged gain of 0.6 over an averaged absolute change of 1.0
        // gives RSI 60. A window in which every change is zero makes the divisor zero.
        this.addSeries(
                new ChartStyles.StyledSeries(
                        "RSI1",
                        new ChartStyles.Multiply(
                                new ChartStyles.Divide(
                                        new ChartStyles.SmoothedAverage(
                                                new ChartStyles.Max(refCloseSubSeries, new ChartStyles.ConstantValue(0.0)),
                                                n1,
                                                new ChartStyles.ConstantValue(1.0)),
                                        new ChartStyles.SmoothedAverage(
                                                new ChartStyles.Absolute(refCloseSubSeries),
                                                n1,
                                                new ChartStyles.ConstantValue(1.0))),
                                new ChartStyles.ConstantValue(100.0))));
        // RSI2 repeats the RSI1 expression exactly, except that N2 sets the window of both
        // averages.
        this.addSeries(
                new ChartStyles.StyledSeries(
                        "RSI2",
                        new ChartStyles.Multiply(
                                new ChartStyles.Divide(
                                        new ChartStyles.SmoothedAverage(
                                                new ChartStyles.Max(refCloseSubSeries, new ChartStyles.ConstantValue(0.0)),
                                                n2,
                                                new ChartStyles.ConstantValue(1.0)),
                                        new ChartStyles.SmoothedAverage(
                                                new ChartStyles.Absolute(refCloseSubSeries),
                                                n2,
                                                new ChartStyles.ConstantValue(1.0))),
                                new ChartStyles.ConstantValue(100.0))));
        // RSI3 repeats it again with N3, built with 24 as its last argument against 6 for N1 and
        // 12 for N2, so the three lines start out at progressively longer windows.
        this.addSeries(
                new ChartStyles.StyledSeries(
                        "RSI3",
                        new ChartStyles.Multiply(
                                new ChartStyles.Divide(
                                        new ChartStyles.SmoothedAverage(
                                                new ChartStyles.Max(refCloseSubSeries, new ChartStyles.ConstantValue(0.0)),
                                                n3,
                                                new ChartStyles.ConstantValue(1.0)),
                                        new ChartStyles.SmoothedAverage(
                                                new ChartStyles.Absolute(refCloseSubSeries),
                                                n3,
                                                new ChartStyles.ConstantValue(1.0))),
                                new ChartStyles.ConstantValue(100.0))));
        this.calculate();
    }
}
