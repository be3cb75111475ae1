/*
 * Builds a thumbnail indicator with one bounded parameter named "M1" and three series, high and
 * low drawn as a range with color 0 and close drawn as a line, then computes it at once.
 */
package com.brinerix.trader.chart.thumbnail;

import com.brinerix.trader.chart.ChartStyles.BoundedValue;
import com.brinerix.trader.chart.ChartStyles.CloseSource;
import com.brinerix.trader.chart.ChartStyles.HighSource;
import com.brinerix.trader.chart.ChartStyles.LowSource;
import com.brinerix.trader.chart.ChartStyles.StyledSeries;
import com.brinerix.trader.chart.IndicatorChart;
import com.brinerix.trader.util.DensityUtil;

public final class ThumbnailIndicatorSet extends IndicatorChart {

    public ThumbnailIndicatorSet(String name) {
        super(name);

        int color = 0;
        // The int cast truncates the float returned by DensityUtil.
        int lineWidth = (int) DensityUtil.applyDimension(1, 2.0F);

        BoundedValue valueRange = new BoundedValue("M1", 2.0, 1000.0, 60.0);

        addParam(valueRange);

        addSeries(new StyledSeries("HIGH", new HighSource(), StyledSeries.LineStyle.RANGE, color));
        addSeries(new StyledSeries("LOW", new LowSource(), StyledSeries.LineStyle.RANGE, color));
        addSeries(new StyledSeries("CLOSE", new CloseSource(), StyledSeries.LineStyle.LINE, lineWidth, (byte) 0));

        // Runs last, so the parameter and all three series are registered before the calculation.
        calculate();
    }

}
