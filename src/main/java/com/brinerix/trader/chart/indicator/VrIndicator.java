/*
 * Computes a volume ratio from three N-bar RollingSum series. TH sums volume on bars whose close
 * is greater than the previous close, TL on bars where it is less, and TQ on bars where it is
 * equal, with each adding 0 on the other bars. VR counts up and down volume twice, adds the
 * unchanged volume to both sides of the ratio and scales by 100. MAVR is a SimpleMovingAverage of
 * VR over M.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class VrIndicator extends IndicatorChart {
    public VrIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue n = new ChartStyles.BoundedValue("N", 2.0, 100.0, 26.0);
        ChartStyles.BoundedValue m = new ChartStyles.BoundedValue("M", 2.0, 100.0, 6.0);
        this.addParam(n);
        this.addParam(m);

        ChartStyles.Series refCloseSeries = new ChartStyles.Series(
                "REF_CLOSE_1",
                new ChartStyles.Lag(new ChartStyles.CloseSource(), new ChartStyles.ConstantValue(1.0)));
        this.addSeries(refCloseSeries);
        // TH, TL and TQ share REF_CLOSE_1 and differ only in the comparison, so on a bar where
        // exactly one of GreaterThan, LessThan and Equal holds, that bar's volume goes to exactly
        // one of the three sums.
        ChartStyles.Series thSeries = new ChartStyles.Series(
                "TH",
                new ChartStyles.RollingSum(new ChartStyles.Conditional(
                        new ChartStyles.GreaterThan(new ChartStyles.CloseSource(), refCloseSeries),
                        new ChartStyles.VolumeSource(),
                        new ChartStyles.ConstantValue(0.0)), n));
        this.addSeries(thSeries);
        ChartStyles.Series tlSeries = new ChartStyles.Series(
                "TL",
                new ChartStyles.RollingSum(new ChartStyles.Conditional(
                        new ChartStyles.LessThan(new ChartStyles.CloseSource(), refCloseSeries),
                        new ChartStyles.VolumeSource(),
                        new ChartStyles.ConstantValue(0.0)), n));
        this.addSeries(tlSeries);
        ChartStyles.Series tqSeries = new ChartStyles.Series(
                "TQ",
                new ChartStyles.RollingSum(new ChartStyles.Conditional(
                        new ChartStyles.Equal(new ChartStyles.CloseSource(), refCloseSeries),
                        new ChartStyles.VolumeSource(),
                        new ChartStyles.ConstantValue(0.0)), n));
        this.addSeries(tqSeries);

        // With TH 300, TL 200 and TQ 100, VR = (2 * 300 + 100) / (2 * 200 + 100) * 100 = 140. When
        // TL and TQ are both 0 the divisor is zero.
        ChartStyles.StyledSeries vrSeries = new ChartStyles.StyledSeries(
                "VR",
                new ChartStyles.Multiply(
                        new ChartStyles.Divide(
                                new ChartStyles.Add(
                                        new ChartStyles.Multiply(thSeries, new ChartStyles.ConstantValue(2.0)),
                                        tqSeries),
                                new ChartStyles.Add(
                                        new ChartStyles.Multiply(tlSeries, new ChartStyles.ConstantValue(2.0)),
                                        tqSeries)),
                        new ChartStyles.ConstantValue(100.0)));
        this.addSeries(vrSeries);
        // M sets only the MAVR window, while N governs all three rolling sums behind VR.
        this.addSeries(new ChartStyles.StyledSeries(
                "MAVR",
                new ChartStyles.SimpleMovingAverage(vrSeries, m)));
        this.calculate();
    }
}
