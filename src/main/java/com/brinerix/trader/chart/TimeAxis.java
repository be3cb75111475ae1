package com.brinerix.trader.chart;

import com.brinerix.trader.util.DensityUtil;

/**
 * 时间轴，继承自 {@link ChartItem}，管理 K 线图的时间维度和视口（ViewPort）。
 *
 * 核心功能：
 * 1. 缩放等级管理：scaleIndex 在 0~15 级别之间调整，控制 K 线宽度+间距
 *    WIDTH_STEPS 共 16 级，每级的 K 线宽度和间距
 *    scaleIndex=3 为默认缩放
 * 2. 视口定位：firstIndex 表示可视区域第一根 K 线的索引
 * 3. 坐标转换：indexToX() 将 K 线索引转换为像素 X 坐标
 * 4. 光标管理：focusIndex(聚焦K线)
 */
public final class TimeAxis extends ChartItem {
    // =================== 缩放等级定义 ===================
    /** 每级缩放的 K 线宽度 */
    private static final int[] WIDTH_STEPS = {
        3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33
    };
    /** 每级缩放的 K 线间隙 */
    private static final int[] GAP_STEPS = {
        2, 3, 3, 3, 3, 3, 3, 5, 5, 5, 5, 5, 7, 7, 7, 9
    };

    // =================== 布局属性 ===================
    /** K 线图左侧边距（4dp） */
    public int marginLeft;
    /** K 线图右侧边距（4dp） */
    public int marginRight;

    /** 标记视口是否变化，需要重绘 */
    boolean dirty;
    /** 时间轴在图表中的 X 偏移 */
    int offset;
    /** 时间轴可用长度（像素） */
    int length;
    /** 第一根可见 K 线槽位的 X 坐标 */
    int originX;

    // =================== 缩放状态 ===================
    /** 当前缩放等级索引 0~15 */
    int scaleIndex;
    /** 上一次缩放等级索引（用于检测缩放变化） */
    int lastScaleIndex;

    // =================== 数据范围 ===================
    /** 可视 K 线的最小索引 */
    int minIndex;
    /** 最大可用 K 线数 */
    int maxCount;

    // =================== 视口位置（viewport） ===================
    /** 视口第一根可见 K 线的索引（-1 表示自动跟随最新数据） */
    int firstIndex;
    /** 当前聚焦的 K 线索引 */
    int focusIndex;
    /** 当前可见 K 线数量 */
    int visibleCount;
    /** 悬停光标所在的 K 线索引 */
    int hoverIndex;

    public TimeAxis(String key) {
        super(key);
        this.dirty = true;          // 初始为脏
        this.offset = this.length = this.originX = 0;
        this.scaleIndex = 3;          // 默认缩放等级
        this.lastScaleIndex = -1;     // 无缩放变化
        this.minIndex = -1;           // 无最小限制
        this.maxCount = 0;
        this.firstIndex = -1;         // 自动跟随最新数据
        this.focusIndex = -1;         // 无聚焦 K 线
        this.visibleCount = 0;
        this.hoverIndex = -1;
        // 将边距从 dp 转为像素
        this.marginLeft = (int) DensityUtil.applyDimension(1, 4.0F);
        this.marginRight = (int) DensityUtil.applyDimension(1, 4.0F);
    }

    /**
     * 获取 K 线宽度
     * @return 像素宽度
     */
    public final int getStepWidth() {
        // scaleIndex must stay within 0..15. setScaleIndex clamps it, but direct field writes are
        // unchecked.
        return WIDTH_STEPS[this.scaleIndex];
    }

    /**
     * 获取 K 线间隙（间距）
     * @return 像素宽度
     */
    private int getGapWidth() {
        return GAP_STEPS[this.scaleIndex];
    }

    /**
     * 获取每根 K 线的总宽度（宽度 + 间隙）
     * @return 像素宽度
     */
    public final int getSlotWidth() {
        // At the default level 3, the slot is 9 + 3 = 12 px.
        return this.getStepWidth() + this.getGapWidth();
    }

    /**
     * K 线中心相对槽位左边界的偏移
     * @return 像素偏移
     */
    public final int getCenterOffset() {
        // The gap sits left of the bar, so the centre is the gap plus half the width: 3 + 4 = 7 at
        // level 3.
        return this.getGapWidth() + (this.getStepWidth() >> 1);
    }

    /**
     * 可见区域末尾索引（不超过 maxCount）
     */
    public final int getLastVisibleIndex() {
        // The end is exclusive and capped at maxCount.
        return Math.min(this.firstIndex + this.visibleCount, this.maxCount);
    }

