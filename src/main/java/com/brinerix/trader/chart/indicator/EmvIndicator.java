/*
 * Builds an ease-of-movement line and its average. A volume ratio and a midpoint change are
 * combined with the bar range, normalized by the average range, and averaged over N bars; MAEMV
 * then averages EMV over M.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class EmvIndicator extends IndicatorChart {
	public EmvIndicator(String name) {
		super(name);
		ChartStyles.BoundedValue nValue = new ChartStyles.BoundedValue("N", 2d, 90d, 14d);
		ChartStyles.BoundedValue mValue = new ChartStyles.BoundedValue("M", 2d, 60d, 9d);
		addParam(nValue);
		addParam(mValue);
		// VOLUME is the N-bar average volume over the current bar's volume: an average of 2000
		// with a current volume of 1000 gives 2.
		ChartStyles.Series volSeries = new ChartStyles.Series("VOLUME", new ChartStyles.Divide(
				new ChartStyles.SimpleMovingAverage(new ChartStyles.VolumeSource(), nValue),
				new ChartStyles.VolumeSource()));
		addSeries(volSeries);
		// MID is the change in high plus low since the previous bar, as a percentage of the
		// current high plus low. A sum of 22 after 20 gives 100 × 2 / 22.
		ChartStyles.Series volXSeries = new ChartStyles.Series("MID", new ChartStyles.Multiply(
				new ChartStyles.Divide(
						new ChartStyles.Subtract(
								new ChartStyles.Add(new ChartStyles.HighSource(), new ChartStyles.LowSource()),
								new ChartStyles.Lag(new ChartStyles.Add(new ChartStyles.HighSource(), new ChartStyles.LowSource()), new ChartStyles.ConstantValue(1d))),
						new ChartStyles.Add(new ChartStyles.HighSource(), new ChartStyles.LowSource())),
				new ChartStyles.ConstantValue(100d)));
		addSeries(volXSeries);
		// MID, VOLUME and the bar range are multiplied together, then divided by the N-bar average
		// range. N appears in several places here, so changing it affects the volume ratio, the
		// range average and the outer average at once.
		ChartStyles.StyledSeries emvSeries = new ChartStyles.StyledSeries("EMV", new ChartStyles.SimpleMovingAverage(
				new ChartStyles.Divide(
						new ChartStyles.Multiply(volXSeries, new ChartStyles.Multiply(volSeries, new ChartStyles.Subtract(new ChartStyles.HighSource(), new ChartStyles.LowSource()))),
						new ChartStyles.SimpleMovingAverage(new ChartStyles.Subtract(new ChartStyles.HighSource(), new ChartStyles.LowSource()), nValue)),
				nValue));
		addSeries(emvSeries);
		addSeries(new ChartStyles.StyledSeries("MAEMV", new ChartStyles.SimpleMovingAverage(emvSeries, mValue)));
		calculate();
	}
}
