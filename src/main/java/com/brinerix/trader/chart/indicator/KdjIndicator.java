/*
 * Builds a KDJ set. HHV and LLV are the highest high and lowest low over N bars, and RSV places
 * the close between them on a 0-to-100 scale. K smooths RSV over M1, D smooths K over M2, and J is
 * 3K - 2D.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class KdjIndicator extends IndicatorChart {
	public KdjIndicator(String name) {
		super(name);
		ChartStyles.BoundedValue numValue = new ChartStyles.BoundedValue("N", 2d, 90d, 9d);
		ChartStyles.BoundedValue num2Value = new ChartStyles.BoundedValue("M1", 2d, 30d, 3d);
		ChartStyles.BoundedValue num3Value = new ChartStyles.BoundedValue("M2", 2d, 30d, 3d);
		addParam(numValue);
		addParam(num2Value);
		addParam(num3Value);
		ChartStyles.Series hhVal = new ChartStyles.Series("HHV", new ChartStyles.HighestValue(new ChartStyles.HighSource(), numValue));
		addSeries(hhVal);
		ChartStyles.Series llVal = new ChartStyles.Series("LLV", new ChartStyles.LowestValue(new ChartStyles.LowSource(), numValue));
		addSeries(llVal);
		// With HHV 20, LLV 10 and a close of 15, RSV is 100 × 5 / 10 = 50.
		ChartStyles.Series rsvSeries = new ChartStyles.Series("RSV", new ChartStyles.Multiply(
				new ChartStyles.Divide(new ChartStyles.Subtract(new ChartStyles.CloseSource(), llVal), new ChartStyles.Subtract(hhVal, llVal)),
				new ChartStyles.ConstantValue(100d)));
		addSeries(rsvSeries);
		// K and D both use the smoothing node with a constant 1 as its third argument, and D reads
		// K, so K must be registered first.
		ChartStyles.StyledSeries kSeries = new ChartStyles.StyledSeries("K", new ChartStyles.SmoothedAverage(rsvSeries, num2Value, new ChartStyles.ConstantValue(1d)));
		addSeries(kSeries);
		ChartStyles.StyledSeries dSeries = new ChartStyles.StyledSeries("D", new ChartStyles.SmoothedAverage(kSeries, num3Value, new ChartStyles.ConstantValue(1d)));
		addSeries(dSeries);
		// J is K tripled minus D doubled: K 60 and D 50 give 80.
		addSeries(new ChartStyles.StyledSeries("J", new ChartStyles.Subtract(
				new ChartStyles.Multiply(kSeries, new ChartStyles.ConstantValue(3d)),
				new ChartStyles.Multiply(dSeries, new ChartStyles.ConstantValue(2d)))));
		calculate();
	}

}
