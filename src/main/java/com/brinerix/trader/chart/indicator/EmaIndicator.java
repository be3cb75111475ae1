package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

/**
 * Builds four exponential moving averages of the close. Each one reads its own parameter, M1 to
 * M4, so the four windows can be set independently. calculate runs once, after all four are added.
 */
public final class EmaIndicator extends IndicatorChart {
	public EmaIndicator(String name) {
		super(name);
		ChartStyles.BoundedValue mValue = new ChartStyles.BoundedValue("M1", 2d, 1000d, 7d);
		ChartStyles.BoundedValue m2Value = new ChartStyles.BoundedValue("M2", 2d, 1000d, 30d);
		ChartStyles.BoundedValue m3Value = new ChartStyles.BoundedValue("M3", 2d, 1000d, 0d);
		ChartStyles.BoundedValue m4Value = new ChartStyles.BoundedValue("M4", 2d, 1000d, 0d);
		addParam(mValue);
		addParam(m2Value);
		addParam(m3Value);
		addParam(m4Value);
		// Series are added in M1 to M4 order. OhlcLegend uses the position i to pick a default
		// color when a series has no style.
		addSeries(new ChartStyles.NamedSeries("EMA", new ChartStyles.ExponentialMovingAverage(new ChartStyles.CloseSource(), mValue)));
		addSeries(new ChartStyles.NamedSeries("EMA", new ChartStyles.ExponentialMovingAverage(new ChartStyles.CloseSource(), m2Value)));
		addSeries(new ChartStyles.NamedSeries("EMA", new ChartStyles.ExponentialMovingAverage(new ChartStyles.CloseSource(), m3Value)));
		addSeries(new ChartStyles.NamedSeries("EMA", new ChartStyles.ExponentialMovingAverage(new ChartStyles.CloseSource(), m4Value)));
		calculate();
	}
}
