/*
 * Builds a MACD chart as a tree of ChartStyles nodes, registering three bounded parameters and
 * then three series in order before one final calculate call. DIF subtracts a LONG-period
 * ExponentialMovingAverage of the close from a SHORT-period one. DEA runs ExponentialMovingAverage
 * over the DIF series itself, with MID as its period. MACD doubles the gap between the two and is
 * drawn as a histogram.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class MacdIndicator extends IndicatorChart {
    public MacdIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue shortProp = new ChartStyles.BoundedValue("SHORT", 2.0, 200.0, 12.0);
        ChartStyles.BoundedValue longProp = new ChartStyles.BoundedValue("LONG", 2.0, 200.0, 26.0);
        ChartStyles.BoundedValue midProp = new ChartStyles.BoundedValue("MID", 2.0, 200.0, 9.0);
        this.addParam(shortProp);
        this.addParam(longProp);
        this.addParam(midProp);

        // SHORT and LONG are each passed to their own ExponentialMovingAverage over a separate
        // CloseSource, so changing either one moves only its side of the difference.
        ChartStyles.StyledSeries difSeries = new ChartStyles.StyledSeries(
                "DIF",
                new ChartStyles.Subtract(
                        new ChartStyles.ExponentialMovingAverage(new ChartStyles.CloseSource(), shortProp),
                        new ChartStyles.ExponentialMovingAverage(new ChartStyles.CloseSource(), longProp)));
        this.addSeries(difSeries);
        ChartStyles.StyledSeries deaSeries = new ChartStyles.StyledSeries(
                "DEA",
                new ChartStyles.ExponentialMovingAverage(difSeries, midProp));
        this.addSeries(deaSeries);
        // The same difSeries and deaSeries objects feed this expression, so the histogram follows
        // them directly; for example DIF 0.5 and DEA 0.3 give (0.5 - 0.3) * 2 = 0.4.
        ChartStyles.StyledSeries macdSeries = new ChartStyles.StyledSeries(
                "MACD",
                new ChartStyles.Multiply(
                        new ChartStyles.Subtract(difSeries, deaSeries),
                        new ChartStyles.ConstantValue(2.0)),
                ChartStyles.StyledSeries.LineStyle.HISTOGRAM, 0);
        this.addSeries(macdSeries);
        this.calculate();
    }
}
