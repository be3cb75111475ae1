/*
 * Replaces the stepped ticks of ValueAxis with fixed marks at chosen multiples of ten. It walks
 * the multiples of ten from the first one at or above the minimum. As the pixels per ten units
 * grow it keeps 20 and 80, then also 50, then also 0 and 100. Nothing is marked unless four tens
 * fit in the chart's height.
 */
package com.brinerix.trader.chart;

import com.brinerix.trader.util.DensityUtil;

/**
 * 以 10 为间隔的固定刻度值轴。
 * 在 0/20/50/80/100 等固定值处显示刻度，按可用像素决定显示哪些。
 *
 * 与基类的区别：
 * - 使用固定的 10 的倍数作为刻度候选
 * - 当像素间隔足够大时才显示
 */
public final class ValueGridAxis extends ValueAxis {

    public ValueGridAxis(String id) {
        super(id);
    }

    @Override
    public final void computeTicks() {
        this.tickValues.clear();

        ChartManager mgr = ChartManager.getInstance();
        ChartArea chart = mgr.charts.get(this.getInterval());
        int pixelsPer10 = this.toPixelLength(10);

        // Four tens must fit in the chart's height: at 30 px per ten the chart needs at least 120
        // px.
        if (pixelsPer10 << 2 <= chart.bottom - chart.top) {
            double minV = Math.ceil(this.minValue / 10.0) * 10.0;
            // Math.ceil of a small negative value gives -0.0, which equals 0.0; assigning 0.0
            // stores positive zero.
            if (minV == 0.0) {
                minV = 0.0;  // 避免负零
            }

            // 根据可用像素选择显示的刻度
            if (pixelsPer10 << 2 < (int) DensityUtil.applyDimension(2, 24.0f)) {
                // 空间较小时只显示 20 和 80
                while (pixelsPer10 << 1 >= (int) DensityUtil.applyDimension(2, 8.0f)) {
                    // The loop condition does not change inside the loop, so either every multiple
                    // is checked or, when two tens are too short, none is.
                    if (minV == 20.0 || minV == 80.0) {
                        this.tickValues.add(Double.valueOf(minV));
                    }
                    minV += 10.0;
                    // The walk stops once the next multiple reaches the maximum, so the maximum
                    // itself is never marked.
                    if (!(minV < this.maxValue)) {
                        return;
                    }
                }
            } else {
                // 显示 20/50/80，空间更大时再加上 0 和 100
                while (true) {
                    // Below this spacing only 20, 50 and 80 are marked; at or above it 0 and 100
                    // are added.
                    if (pixelsPer10 < (int) DensityUtil.applyDimension(2, 8.0f)) {
                        if (minV == 20.0 || minV == 50.0 || minV == 80.0) {
                            this.tickValues.add(Double.valueOf(minV));
                        }
                    } else if (minV == 0.0 || minV == 20.0 || minV == 50.0 || minV == 80.0 || minV == 100.0) {
                        this.tickValues.add(Double.valueOf(minV));
                    }
                    minV += 10.0;
                    if (!(minV < this.maxValue)) {
                        return;
                    }
                }
            }
        }
    }
}
