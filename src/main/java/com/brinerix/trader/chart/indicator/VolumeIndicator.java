/*
 * Shows raw volume drawn in the VOLUME style, plus two SimpleMovingAverage lines over that same
 * series with windows taken from M1 and M2.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class VolumeIndicator extends IndicatorChart {
    public VolumeIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue m1p = new ChartStyles.BoundedValue("M1", 2.0, 500.0, 5.0);
        ChartStyles.BoundedValue m2p = new ChartStyles.BoundedValue("M2", 2.0, 500.0, 10.0);
        this.addParam(m1p);
        this.addParam(m2p);

        ChartStyles.StyledSeries volumeSeries = new ChartStyles.StyledSeries("VOLUME", new ChartStyles.VolumeSource(), ChartStyles.StyledSeries.LineStyle.VOLUME, 0);
        this.addSeries(volumeSeries);
        // Both averages are named MA and drawn in the LINE style, and their trailing 1 and 2
        // differ from the 0 given to the volume series.
        this.addSeries(new ChartStyles.NamedSeries("MA", new ChartStyles.SimpleMovingAverage(volumeSeries, m1p), ChartStyles.StyledSeries.LineStyle.LINE, 1));
        this.addSeries(new ChartStyles.NamedSeries("MA", new ChartStyles.SimpleMovingAverage(volumeSeries, m2p), ChartStyles.StyledSeries.LineStyle.LINE, 2));
        this.calculate();
    }
}
