/*
 * Builds a CCI line from the typical price TYP. It measures TYP's distance from its N-bar average,
 * then divides that by 0.015 times TYP's mean absolute deviation over the same N bars.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class CciIndicator extends IndicatorChart {
	public CciIndicator(String name) {
		super(name);
		ChartStyles.BoundedValue numValue = new ChartStyles.BoundedValue("N", 2d, 100d, 14d);
		addParam(numValue);
		// TYP is (high + low + close) / 3, so high 12, low 8 and close 10 give 10.
		ChartStyles.Series tpSeries = new ChartStyles.Series("TYP", new ChartStyles.Divide(
				new ChartStyles.Add(new ChartStyles.Add(new ChartStyles.HighSource(), new ChartStyles.LowSource()), new ChartStyles.CloseSource()),
				new ChartStyles.ConstantValue(3d)));
		addSeries(tpSeries);
		addSeries(new ChartStyles.StyledSeries("CCI", new ChartStyles.Divide(
				new ChartStyles.Subtract(tpSeries, new ChartStyles.SimpleMovingAverage(tpSeries, numValue)),
				new ChartStyles.Multiply(new ChartStyles.ConstantValue(0.015), new ChartStyles.MeanAbsoluteDeviation(tpSeries, numValue)))));
		calculate();
	}

}
