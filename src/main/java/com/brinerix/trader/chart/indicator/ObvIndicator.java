/*
 * Builds an on-balance-volume chart from chained series plus a moving average. REF_CLOSE_1 lags
 * the close by one bar. VA takes the bar's volume when the close is greater than that lagged close
 * and the negated volume otherwise. OBV feeds a RollingSum whose input is zero on bars where the
 * close equals the lagged close and VA on all other bars. MAOBV is a SimpleMovingAverage of OBV
 * over M.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class ObvIndicator extends IndicatorChart {
    public ObvIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue m = new ChartStyles.BoundedValue("M", 2.0, 100.0, 30.0);
        this.addParam(m);

        ChartStyles.Series refCloseSeries = new ChartStyles.Series(
                "REF_CLOSE_1",
                new ChartStyles.Lag(
                        new ChartStyles.CloseSource(),
                        new ChartStyles.ConstantValue(1.0)));

        this.addSeries(refCloseSeries);
        ChartStyles.Series vaSeries = new ChartStyles.Series(
                "VA",
                new ChartStyles.Conditional(
                        new ChartStyles.GreaterThan(new ChartStyles.CloseSource(), refCloseSeries),
                        new ChartStyles.VolumeSource(),
                        new ChartStyles.Negate(new ChartStyles.VolumeSource())));
        this.addSeries(vaSeries);
        // The Equal test is needed because VA on its own counts an unchanged close as negative
        // volume: a flat bar with volume 500 contributes 0 here instead of -500.
        ChartStyles.StyledSeries obvSeries = new ChartStyles.StyledSeries(
                "OBV",
                new ChartStyles.RollingSum(
                        new ChartStyles.Conditional(
                                new ChartStyles.Equal(new ChartStyles.CloseSource(), refCloseSeries),
                                new ChartStyles.ConstantValue(0.0),
                                vaSeries),
                        new ChartStyles.ConstantValue(0.0)));
        this.addSeries(obvSeries);
        this.addSeries(
                new ChartStyles.StyledSeries(
                        "MAOBV",
                        new ChartStyles.SimpleMovingAverage(obvSeries, m)));
        this.calculate();
    }
}
