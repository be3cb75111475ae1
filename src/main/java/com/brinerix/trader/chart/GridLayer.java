/*
 * Lays out a vertical stack of panel groups, each with a chart on the left and its value-axis
 * strip on the right. Children are stored in pairs: a chart at an even index and its strip at the
 * next odd index. dispatchResize must run before setBounds. It gives each group a height, gives
 * every strip one shared width that grows until the visible data's labels fit, and gives each
 * chart the rest of the width. setBounds then places the groups top to bottom from those measured
 * sizes, and draw adds separator lines between them.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brinerix.trader.util.DensityUtil;

import java.lang.reflect.Array;

/**
 * 网格图表组。
 * 继承自 {@link ChartGroup}，管理交替排列的图表区域和对应的值轴区域。
 *
 * 布局结构：
 *   for each subChart: [图表（偶数索引）] + [值轴（奇数索引）]
 *
 * 主要功能：
 * 1. 按比例为各子图表分配高度
 * 2. 根据可见数据的标签宽度确定值轴宽度
 * 3. 渲染分隔线
 */
public final class GridLayer extends ChartGroup {
    /** 当前指标索引（用于自动命名子图表） */
    int indicatorIndex;
    /** 分隔线画笔 */
    private final Paint linePaint;

    public GridLayer(String key) {
        super(key);
        this.indicatorIndex = 0;
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 按给定尺寸为子图表分配宽高
     * 1. 记录自身尺寸
     * 2. 按比例把高度分配给各组图表/值轴
     * 3. 根据可见数据的标签宽度计算值轴宽度
     * @param width 可用宽度
     * @param height 可用高度
     */
    @Override
    public final void dispatchResize(int width, int height) {
        this.setMeasuredSize(width, height);
        int total = height; // 总可用高度

        // 将 total 按比例重新分配给每组（图表 + 值轴）
        int childCount = (this.children.size() + 1) >> 1; // 组数
        // One height per chart-and-strip pair; the count rounds up for an odd number of children.
        int[] heights = new int[childCount];
        // Height is split into units of total/(2n+3). Each group after the first gets two units
        // and the first keeps the rest: 3 groups in 900 px give 200, 200 and 500 for the first.
        int perChild = (int)((double) total / (childCount * 2 + 3) * 2.0D); // 比例计算
        int remaining = total;
        for (int i = childCount - 1; i > 0; --i) {
            heights[i] = perChild;
            remaining -= perChild;
        }
        heights[0] = remaining; // 第一组占剩余高度
        // 值轴宽度：最少 7 个单位，按标签宽度逐步增加
        int minScalePx = (int) DensityUtil.applyDimension(1, 8.0F);
        // The strip starts seven steps wide and grows one step at a time for each sample whose
        // labels do not fit.
        int scaleUnit = minScalePx * 7;
        int maxShift = width / 3; // 不能超过 1/3 宽度

        ChartManager mgr = ChartManager.getInstance();
        KLineSeries series = mgr.seriesByKey.get(this.getSymbol());
        if (series.candles.size() > 0) {
            TimeAxis viewport = mgr.viewports.get(this.getSymbol());

            // 构造采样点数组（对应各候选值轴宽度下的起始索引）
            int sampleCount = Math.max(0, ((maxShift - scaleUnit) / minScalePx) + 1);
            // One sample per candidate strip width from the start up to a third of the view. With
            // step 16, start 112 and a third of 400, that is 288/16 + 1 = 19 samples.
            int[] sampleIndexes = new int[sampleCount];
            int sampleOffset = scaleUnit;
            // Filled from the end, so the last entry uses the starting strip width and each
            // earlier entry uses a strip one step wider.
            for (int i = sampleIndexes.length - 1; i >= 0; --i, sampleOffset += minScalePx) {
                int leftPx = viewport.toLeftEdge(width - sampleOffset);
                // The chart width left after margins, divided by the slot width, gives how many
                // candles fit. pixelToIndex turns that count into the first visible index.
                sampleIndexes[i] = viewport.pixelToIndex(leftPx / viewport.getSlotWidth());
            }

            // 计算可见范围截止点
            int lastIndex = viewport.getLastVisibleIndex();
            // While the view follows the newest data (firstIndex below zero), the range runs to
            // the end of the series.
            if (viewport.firstIndex < 0)
                lastIndex = series.candles.size();

            // 遍历所有子图表的值范围，计算区间值并测量标签宽度
            String[] rangeKeys = {"m", "s"};
            int[] ranges = new int[2];
            ranges[0] = sampleIndexes.length;
            ranges[1] = 2;
            // Holds two values per sample, filled by computeRange; measureLabelWidth measures each
            // one as a label.
            double[][] labelWidths = (double[][])Array.newInstance(Double.TYPE, ranges);

            int widthSampleCount = 0; // 已确认需要加宽的采样数
            for (int ci = 0; ci < this.children.size() && widthSampleCount < sampleIndexes.length; ci += 2) {
                ChartArea ca = this.children.get(ci);
                // Each chart's label layer is looked up under its name plus "Range.m", the key
                // addIndicator registers.
                AxisLabelLayer axisStr = (AxisLabelLayer) mgr.drawers.get(ca.getName() + "Range.m");
                for (int ri = 0; ri < 2; ++ri) {
                    String rangeId = rangeKeys[ri];
                    ValueRange vr = mgr.indicators.get(ca.getName() + "." + rangeId);
                    // 标签放不下时加宽值轴
                    if (vr != null && vr.computeRange(sampleIndexes, lastIndex, labelWidths, null)) {
                        // Runs only when computeRange reports true. Each sample whose wider label
                        // reaches the current strip width adds one step, stopping at the first
                        // label that fits or when samples run out.
                        while (widthSampleCount < sampleIndexes.length) {
                            int maxW = Math.max(axisStr.measureLabelWidth(labelWidths[widthSampleCount][0]),
                                    axisStr.measureLabelWidth(labelWidths[widthSampleCount][1]));
                            if (maxW >= scaleUnit) {
                                scaleUnit += minScalePx;
                                ++widthSampleCount;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 奇数索引 = 值轴，宽度为 scaleUnit
        for (int i = 1; i < this.children.size(); i += 2) {
            // i >> 1 maps a child index to its group, so strips 1 and 3 take heights[0] and
            // heights[1].
            this.children.get(i).dispatchResize(scaleUnit, heights[i >> 1]);
        }
        int scrollRight = width - scaleUnit;
        // 偶数索引 = 图表，占用剩余宽度
        for (int i = 0; i < this.children.size(); i += 2) {
            this.children.get(i).dispatchResize(scrollRight, heights[i >> 1]);
        }
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom, boolean dirty) {
        // splitX uses the first chart's width from dispatchResize, so dispatchResize must run
        // first. Every chart at index i needs an axis at i+1.
        super.setBounds(left, top, right, bottom, dirty);
        if (this.children.size() > 0) {
            // Every group uses the first chart's measured width, which dispatchResize gives to all
            // charts alike.
            int splitX = left + this.children.get(0).measuredWidth; // 图表与值轴的分界
            if (!dirty) {
                // A dirty flag from either the caller or the grid itself is passed on to every
                // child.
                dirty = this.dirty;
            }
            int count = this.children.size();
            int i = 0;
            // 每组：图表在左，值轴在右，自上而下排列
            while (i < count) {
                ChartArea chart = this.children.get(i);
                // Groups stack downward, each taking its chart's height from dispatchResize.
                int chartBottom = top + chart.measuredHeight;
                chart.setBounds(left, top, splitX, chartBottom, dirty);
                int axisIndex = i + 1;
                // The strip's right edge is the grid's own right, which super.setBounds has just
                // set.
                this.children.get(axisIndex).setBounds(splitX, top, this.right, chartBottom, dirty);
                i = axisIndex + 1;
                top = chartBottom;
            }
        }
    }

    @Override
    public final void applyColors(ColorPalette palette) {
        this.linePaint.setColor(palette.getStrokeColor(1));
    }

    /**
     * 绘制分隔线
     * 顶部边框、图表与值轴的分界线、以及各组图表顶部水平线
     */
    @Override
    public final void draw(Canvas canvas) {
        if (this.children.size() > 0) {
            ChartArea firstPanel = this.children.get(0);
            ChartManager mgr = ChartManager.getInstance();
            // 第一个子面板有图例层时，偏移顶部线
            int dy = 0;
            // When the first panel has a legend layer under ".i", the top line and the divider
            // start below the legend's text height.
            if (mgr.drawers.containsKey(firstPanel.getName() + ".i")) {
                dy = OhlcLegend.measureTextHeight();
            }
            // 顶部水平线
            canvas.drawLine(this.left, this.top + dy, this.right, this.top + dy, this.linePaint);
            // 图表与值轴的分界线
            canvas.drawLine(firstPanel.right, this.top + dy, firstPanel.right, this.bottom, this.linePaint);
            // 其余各组顶部的水平线
            int count = this.children.size();
            // Starting at 2 skips the first chart, whose top line is already drawn. Each later
            // chart gets a full-width line at its top.
            for (int i = 2; i < count; i += 2) {
                firstPanel = this.children.get(i);
                int fy = firstPanel.top;
                canvas.drawLine(this.left, fy, this.right, fy, this.linePaint);
            }
        }
    }
}
