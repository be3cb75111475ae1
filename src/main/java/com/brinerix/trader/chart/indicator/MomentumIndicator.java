/*
 * Computes MTM as the close minus the close lagged by N bars, and MTMMA as a SimpleMovingAverage
 * of that MTM series over M; both parameters and both series are registered before calculate runs.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class MomentumIndicator extends IndicatorChart {
    public MomentumIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue n = new ChartStyles.BoundedValue("N", 2.0, 120.0, 12.0);
        ChartStyles.BoundedValue m = new ChartStyles.BoundedValue("M", 2.0, 60.0, 6.0);
        this.addParam(n);
        this.addParam(m);

        // With N = 12, a close of 105 against 100 twelve bars earlier gives MTM = 5.
        ChartStyles.StyledSeries mtmSeries = new ChartStyles.StyledSeries(
                "MTM",
                new ChartStyles.Subtract(
                        new ChartStyles.CloseSource(),
                        new ChartStyles.Lag(new ChartStyles.CloseSource(), n)));
        this.addSeries(mtmSeries);
        this.addSeries(
                new ChartStyles.StyledSeries(
                        "MTMMA",
                        new ChartStyles.SimpleMovingAverage(mtmSeries, m)));
        this.calculate();
    }
}
