/*
 * A value axis that floors both bounds at zero before update uses them. A range of [-5, 30]
 * becomes [0, 30], and an all-negative range collapses to [0, 0].
 */
package com.brinerix.trader.chart;

/**
 * 非负值轴。
 *
 * 核心逻辑：将 min 和 max 裁剪为非负数。
 */
public final class NonNegativeAxis extends ValueAxis {

    public NonNegativeAxis(String id) {
        super(id);
    }

    @Override
    protected final void adjustRange(ValueAxis.Bounds bounds) {
        // 确保最小值不为负数
        if (bounds.min < 0.0) {
            bounds.min = 0.0;
        }
        // 确保最大值不为负数
        if (bounds.max < 0.0) {
            bounds.max = 0.0;
        }
    }
}