    /** 减去左右边距后的宽度（不小于 0） */
    public final int toLeftEdge(int value) {
        // Subtracts both margins. The result is zero when the value is narrower than the margins.
        return Math.max(value - (this.marginLeft + this.marginRight), 0);
    }

    /**
     * 根据可见 K 线数量计算起始索引
     * @param count 可见 K 线数量
     * @return 数据索引，-1 表示无效
     */
    public final int pixelToIndex(int count) {
        // When following the latest data, the start shows the last count candles but not before
        // the series start index; with no data, it returns -1. Otherwise, the current end stays
        // fixed: first 100, visible 50 and count 40 give 110, then clamped.
        if (this.firstIndex < 0) {
            KLineSeries series = ChartManager.getInstance().seriesByKey.get(this.getSymbol());
            if (series.candles.size() > 0) {
                int index = Math.max(series.candles.size() - count, series.getStartIndex());
                return index;
            } else {
                return -1;
            }
        } else {
            int index = Math.max(0, this.firstIndex + Math.max(this.visibleCount, 1) - Math.max(count, 1));
            return this.clampIndex(index);
        }
    }

    /**
     * 更新时间轴布局
     * 在数据变化或缩放变化时调用，重新计算 firstIndex 和 visibleCount
     *
     * 逻辑分支：
     * 1. visibleCount <= 0：第一次初始化
     * 2. lastScaleIndex == scaleIndex：缩放不变，仅处理可见 K 线数量调整
     * 3. 缩放变化：以聚焦 K 线（或最后一根可见 K 线）为锚点调整 firstIndex
     */
    final void updateLayout() {
        int newFirst; // 新的 firstIndex
        // Only whole slots count: length 500 with slot 12 gives 41.
        int displayCount = this.length / this.getSlotWidth(); // 显示的 K 线数量
        if (this.visibleCount <= 0) {
            // 分支1：首次显示
            newFirst = this.pixelToIndex(displayCount);
        } else if (lastScaleIndex == scaleIndex) {
            // 分支2：缩放不变，仅调整可见数量
            if (displayCount > this.visibleCount) {
                // Growing moves the start left by the added count so the right end stays put.
                newFirst = this.clampIndex(firstIndex - (displayCount - this.visibleCount));
            } else if (displayCount < this.visibleCount) {
                if (this.maxCount >= this.visibleCount) {
                    // The difference is negative here, so the start moves right: visible 50 to 40
                    // shifts first 100 to 110.
                    newFirst = this.clampIndex(firstIndex - (displayCount - this.visibleCount));
                } else if (this.maxCount - this.firstIndex >= displayCount) {
                    newFirst = this.maxCount - displayCount;
                } else {
                    newFirst = this.firstIndex;
                }
            } else {
                newFirst = this.firstIndex;
            }
        } else {
            // 分支3：缩放变化，以锚点为中心按比例重新计算 firstIndex
            int centerIndex;
            if (this.focusIndex >= 0) {
                centerIndex = this.focusIndex;
            } else {
                centerIndex = this.getLastVisibleIndex() - 1;
            }
            // Keeps the anchor at the same share of the view. For example, anchor 199, first 150,
            // visible 50 and display 100 give 199 - 49*2 = 101.
            newFirst = this.clampIndex(centerIndex - (int)((double)(centerIndex - this.firstIndex) * (double) displayCount / (double) this.visibleCount));
        }
        // Recorded so the next call takes the unchanged-scale branch until the level changes
        // again.
        this.lastScaleIndex = this.scaleIndex;
        // 更新视口参数
        if (this.firstIndex != newFirst) {
            this.firstIndex = newFirst;
            this.dirty = true;
        }
        if (this.visibleCount != displayCount) {
            this.visibleCount = displayCount;
            this.dirty = true;
        }
        // Slots are right-aligned, and leftover pixels go to the left. Offset 0, length 500 and
        // slot 12 give 41 slots and originX 8.
        this.originX = this.offset + this.length - displayCount * this.getSlotWidth();
    }

    /**
     * 限制索引在有效范围内
     * @param index 候选索引
     * @return 有效索引，无数据时返回 -1
     */
    final int clampIndex(int index) {
        // With no data, it returns -1. Otherwise the index stays within minIndex..maxCount-1;
        // minIndex wins if it is larger, even when negative.
        if (this.maxCount <= 0) {
            return -1;
        } else if (index < this.minIndex) {
            return this.minIndex;
        } else {
            int max = Math.max(this.minIndex, this.maxCount - 1);
            return index > max ? max : index;
        }
    }

