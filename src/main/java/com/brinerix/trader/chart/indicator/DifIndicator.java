/*
 * Builds DIF as the gap between a short and a long simple moving average of the close. DIFMA then
 * averages DIF itself over M bars.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class DifIndicator extends IndicatorChart {
	public DifIndicator(String name) {
		super(name);
		ChartStyles.BoundedValue num1Value = new ChartStyles.BoundedValue("N1", 2d, 60d, 10d);
		ChartStyles.BoundedValue num2Value = new ChartStyles.BoundedValue("N2", 2d, 250d, 50d);
		ChartStyles.BoundedValue num3Value = new ChartStyles.BoundedValue("M", 2d, 100d, 10d);
		addParam(num1Value);
		addParam(num2Value);
		addParam(num3Value);
		// With N1 = 10 averaging 105 and N2 = 50 averaging 100, DIF is 5. The variable lets DIFMA
		// smooth this series directly.
		ChartStyles.StyledSeries difSeries = new ChartStyles.StyledSeries("DIF", new ChartStyles.Subtract(
				new ChartStyles.SimpleMovingAverage(new ChartStyles.CloseSource(), num1Value),
				new ChartStyles.SimpleMovingAverage(new ChartStyles.CloseSource(), num2Value)));
		addSeries(difSeries);
		addSeries(new ChartStyles.StyledSeries("DIFMA", new ChartStyles.SimpleMovingAverage(difSeries, num3Value)));
		calculate();
	}
}
