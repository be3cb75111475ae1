/*
 * Sets up a Bollinger-style indicator on closing prices. An intermediate standard deviation series
 * and the BOLL average are registered first. UB and LB then use them: BOLL plus and minus twice
 * the deviation.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class BollIndicator extends IndicatorChart {
	public BollIndicator(String name) {
		super(name);
		// The same N object feeds both the deviation and the average, so one setting changes both
		// window lengths.
		ChartStyles.BoundedValue numValue = new ChartStyles.BoundedValue("N", 2d, 120d, 20d);
		addParam(numValue);
		ChartStyles.Series stdSeries = new ChartStyles.Series("STD_CLOSE_N", new ChartStyles.StandardDeviation(new ChartStyles.CloseSource(), numValue));
		addSeries(stdSeries);
		// The average is held in a variable so that both bands reference this exact series object.
		ChartStyles.StyledSeries sma = new ChartStyles.StyledSeries("BOLL", new ChartStyles.SimpleMovingAverage(new ChartStyles.CloseSource(), numValue));
		addSeries(sma);
		addSeries(new ChartStyles.StyledSeries("UB", new ChartStyles.Add(sma,
				new ChartStyles.Multiply(new ChartStyles.ConstantValue(2d), stdSeries))));
		addSeries(new ChartStyles.StyledSeries("LB", new ChartStyles.Subtract(sma,
				new ChartStyles.Multiply(new ChartStyles.ConstantValue(2d), stdSeries))));
		calculate();
	}

}