    /** 焦点索引超出可见范围时清除 */
    final void clampFocus() {
        // Focus is kept only inside [firstIndex, lastVisibleIndex).
        if (this.focusIndex < this.firstIndex) {
            this.focusIndex = -1;
        } else {
            if (this.focusIndex >= this.getLastVisibleIndex()) {
                this.focusIndex = -1;
            }
        }
    }

    /**
     * K 线索引转槽位左边界像素坐标
     * @param index K 线索引
     * @return 槽位左边界 X
     */
    public final int indexToX(int index) {
        return this.originX + this.getSlotWidth() * (index - this.firstIndex);
    }

    /**
     * K 线索引转 K 线左边界（跳过间隙）
     * @param index K 线索引
     * @return K 线左边界 X
     */
    public final int indexToBarLeft(int index) {
        return this.indexToX(index) + this.getGapWidth();
    }

    /**
     * K 线索引转中心 X 坐标（用于十字光标、指标线绘制）
     * @param index K 线索引
     * @return K 线中心 X
     */
    public final int indexToCenterX(int index) {
        return this.indexToX(index) + this.getCenterOffset();
    }

    /**
     * 设置缩放等级
     * @param level 目标等级（会自动 clamp 到 0~15 范围）
     */
    public final void setScaleIndex(int level) {
        this.scaleIndex = level;
        if (this.scaleIndex < 0) {
            this.scaleIndex = 0;
        } else if (this.scaleIndex >= WIDTH_STEPS.length) {
            this.scaleIndex = WIDTH_STEPS.length - 1;
        }
        // 同步到当前模板设置
        TemplateSetting tmpl = ChartManager.getInstance().getTemplate(this.getSymbol());
        if (this.scaleIndex != tmpl.timelineScale) {
            tmpl.timelineScale = this.scaleIndex;
            tmpl.save(); // 保存设置变更
        }
    }

    /** 拖动开始时的 firstIndex */
    private int dragStartIndex = -1;
    /** 双指缩放开始时的缩放等级 */
    private int zoomStartScale;

    /** 记录拖动起点 */
    public final void startDrag() {
        this.dragStartIndex = this.firstIndex;
    }

    /** 清除聚焦 K 线（十字光标） */
    public final void resetCursor() {
        this.focusIndex = -1;
    }

    /**
     * 按拖动距离平移视口
     * @param dx 相对拖动起点的像素距离，向右为正（显示更早的 K 线）
     */
    public final void dragBy(int dx) {
        if (this.dragStartIndex < 0) {
            return;
        }
        // One slot of movement shifts one candle; the view stops where the newest candle reaches
        // the right edge. For example, slot 12 and dx 36 from first 100 give 97.
        int index = this.dragStartIndex - dx / this.getSlotWidth();
        index = this.clampIndex(Math.min(index, this.maxCount - this.visibleCount));
        if (index != this.firstIndex) {
            this.firstIndex = index;
            this.dirty = true;
            this.clampFocus();
        }
    }

    /** 记录缩放起点 */
    public final void startZoom() {
        this.zoomStartScale = this.scaleIndex;
    }

    /**
     * 按双指距离比例缩放：选择宽度最接近起始宽度乘以 zoom 的等级
     * @param zoom 当前双指距离与起始距离之比
     */
    public final void zoomBy(float zoom) {
        // Level 3 (9 px) pinched out to 2.0 aims at 18 px, which picks level 8 (19 px).
        float target = WIDTH_STEPS[this.zoomStartScale] * zoom;
        int level = 0;
        for (int i = 1; i < WIDTH_STEPS.length; i++) {
            if (Math.abs(WIDTH_STEPS[i] - target) < Math.abs(WIDTH_STEPS[level] - target)) {
                level = i;
            }
        }
        if (level != this.scaleIndex) {
            this.setScaleIndex(level);
            this.updateLayout();
            this.dirty = true;
        }
    }

    /**
     * 根据像素 X 设置聚焦 K 线索引
     * @param pixelX X 像素坐标
     */
    public final void setFocusFromX(int pixelX) {
        // Integer division picks the slot. For example, originX 8, slot 12 and pixelX 35 give
        // firstIndex + 2.
        this.focusIndex = this.firstIndex + (pixelX - this.originX) / this.getSlotWidth();
        this.clampFocus();
    }
}
