/*
 * Plots a single SAR series drawn as dots, computed by a ParabolicSar node that is fed four fixed
 * ConstantValue inputs.
 */
package com.brinerix.trader.chart.indicator;

import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;

public final class SarIndicator extends IndicatorChart {
    public SarIndicator(String name)
    {
        super(name);
        // These four values are plain constants, not BoundedValue parameters, and none of them is
        // passed to addParam, so this chart registers no adjustable parameter.
        ChartStyles.ConstantValue sp4 = new ChartStyles.ConstantValue(4.0);
        ChartStyles.ConstantValue sp2 = new ChartStyles.ConstantValue(2.0);
        ChartStyles.ConstantValue sp2_2 = new ChartStyles.ConstantValue(2.0);
        ChartStyles.ConstantValue sp20_2 = new ChartStyles.ConstantValue(20.0);

        this.addSeries(new ChartStyles.StyledSeries(
                "SAR",
                new ChartStyles.ParabolicSar(sp4, sp2, sp2_2, sp20_2),
                ChartStyles.StyledSeries.LineStyle.DOTS, 0));
        this.calculate();
    }
}
