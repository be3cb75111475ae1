/*
 * Writes a one-line legend at the top left of the chart area: the indicator group's label, then
 * "name: value" for each series of the group at the focused candle. Each piece is placed through
 * drawTextFit, and drawing stops at the first piece that no longer fits.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.brinerix.trader.util.DensityUtil;

final public class LegendRenderer extends BaseTextRenderer {

    public LegendRenderer(String key) {
        super(key);
    }

    @Override
    public final void draw(Canvas canvas) {
        ChartManager manager = ChartManager.getInstance();
        ChartArea chartArea = manager.charts.get(getInterval());
        // The indicator group is looked up under the interval key with ".s" appended.
        ValueRange2 indicators = (ValueRange2) manager.indicators.get(getInterval() + ".s");
        ColorPalette palette = manager.dataByKey.get(getSymbol());
        IndicatorChart lineGroup = indicators.lineGroup;

        Rect canvasRect = new Rect(chartArea.left + (int) DensityUtil.applyDimension(1, 2), chartArea.top,
                chartArea.width() - (int) DensityUtil.applyDimension(1, 4), textHeight);

        textPaint.setColor(palette.getFillColor(3));
        if (!drawTextFit(canvas, lineGroup.getLabel(), canvasRect, textPaint)) {
            return;
        }

        final TimeAxis ta = manager.viewports.get(getSymbol());
        int ndx = ta.focusIndex;
        // A negative focus index means no candle is focused, so the legend shows the last slot,
        // maxCount - 1.
        if (ndx < 0) {
            ndx = ta.maxCount - 1;
        }

        int N = lineGroup.styleCount();
        for (int j = 0; j < N; j++) {
            ChartStyles.StyledSeries series = lineGroup.styleAt(j);

            // Series with no value at this index are left out of the legend.
            double v = series.valueAt(ndx);
            if (Double.isNaN(v)) {
                continue;
            }

            final String item = "  " + series.getName() + ": " + formatter.format(v);

            // A negative style falls back to the series position plus one, the same color choice
            // PlotRenderer makes for its lines.
            final int style = series.style < 0 ? j + 1 : series.style;
            textPaint.setColor(palette.getGridColor(style));
            if (!drawTextFit(canvas, item, canvasRect, textPaint)) {
                return;
            }
        }
    }
}
