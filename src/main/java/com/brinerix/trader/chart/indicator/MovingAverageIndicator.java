/*
 * Registers four SimpleMovingAverage lines over the close, each driven by its own bounded
 * parameter M1 to M4, and then calculates them together.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class MovingAverageIndicator extends IndicatorChart {
    public MovingAverageIndicator(String name)
    {
        super(name);
        ChartStyles.BoundedValue m1 = new ChartStyles.BoundedValue("M1", 2.0, 1000.0, 7.0);
        ChartStyles.BoundedValue m2 = new ChartStyles.BoundedValue("M2", 2.0, 1000.0, 30.0);
        // M3 and M4 take 0 as their last argument, where M1 and M2 take 7 and 30; the first two
        // numeric arguments, 2 and 1000, are the same for all four.
        ChartStyles.BoundedValue m3 = new ChartStyles.BoundedValue("M3", 2.0, 1000.0, 0.0);
        ChartStyles.BoundedValue m4 = new ChartStyles.BoundedValue("M4", 2.0, 1000.0, 0.0);
        this.addParam(m1);
        this.addParam(m2);
        this.addParam(m3);
        this.addParam(m4);
        // All four series carry the same name MA and differ only in the parameter passed, which
        // runs M1 to M4 in registration order.
        this.addSeries(new ChartStyles.NamedSeries("MA", new ChartStyles.SimpleMovingAverage(new ChartStyles.CloseSource(), m1)));
        this.addSeries(new ChartStyles.NamedSeries("MA", new ChartStyles.SimpleMovingAverage(new ChartStyles.CloseSource(), m2)));
        this.addSeries(new ChartStyles.NamedSeries("MA", new ChartStyles.SimpleMovingAverage(new ChartStyles.CloseSource(), m3)));
        this.addSeries(new ChartStyles.NamedSeries("MA", new ChartStyles.SimpleMovingAverage(new ChartStyles.CloseSource(), m4)));
        this.calculate();
    }
}
