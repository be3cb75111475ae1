package com.brinerix.trader.chart;

import android.graphics.Canvas;

/**
 * 图表层抽象基类。
 * 代表 K 线图中的一个绘制层（如 K 线、指标线、轴标签等）。
 *
 * 继承自 {@link ChartItem}，增加了 applyColorScheme 和 draw 两个抽象方法。
 */
public abstract class ChartLayer extends ChartItem {

    /**
     * Subclasses are stored in ChartManager.drawers under this same key.
     */
    public ChartLayer(String key) {
        super(key);
    }

    /**
     * 绘制此图层
     * @param canvas 画布
     */
    public abstract void draw(Canvas canvas);

    /**
     * 应用颜色方案
     * @param colorPalette 颜色方案
     */
    public abstract void applyColorScheme(ColorPalette colorPalette);
}
