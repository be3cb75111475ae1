/*
 * Fills a chart's value-axis strip with the shared paint, but only when the strip's area is dirty
 * or its axis range changed. The axis is found under the layer key cut before its last "Range".
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;

/**
 * 值轴区域的背景层。
 * 在值轴区域绘制背景矩形。
 * 当值轴变化或图表脏标记时，重新绘制背景。
 */
public final class BackgroundLayer extends BaseLayer {

    public BackgroundLayer(String interval) {
        super(interval);
    }

    @Override
    public final void draw(Canvas canvas) {
        ChartManager manager = ChartManager.getInstance();
        String intervalRaw = this.getInterval();
        String interval = intervalRaw.substring(0, intervalRaw.lastIndexOf("Range"));
        ChartArea chart = manager.charts.get(intervalRaw);
        ValueAxis valueAxis = manager.views.get(interval);
        // 当图表脏或值轴变化时重绘
        if (chart.dirty || valueAxis.needsUpdate) {
            canvas.drawRect(chart.bounds(), paint);
        }
    }
}
