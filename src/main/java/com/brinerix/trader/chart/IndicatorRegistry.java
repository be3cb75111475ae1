/*
 * Adds an indicator panel to a symbol's grid and keeps a static listener that sizes a chart from
 * its legend layer. addIndicator builds the chart and its strip and registers them, plus a value
 * range, in the shared ChartManager maps. It then asks changeIndicator to set up the indicator. On
 * success it registers the panel's seven layers under keys built from the panel name; on failure
 * it removes the panel again. The remaining members are abstract operations for subclasses.
 */
package com.brinerix.trader.chart;

import com.brinerix.trader.util.EventSource;

/**
 * 指标注册表抽象类，提供添加指标子图表的逻辑。
 */
public abstract class IndicatorRegistry {
    /** 根据主图层文字高度调整子图表尺寸的回调 */
    public static EventSource.Listener valueCallback = new EventSource.Listener() {
        @Override
        public final void onEvent(Object obj, Object param) {
            ChartArea chart = (ChartArea) obj;
            int[] dims = (int[]) param;
            ChartManager mgr = ChartManager.getInstance();
            String interval = chart.getName();
            ChartLayer drawer = mgr.drawers.get(interval + ".m");
            if (drawer instanceof TimeAxis2) {
                // The chart keeps the given width and gets 1.2 text heights of its ".m" layer: a
                // 20 px text height gives 24 px. A layer of any other type leaves the size
                // unchanged.
                chart.setMeasuredSize(dims[0], (int) (((TimeAxis2) drawer).textHeight * 1.2F));
            }
        }
    };

    /**
     * 新增指标图表
     * 1. 创建指标图表及其值轴区域，并添加到 GridLayer 中
     * 2. 创建对应的值范围
     * 3. 调用 changeIndicator 切换到指定指标类型，失败则移除子图表
     * 4. 为图表添加所有渲染层
     * @param symbol 代码
     * @param indicatorId 指标 ID
     */
    protected static void addIndicator(String symbol, String indicatorId) {
        ChartManager mgr = ChartManager.getInstance();
        GridLayer grid = (GridLayer)mgr.charts.get(symbol + ".s");
        // Nothing is created unless a grid exists under symbol + ".s".
        if (grid != null) {
            // 创建新的指标图表
            String interval = symbol + ".indic" + grid.indicatorIndex++;
            // The counter is post-incremented, so panels get .indic0, .indic1 and so on, and a
            // name is not reused within a grid after a removal.
            String fullInterval = interval + "Range";
            IndicatorSeriesChart chart = new IndicatorSeriesChart(interval);
            mgr.charts.put(interval, chart);
            grid.addChild(chart);
            // 同时创建对应值轴区域
            ChartArea rateChart = new ChartArea(fullInterval);
            mgr.charts.put(fullInterval, rateChart);
            // The chart is added before its strip, keeping the chart-at-even, strip-at-odd pairing
            // that GridLayer depends on.
            grid.addChild(rateChart);
            // 创建值范围
            ValueRange valueRange = new ValueRange2(interval + ".s");
            // Registered under the panel name plus ".s", the key that ValueAxis.update and
            // GridLayer read.
            mgr.indicators.put(valueRange.getName(), valueRange);
            // 切换到指定指标
            boolean ok = mgr.changeIndicator(interval, indicatorId);
            if (!ok) {
                // changeIndicator runs after the panel is already in the grid and the maps, so a
                // failure hands the panel to removeSubChart.
                mgr.removeSubChart(interval);
            } else {
                // 背景
                ChartLayer background = new BackgroundRenderer(interval + ".b");
                mgr.drawers.put(background.getName(), background);
                // 路径绘图器
                ChartLayer paths = new PathPainter(interval + ".g");
                mgr.drawers.put(paths.getName(), paths);
                // 折线绘图器
                ChartLayer lines = new PlotRenderer(interval + ".s");
                mgr.drawers.put(lines.getName(), lines);
                // 标签绘制器
                ChartLayer labels = new LegendRenderer(interval + ".i");
                mgr.drawers.put(labels.getName(), labels);
                // 十字光标
                ChartLayer cursorLine = new CursorLine(interval + ".t");
                mgr.drawers.put(cursorLine.getName(), cursorLine);
                // 值轴背景与标签（Y 轴）
                ChartLayer rateBg = new BackgroundLayer(fullInterval + ".b");
                mgr.drawers.put(rateBg.getName(), rateBg);
                ChartLayer rateLabel = new AxisLabelLayer(fullInterval + ".m");
                // GridLayer and ValueAxis.computeStep cast the ".m" strip layer to AxisLabelLayer.
                // initFormats follows so its formatters exist before any draw or measure.
                mgr.drawers.put(rateLabel.getName(), rateLabel);
                ((AxisLabelLayer)rateLabel).initFormats();
            }
        }
    }

    // 抽象方法
    protected abstract void toggleIndicator(String indicatorId);
    protected abstract void removeIndicator(String panelName);
    protected abstract void setIndicatorScale(String panelName, int scaleIndex);
    protected abstract ColorPalette getColorScheme();
}
