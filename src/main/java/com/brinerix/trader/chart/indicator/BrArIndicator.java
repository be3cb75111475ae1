/*
 * Builds BR and AR ratio lines over sums of the last N bars, both scaled by 100. BR measures the
 * high and low against the previous close, and AR measures them against the bar's own open.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class BrArIndicator extends IndicatorChart {
	public BrArIndicator(String name) {
		super(name);
		ChartStyles.BoundedValue numValue = new ChartStyles.BoundedValue("N", 2d, 120d, 26d);
		addParam(numValue);
		// The previous close is registered once and shared by both BR sums.
		ChartStyles.Series refSeries = new ChartStyles.Series("REF_CLOSE_1", new ChartStyles.Lag(new ChartStyles.CloseSource(), new ChartStyles.ConstantValue(1d)));
		addSeries(refSeries);
		// Max against 0 drops negative moves before summing: a high of 10 after a close of 11 adds
		// 0 to the numerator sum, not -1.
		addSeries(new ChartStyles.StyledSeries("BR", new ChartStyles.Multiply(new ChartStyles.Divide(
				new ChartStyles.RollingSum(new ChartStyles.Max(new ChartStyles.ConstantValue(0d), new ChartStyles.Subtract(new ChartStyles.HighSource(), refSeries)), numValue),
				new ChartStyles.RollingSum(new ChartStyles.Max(new ChartStyles.ConstantValue(0d), new ChartStyles.Subtract(refSeries, new ChartStyles.LowSource())), numValue)),
				new ChartStyles.ConstantValue(100d))));
		// AR has no clamp at zero, so a bar whose high or low lies beyond the open on the other
		// side can push either sum down.
		addSeries(new ChartStyles.StyledSeries("AR", new ChartStyles.Multiply(new ChartStyles.Divide(
				new ChartStyles.RollingSum(new ChartStyles.Subtract(new ChartStyles.HighSource(), new ChartStyles.OpenSource()), numValue),
				new ChartStyles.RollingSum(new ChartStyles.Subtract(new ChartStyles.OpenSource(), new ChartStyles.LowSource()), numValue)),
				new ChartStyles.ConstantValue(100d))));
		calculate();
	}

}
