/*
 * Draws dotted horizontal grid lines across the chart area at each tick of the value axis, using
 * palette color 1.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public final class PathPainter extends ChartLayer {
    private final Paint paint = new Paint();

    public PathPainter(String symbol) {
        super(symbol);
        this.paint.setStyle(Paint.Style.STROKE);
        // The dash pattern draws 2 units and skips 6, starting 1 unit into the pattern.
        this.paint.setPathEffect(new DashPathEffect(new float[]{2.0f, 6.0f}, 1.0f));
    }

    @Override
    public final void applyColorScheme(ColorPalette colors) {
        this.paint.setColor(colors.getColor(1));
    }

    @Override
    public final void draw(Canvas canvas) {
        ChartManager mgr = ChartManager.getInstance();
        ChartArea area = mgr.charts.get(getInterval());
        TimeAxis viewport = mgr.viewports.get(getSymbol());
        ValueAxis valueAxis = mgr.views.get(getInterval());
        // A zero value range gives no scale to place ticks on, so nothing is drawn.
        if (valueAxis.getRange() == 0.0d) {
            return;
        }
        boolean clipped = false;
        // When nothing is dirty, only the rightmost columns are redrawn. The clip runs from two
        // bars before the last visible one, or from the first index if that is later, to the right
        // edge, and the save is paired with the restore below.
        if (area.dirty || viewport.dirty || valueAxis.needsUpdate) {
            clipped = false;
        } else {
            int startIndex = Math.max(viewport.firstIndex, viewport.getLastVisibleIndex() - 2);
            canvas.save();
            canvas.clipRect(viewport.indexToBarLeft(startIndex), area.top, area.right, area.bottom);
            clipped = true;
        }
        int left = area.left;
        int right = area.right;
        for (Double d : valueAxis.getTickValues()) {
            int y = valueAxis.toPixel(d.doubleValue());
            canvas.drawLine(left, y, right, y, this.paint);
        }
        if (clipped) {
            canvas.restore();
        }
    }
}
