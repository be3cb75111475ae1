/*
 * Fills a chart's own area with the shared paint, redrawing only when the area is dirty or the
 * symbol's viewport changed. Value-axis changes alone do not trigger a redraw.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;

/**
 * 图表区域背景层。
 * 在图表区域绘制背景矩形。
 * 只有当图表或视口脏时才重绘。
 */
public final class ShadedLayer extends BaseLayer {

    public ShadedLayer(String interval) {
        super(interval);
    }

    @Override
    public final void draw(Canvas canvas) {
        ChartManager manager = ChartManager.getInstance();
        ChartArea chart = manager.charts.get(this.getInterval());
        TimeAxis viewport = manager.viewports.get(this.getSymbol());
        // 图表坐标或视口变化时才需要重绘
        if (chart.dirty || viewport.dirty) {
            canvas.drawRect(chart.bounds(), paint);
        }
    }
}
