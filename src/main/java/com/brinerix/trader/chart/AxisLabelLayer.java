/*
 * Draws the value-axis strip for one chart and measures how wide its labels are. At each tick
 * value from the paired ValueAxis it draws a short stroke at both edges of the strip and a centred
 * number label. The layer key carries a "Range" suffix: the full key looks up the strip's own
 * ChartArea, and the key cut before its last "Range" looks up the ValueAxis. initFormats must run
 * before draw or measureLabelWidth, since both formatters start out null. Drawn labels drop
 * trailing zeros, while measured labels keep every fraction digit.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brinerix.trader.util.DensityUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 轴标签层。
 * 负责绘制刻度短线和刻度标签文字。
 *
 * 主要功能：
 * 1. 在轴两侧绘制刻度短线
 * 2. 绘制 Y 轴数字标签
 * 3. 支持显示单位前缀
 * 4. 按字体度量计算文字高度
 */
public final class AxisLabelLayer extends ChartLayer {

    /** 是否显示单位前缀 */
    public boolean showUnit;
    /** 数字格式化器，用于绘制时格式化值 */
    private NumberFormat labelFormat;
    /** 数字格式化器，用于测量时格式化值 */
    private NumberFormat measureFormat;
    /** 文字画笔 */
    private final Paint textPaint;
    /** 刻度线画笔（STROKE 样式） */
    private final Paint gridPaint;
    /** 刻度短线长度（4dp） */
    private final int padding;
    /** 文字高度（像素） */
    final int textHeight;
    /** 文字基线偏移量 */
    private final int textBaseline;

    public AxisLabelLayer(String id) {
        super(id);
        this.showUnit = false;

        // 初始化文字画笔
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        // Centre alignment makes the x passed to drawText the middle of the label, which draw sets
        // to the strip's centre.
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize((int) DensityUtil.applyDimension(2, 10.0F));

        // 计算文字高度
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        // Full line height from the top to the bottom of the font metrics, rounded up.
        // ValueAxis.computeStep also reads it to space ticks 1.5 text heights apart.
        this.textHeight = (int) Math.ceil(metrics.bottom - metrics.top);
        // Offset from a tick's y to the text baseline so the text box is centred on the tick.
        // metrics.top is negative, so top -11 with height 14 gives -7 + 11 = 4.
        this.textBaseline = -(this.textHeight >> 1) - (int) metrics.top;

        // 初始化刻度线画笔
        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.STROKE);
        // Length of each tick stroke, also added on both sides of a measured label.
        this.padding = (int) DensityUtil.applyDimension(1, 4.0F);
    }

    /**
     * 初始化数字格式化器
     * 创建两套格式化器：一套用于绘制标签，一套用于测量标签宽度
     */
    public final void initFormats() {
        // 绘制用格式化器
        this.labelFormat = NumberFormat.getNumberInstance(Locale.US);
        // Locale.US fixes '.' as the decimal point, and grouping off keeps large values free of
        // separators.
        this.labelFormat.setGroupingUsed(false);
        ChartManager mgr = ChartManager.getInstance();
        // Only a maximum is set, so trailing zeros are dropped: with 2 decimals, 1.50 is drawn as
        // "1.5".
        this.labelFormat.setMaximumFractionDigits(mgr.priceDecimals);

        // 测量用格式化器（固定小数位数，按最宽情况测量）
        this.measureFormat = NumberFormat.getNumberInstance(Locale.US);
        this.measureFormat.setGroupingUsed(false);
        this.measureFormat.setMaximumFractionDigits(ChartManager.getInstance().priceDecimals);
        // Fixing the minimum as well keeps every fraction digit, so 1.5 measures as "1.50".
        this.measureFormat.setMinimumFractionDigits(ChartManager.getInstance().priceDecimals);
    }

    @Override
    public final void applyColorScheme(ColorPalette colors) {
        this.textPaint.setColor(colors.getFillColor(1));  // 文字使用填充#1 颜色
        this.gridPaint.setColor(colors.getStrokeColor(1));// 刻度线使用描边#1 颜色
    }

    /**
     * 绘制刻度线和标签
     * 只在值轴范围有效且图表脏或值轴变化时重绘
     */
    @Override
    public final void draw(Canvas canvas) {
        ChartManager mgr = ChartManager.getInstance();
        String intervalRaw = this.getInterval();
        // The full key finds the strip's area. The axis key is cut before the last "Range", which
        // must be present or substring throws.
        ChartArea chart = mgr.charts.get(intervalRaw);
        // 从标签键推导出所属图表的键（去掉 "Range" 后缀）
        String interval = intervalRaw.substring(0, intervalRaw.lastIndexOf("Range"));
        ValueAxis view = mgr.views.get(interval);

        // 如果范围无效或不需要更新，则跳过
        if (view.getRange() == 0 || (!chart.dirty && !view.needsUpdate)) {
            // A zero range means there is no usable scale yet. Otherwise the strip is redrawn only
            // when its area or its axis changed.
            return;
        }

        // Ticks come in the order computeTicks built them, highest value first.
        ArrayList<Double> ticks = view.getTickValues();
        if (ticks.size() == 0) {
            return;
        }

        // 确定是否显示单位
        String prefix = this.showUnit ? mgr.getUnit() : "";

        int left = chart.left;
        int right = chart.right;
        int centerX = chart.centerX();
        int count = ticks.size();

        for (int i = 0; i < count; i++) {
            double val = ticks.get(i).doubleValue();
            // toPixel clamps values outside the axis range to its top or bottom pixel.
            int py = view.toPixel(val);

            // 绘制刻度线（左短线 + 右短线）
            canvas.drawLine(left, py, left + this.padding, py, this.gridPaint);
            canvas.drawLine(right - this.padding, py, right, py, this.gridPaint);

            // 绘制标签文字
            String text = prefix + this.labelFormat.format(val);
            canvas.drawText(text, centerX, this.textBaseline + py, this.textPaint);
        }
    }

    /**
     * 测量标签文字宽度（用于布局计算）
     * @param value 数值
     * @return 标签文字宽度（像素）
     */
    public final int measureLabelWidth(double value) {
        ChartManager mgr = ChartManager.getInstance();
        String prefix = this.showUnit ? mgr.getUnit() : "";
        // The result adds padding on both sides: text 40 px wide with padding 4 gives 48.
        String text = prefix + this.measureFormat.format(value);
        // 宽度 = 文字测量宽度 + 左右 padding
        return (int) this.textPaint.measureText(text) + (this.padding << 1);
    }
}
