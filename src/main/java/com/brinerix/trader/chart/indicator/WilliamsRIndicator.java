/*
 * Computes two Williams %R lines that differ only in lookback: WR1 uses the N-bar extremes and WR2
 * the N1-bar ones. The four extreme series HHV, HHV1, LLV and LLV1 are registered first, and each
 * is then referenced by one WR expression. Each line measures how far the close sits below the
 * high as a share of the high-low range, scaled by 100.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class WilliamsRIndicator extends IndicatorChart {
    public WilliamsRIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue nValue = new ChartStyles.BoundedValue("N", 2.0, 100.0, 10.0);
        ChartStyles.BoundedValue n1Value = new ChartStyles.BoundedValue("N1", 2.0, 100.0, 6.0);
        this.addParam(nValue);
        this.addParam(n1Value);

        // The highest values come from HighSource and the lowest from LowSource rather than from
        // the close, so each range is built from bar highs and lows.
        ChartStyles.Series hhvSeries = new ChartStyles.Series("HHV", new ChartStyles.HighestValue(new ChartStyles.HighSource(), nValue));
        this.addSeries(hhvSeries);
        ChartStyles.Series hhv1Series = new ChartStyles.Series("HHV1", new ChartStyles.HighestValue(new ChartStyles.HighSource(), n1Value));
        this.addSeries(hhv1Series);
        ChartStyles.Series llvSeries = new ChartStyles.Series("LLV", new ChartStyles.LowestValue(new ChartStyles.LowSource(), nValue));
        this.addSeries(llvSeries);
        ChartStyles.Series llv1Series = new ChartStyles.Series("LLV1", new ChartStyles.LowestValue(new ChartStyles.LowSource(), n1Value));
        this.addSeries(llv1Series);

        // With HHV 50, LLV 40 and a close of 45, WR1 = (50 - 45) / (50 - 40) * 100 = 50. A close
        // equal to HHV gives 0 and one equal to LLV gives 100. HHV equal to LLV makes the divisor
        // zero.
        this.addSeries(
                new ChartStyles.StyledSeries(
                        "WR1",
                        new ChartStyles.Multiply(
                                new ChartStyles.Divide(
                                        new ChartStyles.Subtract(hhvSeries, new ChartStyles.CloseSource()),
                                        new ChartStyles.Subtract(hhvSeries, llvSeries)),
                                new ChartStyles.ConstantValue(100.0))));
        // WR2 repeats the same formula over HHV1 and LLV1, so N1 alone sets its window.
        this.addSeries(
                new ChartStyles.StyledSeries(
                        "WR2",
                        new ChartStyles.Multiply(
                                new ChartStyles.Divide(
                                        new ChartStyles.Subtract(hhv1Series, new ChartStyles.CloseSource()),
                                        new ChartStyles.Subtract(hhv1Series, llv1Series)),
                                new ChartStyles.ConstantValue(100.0))));
        this.calculate();
    }
}
