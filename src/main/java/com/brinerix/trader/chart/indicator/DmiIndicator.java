/*
 * Builds a directional movement set. MTR is a smoothed true range, and HD and LD are the
 * bar-to-bar high and low moves. DMP and DMM smooth whichever move dominates. PDI and MDI are
 * those smoothed moves as a percentage of MTR. ADX smooths the normalized gap between MDI and PDI
 * over MM bars, and ADXR smooths ADX again. N drives the first smoothing stage, and MM drives ADX
 * and ADXR.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class DmiIndicator extends IndicatorChart {
	public DmiIndicator(String name) {
		super(name);
		ChartStyles.BoundedValue numValue = new ChartStyles.BoundedValue("N", 2d, 90d, 14d);
		ChartStyles.BoundedValue mmValue = new ChartStyles.BoundedValue("MM", 2d, 60d, 6d);
		addParam(numValue);
		addParam(mmValue);
		// The true range takes the largest of high minus low, |high minus previous close| and
		// |previous close minus low|, before smoothing over N.
		ChartStyles.Series mtrSeries = new ChartStyles.Series("MTR",
				new ChartStyles.ModifiedMovingAverage(new ChartStyles.Max(new ChartStyles.Max(
						new ChartStyles.Subtract(new ChartStyles.HighSource(), new ChartStyles.LowSource()),
						new ChartStyles.Absolute(new ChartStyles.Subtract(new ChartStyles.HighSource(), new ChartStyles.Lag(new ChartStyles.CloseSource(), new ChartStyles.ConstantValue(1d))))),
						new ChartStyles.Absolute(new ChartStyles.Subtract(new ChartStyles.Lag(new ChartStyles.CloseSource(), new ChartStyles.ConstantValue(1d)), new ChartStyles.LowSource()))),
						numValue));
		addSeries(mtrSeries);
		// HD is the rise in the high since the previous bar; LD below is the drop in the low, so
		// each is positive for a move outward.
		ChartStyles.Series hdSeries = new ChartStyles.Series("HD", new ChartStyles.Subtract(
				new ChartStyles.HighSource(), new ChartStyles.Lag(new ChartStyles.HighSource(), new ChartStyles.ConstantValue(1d))));
		addSeries(hdSeries);
		ChartStyles.Series ldSeries = new ChartStyles.Series("LD", new ChartStyles.Subtract(
				new ChartStyles.Lag(new ChartStyles.LowSource(), new ChartStyles.ConstantValue(1d)), new ChartStyles.LowSource()));
		addSeries(ldSeries);
		// A bar counts as upward movement only when HD is positive and exceeds LD; otherwise it
		// adds 0. With HD 3 and LD 1, DMP takes 3 and DMM takes 0.
		ChartStyles.Series dmpSeries = new ChartStyles.Series("DMP",
				new ChartStyles.ModifiedMovingAverage(
						new ChartStyles.Conditional(
								new ChartStyles.LogicalAnd(
										new ChartStyles.GreaterThan(hdSeries, new ChartStyles.ConstantValue(0d)),
										new ChartStyles.GreaterThan(hdSeries, ldSeries)),
								hdSeries, new ChartStyles.ConstantValue(0d)),
						numValue));
		addSeries(dmpSeries);
		ChartStyles.Series dmmSeries = new ChartStyles.Series("DMM",
				new ChartStyles.ModifiedMovingAverage(
						new ChartStyles.Conditional(
								new ChartStyles.LogicalAnd(
										new ChartStyles.GreaterThan(ldSeries, new ChartStyles.ConstantValue(0d)),
										new ChartStyles.GreaterThan(ldSeries, hdSeries)),
								ldSeries, new ChartStyles.ConstantValue(0d)),
						numValue));
		addSeries(dmmSeries);
		ChartStyles.StyledSeries pdiSeries = new ChartStyles.StyledSeries("PDI", new ChartStyles.Multiply(
				new ChartStyles.Divide(dmpSeries, mtrSeries),
				new ChartStyles.ConstantValue(100d)));
		addSeries(pdiSeries);
		ChartStyles.StyledSeries mdiSeries = new ChartStyles.StyledSeries("MDI", new ChartStyles.Multiply(
				new ChartStyles.Divide(dmmSeries, mtrSeries),
				new ChartStyles.ConstantValue(100d)));
		addSeries(mdiSeries);
		// Takes 100 times |MDI - PDI| / (MDI + PDI) before smoothing, so PDI 30 and MDI 10 give
		// 50.
		ChartStyles.StyledSeries adxSeries = new ChartStyles.StyledSeries("ADX", new ChartStyles.ModifiedMovingAverage(
				new ChartStyles.Multiply(
						new ChartStyles.Divide(
								new ChartStyles.Absolute(new ChartStyles.Subtract(mdiSeries, pdiSeries)),
								new ChartStyles.Add(mdiSeries, pdiSeries)),
						new ChartStyles.ConstantValue(100d)),
				mmValue));
		addSeries(adxSeries);
		addSeries(new ChartStyles.StyledSeries("ADXR", new ChartStyles.ModifiedMovingAverage(adxSeries, mmValue)));
		calculate();
	}

}
