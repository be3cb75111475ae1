/*
 * Draws the visible candles of one symbol as OHLC bars: a one-pixel line from high to low, an open
 * tick on the left and a close tick on the right. Bars are gathered into three paths by comparing
 * close with open. Two paints fill them: rising bars get one colour, and flat and falling bars
 * share the other, so each path needs one drawPath call. The time axis supplies the index range
 * and x positions, and the value axis maps prices to y. Nothing is drawn while the value range is
 * zero or the series is empty.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * K 线绘制器（OHLC 柱样式），使用三组 Path + Paint 批量绘制上涨/平盘/下跌的 K 线。
 *
 * 绘制逻辑：
 * - 上涨：使用 upPaint（0xFF49C043）
 * - 平盘/下跌：使用 downPaint（0xFFCC1414）
 * - 每根 K 线包含：从 high 到 low 的竖线、左侧开盘价短横、右侧收盘价短横
 */
public final class CandleRenderer extends ChartLayer {
    /** 上涨画笔（FILL 样式） */
    private Paint upPaint;
    /** 平盘/下跌画笔（FILL 样式） */
    private Paint downPaint;

    public CandleRenderer(String id) {
        super(id);

        // 初始化上涨画笔
        this.upPaint = new Paint();
        this.upPaint.setStyle(Paint.Style.FILL);

        // 初始化下跌画笔
        this.downPaint = new Paint();
        this.downPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Colours are set as fixed values in draw, so the palette is not read.
     */
    @Override
    public final void applyColorScheme(ColorPalette scheme) {
        // K 线渲染器不需要颜色方案
    }

    /**
     * 绘制 K 线
     * 使用三个独立的 Path，分别对应上涨/平盘/下跌
     */
    @Override
    public final void draw(Canvas canvas) {
        ChartManager mgr = ChartManager.getInstance();
        ChartArea chart = mgr.charts.get(this.getInterval());
        TimeAxis viewport = mgr.viewports.get(this.getSymbol());
        ValueAxis view = mgr.views.get(this.getInterval());
        // A zero range means ValueAxis.update has not set a usable scale.
        if (view.getRange() != 0.0D) {
            KLineSeries series = mgr.seriesByKey.get(this.getSymbol());
            if (series.candles.size() > 0) {
                int startIdx = viewport.firstIndex;
                int endIdx = viewport.getLastVisibleIndex();

                // 优化：如果 range/viewport 均未变化，只重绘最后 2 根
                if (!chart.dirty && !viewport.dirty && !view.needsUpdate) {
                    // When the area, the viewport and the value axis are all unchanged, only the
                    // last bars are redrawn over the existing frame. With endIdx 120 the loop
                    // covers indexes 118 and 119.
                    startIdx = Math.max(startIdx, endIdx - 2);
                }

                float slotWidth = viewport.getSlotWidth();
                // Each tick is half the bar width plus one. At width 9 a tick is 5 px: the open
                // tick runs from the bar's left edge past the centre line, and the close tick runs
                // from the centre line to the bar's right edge.
                int candleWidth = 1 + (viewport.getStepWidth() >> 1);
                int left = viewport.indexToBarLeft(startIdx);
                int centerX = viewport.indexToCenterX(startIdx);

                // 三组 Path 分别用于上涨、平盘、下跌
                Path upPath = new Path();
                Path midPath = new Path();
                Path downPath = new Path();

                for (int i = startIdx; i < endIdx; i++) {
                    KLineSeries.Candle candle = series.candles.get(i);
                    int highY = view.toPixel(candle.high);
                    int lowY = view.toPixel(candle.low);
                    // y grows downward, so lowY lies below highY. The minimum of 1 keeps a bar
                    // whose high equals its low visible as one pixel.
                    int bodyHeight = Math.max(lowY - highY, 1); // 竖线高度

                    // Prices are compared directly, so only an exact open-close match goes to the
                    // flat path.
                    if (candle.close > candle.open) {
                        // 上涨
                        int closeY = view.toPixel(candle.close);
                        int openY = view.toPixel(candle.open);

                        // 竖线（从 high 到 low）
                        upPath.addRect(centerX, highY, centerX + 1, highY + bodyHeight, Path.Direction.CW);
                        // 左侧开盘价短横
                        upPath.addRect(left, openY, left + candleWidth, openY + 1, Path.Direction.CW);
                        // 右侧收盘价短横
                        upPath.addRect(centerX, closeY, centerX + candleWidth, closeY + 1, Path.Direction.CW);

                    } else if (candle.close == candle.open) {
                        // 平盘
                        int pixelY = view.toPixel(candle.close);

                        // 竖线
                        midPath.addRect(centerX, highY, centerX + 1, highY + bodyHeight, Path.Direction.CW);
                        // 左侧开盘价短横
                        midPath.addRect(left, pixelY, left + candleWidth, pixelY + 1, Path.Direction.CW);
                        // 右侧收盘价短横
                        midPath.addRect(centerX, pixelY, centerX + candleWidth, pixelY + 1, Path.Direction.CW);

                    } else {
                        // 下跌
                        int openY = view.toPixel(candle.open);
                        int closeY = view.toPixel(candle.close);

                        // 竖线
                        downPath.addRect(centerX, highY, centerX + 1, highY + bodyHeight, Path.Direction.CW);
                        // 左侧开盘价短横
                        downPath.addRect(left, openY, left + candleWidth, openY + 1, Path.Direction.CW);
                        // 右侧收盘价短横
                        downPath.addRect(centerX, closeY, centerX + candleWidth, closeY + 1, Path.Direction.CW);
                    }

                    // 下一根 K 线位置
                    left = (int) (slotWidth + (float) left);
                    // Both x positions advance by one slot per candle. The slot width is an
                    // integer, so truncating each step adds no drift.
                    centerX = (int) (slotWidth + (float) centerX);
                }

                mgr.dataByKey.get(this.getSymbol());
                this.upPaint.setColor(-11943869);  // 上涨颜色 (0xFF49C043)
                this.downPaint.setColor(-3402732); // 下跌颜色 (0xFFCC1414)

                // 批量绘制
                canvas.drawPath(upPath, this.upPaint);
                // Flat bars keep their own path but use the falling paint.
                canvas.drawPath(midPath, this.downPaint);
                canvas.drawPath(downPath, this.downPaint);
            }
        }
    }
}
