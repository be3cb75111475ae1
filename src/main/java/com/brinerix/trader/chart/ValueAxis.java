/*
 * Maps data values to y pixels for one chart. update merges the chart's ".m" and ".s" value ranges
 * and lets adjustRange reshape the result. When the range or the chart area changed, it recomputes
 * the pixel scale and the tick list. toPixel and toPixelLength then use that scale, with higher
 * values nearer the top. Subclasses override adjustRange or computeTicks. computeStep reads the
 * chart's "Range.m" label layer for the text height, so that layer must be registered before ticks
 * are computed.
 */
package com.brinerix.trader.chart;

import java.util.ArrayList;

/**
 * 值轴（Y 轴），继承自 ChartItem。
 * 负责管理图表的 Y 轴范围、坐标映射（值→像素）和刻度标签显示。
 *
 * 核心计算逻辑：
 * 1. update() - 计算新的 Y 轴范围和刻度
 * 2. toPixel(value) - 将数据值转为 Y 像素坐标
 * 3. toPixelLength(value) - 将数据值长度转为像素长度
 * 4. adjustRange(bounds) - 可覆写的范围调整钩子（如 NonNegativeAxis）
 *
 * 可覆写方法 adjustRange, computeStep, computeTicks 构成模板方法模式。
 */
public class ValueAxis extends ChartItem {
    // 值范围
    boolean needsUpdate; // 标记是否需要重新绘制
    double minValue;   // Y 轴最小值
    double maxValue;   // Y 轴最大值
    /**
     * Pixels per data unit; set to zero when max does not exceed min.
     */
    private double pixelsPerUnit; // 每单位值对应的像素数
    private int topPixel;     // Y 轴顶部像素坐标
    private int bottomPixel;  // Y 轴底部像素坐标
    public int topPadding;    // 顶部内边距
    public int bottomPadding; // 底部内边距
    private int cachedCount;
    private double cachedMax;
    protected ArrayList<Double> tickValues; // 刻度值列表

    public ValueAxis(String key) {
        super(key);
        this.needsUpdate = true;
        // Inverted start values make the first computed range compare as changed.
        this.minValue = Double.MAX_VALUE;     // 初始最小值（极大）
        this.maxValue = -Double.MAX_VALUE;    // 初始最大值（极小）
        this.pixelsPerUnit = 0.0D;
        this.cachedCount = -1;
        this.cachedMax = -Double.MAX_VALUE;
        this.topPadding = this.bottomPadding = 0;
        this.topPixel = this.bottomPixel = 0;
        this.tickValues = new ArrayList<>();
    }

    public final double getRange() {
        return this.maxValue - this.minValue;
    }

    public final int getPixelHeight() {
        return Math.max(0, this.bottomPixel - this.topPixel);
    }

    public final ArrayList<Double> getTickValues() {
        return this.tickValues;
    }

    /**
     * 将数据值转换为 Y 像素坐标
     * @param value 数据值
     * @return Y 像素坐标（最大值对应顶部，最小值对应底部）
     */
    public final int toPixel(double value) {
        // Values outside the range clamp to the top or bottom pixel; values inside are rounded.
        // With top 10, max 100, 2 px per unit and value 90.2: 10 + (int)(19.6 + 0.5) = 30.
        return value >= maxValue ? topPixel :
               value <= minValue ? bottomPixel :
               pixelsPerUnit > 0 ? topPixel + (int)((maxValue - value) * pixelsPerUnit + 0.5) :
               topPixel;
    }

    /**
     * 将数据值长度转换为像素长度
     * @param length 数据值长度
     * @return 像素长度
     */
    public final int toPixelLength(double length) {
        // Adding 1.5 before truncating rounds the result and adds one pixel: 10 units at 2 px per
        // unit give 21.
        return (int)(length * pixelsPerUnit + 1.5);
    }

