package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 十字光标竖线。
 * 在当前聚焦的 K 线位置绘制一条垂直竖线。
 *
 * 主要功能：
 * 1. 在 focusIndex 对应的 X 坐标绘制竖线
 * 2. 键以 "m" 结尾时，从图表顶部 + 图例文字高度开始绘制（避开图例）
 * 3. 其他情况从图表顶部开始绘制
 * 4. 到图表底部结束
 *
 * focusIndex 为负时不绘制任何内容。
 */
public final class CursorLine extends ChartLayer {

    /** 竖线画笔 */
    private Paint linePaint;

    public CursorLine(String key) {
        super(key);
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void applyColorScheme(ColorPalette s) {
        // The colour is fixed and ignores the palette.
        this.linePaint.setColor(-7829368); // 灰色 (0xFF888888)
    }

    /**
     * 绘制十字光标竖线
     * 从图表顶部到底部绘制一条垂直线
     */
    @Override
    public final void draw(Canvas canvas) {
        ChartManager mgr = ChartManager.getInstance();
        // focusIndex is -1 when nothing is focused. TimeAxis.clampFocus also resets it to -1 once
        // it leaves the visible range.
        TimeAxis viewport = mgr.viewports.get(this.getSymbol());
        // 确认有有效的聚焦位置
        if (viewport.focusIndex >= 0) {
            // x is the bar centre, the same column as the candle's vertical line.
            ChartArea chart = mgr.charts.get(this.getInterval());
            // 计算 X 坐标
            int x = viewport.indexToCenterX(viewport.focusIndex);
            int top = chart.top;
            // 键以 "m" 结尾时，跳过图例绘制区域
            if (this.getInterval().endsWith("m")) {
                top += OhlcLegend.measureTextHeight();
            }
            canvas.drawLine(x, top, x, chart.bottom, this.linePaint);
        }
    }
}
