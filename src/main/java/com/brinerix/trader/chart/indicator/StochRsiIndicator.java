/*
 * Computes a stochastic RSI in three stages. First it builds an RSI over N in the same way as the
 * three-line RSI chart. Next it measures where that RSI sits within its own M-bar range from
 * LowestValue to HighestValue. Finally it draws a moving average of the result. LC, CLOSE_LC and
 * RSI are registered as intermediate series before STOCHRSI and its MA, and calculate runs only
 * after all of them.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class StochRsiIndicator extends IndicatorChart {
    public StochRsiIndicator(String name)
    {
        super(name);
        // N and M are built with 3 as their first argument, whereas P1 and P2 use 2.
        ChartStyles.BoundedValue n = new ChartStyles.BoundedValue("N", 3.0, 100.0, 14.0);
        ChartStyles.BoundedValue m = new ChartStyles.BoundedValue("M", 3.0, 100.0, 14.0);
        ChartStyles.BoundedValue p1 = new ChartStyles.BoundedValue("P1", 2.0, 50.0, 3.0);
        ChartStyles.BoundedValue p2 = new ChartStyles.BoundedValue("P2", 2.0, 50.0, 3.0);
        this.addParam(n);
        this.addParam(m);
        this.addParam(p1);
        this.addParam(p2);

        ChartStyles.Series refCloseSeries = new ChartStyles.Series(
                "LC",
                new ChartStyles.Lag(new ChartStyles.CloseSource(), new ChartStyles.ConstantValue(1.0)));
        this.addSeries(refCloseSeries);
        ChartStyles.Series refCloseSubSeries = new ChartStyles.Series(
                "CLOSE_LC",
                new ChartStyles.Subtract(new ChartStyles.CloseSource(), refCloseSeries));
        this.addSeries(refCloseSubSeries);
        // Gains are isolated with Max against 0 and divided by the SmoothedAverage of the absolute
        // change, with both averages over N and 1 as the third argument.
        ChartStyles.Series rsiSeries = new ChartStyles.Series(
                "RSI",
                new ChartStyles.Multiply(
                        new ChartStyles.Divide(
                                new ChartStyles.SmoothedAverage(new ChartStyles.Max(refCloseSubSeries, new ChartStyles.ConstantValue(0.0)), n, new ChartStyles.ConstantValue(1.0)),
                                new ChartStyles.SmoothedAverage(new ChartStyles.Absolute(refCloseSubSeries), n ,new ChartStyles.ConstantValue(1.0))),
                        new ChartStyles.ConstantValue(100.0)));
        this.addSeries(rsiSeries);
        // The numerator and the denominator are each smoothed by a SimpleMovingAverage over P1
        // before the division, rather than the quotient being smoothed. Leaving that smoothing
        // aside, RSI 60 in a range of 40 to 80 gives (60 - 40) / (80 - 40) * 100 = 50. LowestValue
        // over RSI is built twice as separate nodes, one per side. An RSI that stays flat for M
        // bars makes the denominator zero.
        ChartStyles.StyledSeries stochRsiSeries = new ChartStyles.StyledSeries(
                "STOCHRSI",
                new ChartStyles.Multiply(
                        new ChartStyles.Divide(
                                new ChartStyles.SimpleMovingAverage(
                                        new ChartStyles.Subtract(rsiSeries, new ChartStyles.LowestValue(rsiSeries, m)),
                                        p1),
                                new ChartStyles.SimpleMovingAverage(
                                        new ChartStyles.Subtract(new ChartStyles.HighestValue(rsiSeries, m), new ChartStyles.LowestValue(rsiSeries, m)),
                                        p1)),
                        new ChartStyles.ConstantValue(100.0)));
        this.addSeries(stochRsiSeries);
        // P2 sets the window of the final MA line, which is taken over the STOCHRSI series.
        this.addSeries(new ChartStyles.NamedSeries("MA", new ChartStyles.SimpleMovingAverage(stochRsiSeries, p2)));
        this.calculate();
    }
}