    /**
     * 更新值轴范围和刻度
     * 流程：获取范围 → 调用 adjustRange 适配 → 检查变化 → 计算像素映射 → computeTicks
     */
    public final void update() {
        double minV = Double.MAX_VALUE;
        double maxV = -Double.MAX_VALUE;

        // 从指标注册表获取当前图表的值范围
        ChartManager mgr = ChartManager.getInstance();
        // The ".m" and ".s" ranges are merged. If neither exists, min and max keep the inverted
        // sentinels.
        ValueRange indicatorRange = mgr.indicators.get(this.getName() + ".m");
        if (indicatorRange != null) {
            minV = Math.min(Double.MAX_VALUE, indicatorRange.minValue);
            maxV = Math.max(-Double.MAX_VALUE, indicatorRange.maxValue);
        }
        indicatorRange = mgr.indicators.get(this.getName() + ".s");
        if (indicatorRange != null) {
            minV = Math.min(minV, indicatorRange.minValue);
            maxV = Math.max(maxV, indicatorRange.maxValue);
        }

        // 创建 Bounds 并调用 adjustRange（子类可覆写此方法调整范围）
        Bounds bounds = new Bounds(minV, maxV);
        // adjustRange edits bounds in place, and the adjusted values are read back next.
        this.adjustRange(bounds);
        double newMin = bounds.min;
        double newMax = bounds.max;

        // 如果范围未变化且图表不在脏状态，则跳过
        ChartArea chart = ChartManager.getInstance().charts.get(this.getInterval());
        // Without a chart area nothing is recomputed. Otherwise work happens when a bound moved or
        // the area is dirty.
        if (chart != null && (this.minValue != newMin || this.maxValue != newMax || chart.dirty)) {
            this.needsUpdate = true;
            this.minValue = newMin;
            this.maxValue = newMax;
            this.tickValues.clear();

            // 计算像素范围（考虑 padding）
            int topPx = chart.top + this.topPadding;
            // The bottom pixel is one above chart.bottom so the lowest value lands inside the
            // area.
            int bottomPx = chart.bottom - this.bottomPadding - 1;

            if (topPx >= bottomPx) {
                // With no room between the paddings, min is set equal to max so getRange is zero
                // and layers that check it skip drawing. The old top and bottom pixels are kept.
                this.minValue = this.maxValue;
            } else {
                this.topPixel = topPx;
                this.bottomPixel = bottomPx;

                if (this.maxValue > this.minValue) {
                    // Pixels 10 to 210 over values 0 to 100 give 2 pixels per unit.
                    this.pixelsPerUnit = (double)(this.bottomPixel - this.topPixel) / (this.maxValue - this.minValue);
                    this.computeTicks();
                } else {
                    this.pixelsPerUnit = 0.0D;
                }
            }
        }
    }

    /**
     * 调整值范围（可覆写方法）
     * 基类实现：如果 min==max 则扩展为 [-1, 1]
     * NonNegativeAxis 覆写此方法确保 min/max 不为负
     * @param bounds 包含 min/max 的容器，可修改
     */
    protected void adjustRange(ValueAxis.Bounds bounds) {
        // A flat range such as [5, 5] becomes [-1, 1] so there is a span to scale.
        if (bounds.min == bounds.max) {
            bounds.min = -1.0D;
            bounds.max = 1.0D;
        }
    }

    /**
     * 计算刻度步长（可覆写方法）
     * 确保标签之间有足够的像素间距
     * @return 刻度步长（如 1, 2, 5, 10, 20, 50 等）
     */
    protected double computeStep() {
        ChartManager mgr = ChartManager.getInstance();
        AxisLabelLayer mainLabel = (AxisLabelLayer) mgr.drawers.get(this.getName() + "Range.m");

        int pixelHeight = this.getPixelHeight();
        // Ticks must be more than 1.5 label heights apart. If the axis holds at most one such gap,
        // half its height is used instead.
        int minPixelStep = (int)((double)mainLabel.textHeight * 1.5D);
        // 轴高度不足以容纳两个刻度间距时，改用一半高度
        if (pixelHeight / minPixelStep <= 1) {
            // Half the height means at most about two ticks fit.
            minPixelStep = pixelHeight >> 1;
        }

        double range = this.getRange();
        double step;
        // A fractional range is scaled by ten at most twice to pick the starting power. Range 0.5
        // starts at 0.1, while a whole range such as 40 starts at 1.
        int exp10 = 0;

        // 找到合适的 10 的幂次（最多到 10^-2）
        while (exp10 > -2 && Math.floor(range) < range) {
            range *= 10.0D;
            --exp10;
        }

        // 尝试 1×10^n, 2×10^n, 5×10^n 序列
        while (true) {
            // Tries 1, 2 and 5 times each power of ten, rising, and keeps the first whose pixel
            // length exceeds the minimum. At 2 px per unit with a 30 px minimum: 10 gives 21 px
            // and 20 gives 41 px, so the step is 20.
            step = Math.pow(10.0D, exp10) * 1.0D; // 尝试步长 1
            if (this.toPixelLength(step) > minPixelStep) {
                break;
            }
            step = Math.pow(10.0D, exp10) * 2.0D; // 尝试步长 2
            if (this.toPixelLength(step) > minPixelStep) {
                break;
            }
            step = Math.pow(10.0D, exp10) * 5.0D; // 尝试步长 5
            if (this.toPixelLength(step) > minPixelStep) {
                break;
            }
            ++exp10;
        }

        return step;
    }

    /**
     * 计算刻度值列表
     * 根据步长从上到下生成刻度值（可覆写方法）
     */
    protected void computeTicks() {
        this.tickValues.clear();
        double step = this.computeStep();
        // A step of zero or less leaves the list empty; the negated test also skips NaN.
        if (!(step <= 0.0D)) {
            // Ticks start at the largest multiple of the step not above max and go down while
            // above min. The first tick is added before the check. Max 97, min 12 and step 20 give
            // 80, 60, 40 and 20.
            double tickValue = Math.floor(this.maxValue / step) * step;
            do {
                this.tickValues.add(Double.valueOf(tickValue));
                tickValue -= step;
            } while (tickValue > this.minValue);
        }
    }

    /** 值范围容器 */
    protected final class Bounds {
        public double min;
        public double max;

        public Bounds(double min, double max) {
            this.min = min;
            this.max = max;
        }
    }
}
