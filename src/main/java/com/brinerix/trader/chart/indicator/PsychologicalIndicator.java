/*
 * Computes PSY by using CountNonZero over N bars to count the results of GreaterThan(close, close
 * one bar back), dividing that count by N and scaling by 100. PSYMA is a SimpleMovingAverage of
 * PSY over M.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class PsychologicalIndicator extends IndicatorChart {
    public PsychologicalIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue n = new ChartStyles.BoundedValue("N", 2.0, 100.0, 12.0);
        ChartStyles.BoundedValue m = new ChartStyles.BoundedValue("M", 2.0, 100.0, 6.0);
        this.addParam(n);
        this.addParam(m);

        // N is used twice, once as the counting window and once as the divisor, so with N = 12 and
        // 7 non-zero comparisons PSY = 7 / 12 * 100, about 58.33.
        ChartStyles.StyledSeries psySeries = new ChartStyles.StyledSeries(
                "PSY",
                new ChartStyles.Multiply(
                        new ChartStyles.Divide(new ChartStyles.CountNonZero(
                                new ChartStyles.GreaterThan(new ChartStyles.CloseSource(),
                                        new ChartStyles.Lag(new ChartStyles.CloseSource(), new ChartStyles.ConstantValue(1.0))),
                                n),
                                n
                        ),
                        new ChartStyles.ConstantValue(100.0)
                )
        );
        this.addSeries(psySeries);
        this.addSeries(new ChartStyles.StyledSeries("PSYMA", new ChartStyles.SimpleMovingAverage(psySeries, m)));
        this.calculate();
    }
}
