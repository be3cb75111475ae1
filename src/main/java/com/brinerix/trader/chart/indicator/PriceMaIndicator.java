package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

/**
 * Overlays the price range and close with a moving average of the close over M1 bars. HIGH and LOW
 * use the RANGE line style, and CLOSE and MA use LINE, each with its own trailing integer.
 */
public final class PriceMaIndicator extends IndicatorChart {
	public PriceMaIndicator(String name) {
		super(name);
		ChartStyles.BoundedValue numValue = new ChartStyles.BoundedValue("M1", 2d, 1000d, 60d);
		addParam(numValue);

		addSeries(new ChartStyles.StyledSeries("HIGH", new ChartStyles.HighSource(), ChartStyles.StyledSeries.LineStyle.RANGE, 0));
		addSeries(new ChartStyles.StyledSeries("LOW", new ChartStyles.LowSource(), ChartStyles.StyledSeries.LineStyle.RANGE, 0));
		addSeries(new ChartStyles.StyledSeries("CLOSE", new ChartStyles.CloseSource(), ChartStyles.StyledSeries.LineStyle.LINE, 1));
		addSeries(new ChartStyles.NamedSeries("MA", new ChartStyles.SimpleMovingAverage(new ChartStyles.CloseSource(), numValue), ChartStyles.StyledSeries.LineStyle.LINE, 2));

		calculate();
	}
}
