package com.brinerix.trader.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.chart.indicator.PriceMaIndicator;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The K-line chart of a screen. Its parts live in the ChartManager maps under its data source
 * name: a root group ".root" holding the time axis area ".t" at the bottom and the grid ".s" of the
 * main chart ".m" and the indicator charts ".indicN", each with its value axis area "...Range".
 * The parts are built by the series factory the first time a series is bound.
 */
public class ChartView extends Chart {

    /**
     * 0 draws candles, 1 draws the close as a line.
     */
    private int chartStyle;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ChartManager.getInstance().setContext(context);
    }

    public ChartView(Context context) {
        super(context);
        ChartManager.getInstance().setContext(context);
    }

    /**
     * Builds the charts, layers and ranges of this view.
     */
    protected IndicatorRegistry createSeriesFactory() {
        return new ChartIndicatorSetup();
    }

    public String getDataSourceName() {
        return this.dataSourceName;
    }

    public TemplateSetting getTemplateSetting() {
        return ChartManager.getInstance().getTemplate(this.dataSourceName);
    }

    /**
     * Binds the series of the code "market.interval"; the chart parts are built on the first call.
     */
    @Override
    public void setCurrentDataSource(String source) {
        ChartManager manager = ChartManager.getInstance();
        manager.bindSeries(this.dataSourceName, source);
        if (!manager.mainCharts.containsKey(this.dataSourceName + ".root")) {
            this.buildCharts();
            // The new ranges and axis take the candles the series may already hold.
            manager.updateSeries(this.dataSourceName, null);
        }
        this.invalidate();
    }

    /**
     * Builds every part again, so stored indicator parameters and the template take effect. The
     * series and its candles stay.
     */
    public void reset() {
        ChartManager manager = ChartManager.getInstance();
        if (!manager.mainCharts.containsKey(this.dataSourceName + ".root")) {
            return;
        }
        this.removeParts(manager.charts);
        this.removeParts(manager.mainCharts);
        this.removeParts(manager.viewports);
        this.removeParts(manager.views);
        this.removeParts(manager.indicators);
        this.removeParts(manager.drawers);
        this.buildCharts();
        // The new ranges and axis take the candles the series already holds.
        manager.updateSeries(this.dataSourceName, null);
        this.invalidate();
    }

    /**
     * Empties the chart: the series is unbound and nothing is drawn until the next binding.
     */
    public void clear() {
        ChartManager.getInstance().seriesByKey.remove(this.dataSourceName);
        this.invalidate();
    }

    /**
     * Number of decimals of prices. Text layers read it when they are built, so built parts are
     * built again.
     */
    public void setPriceScale(int decimals) {
        ChartManager.getInstance().priceDecimals = decimals;
        this.reset();
    }

    /**
     * 1 shows the close as a line with its moving average instead of candles; the main overlay
     * then is that line. 0 shows candles with the overlay of the template.
     */
    public void setChartStyle(int style) {
        this.chartStyle = style;
        ChartManager manager = ChartManager.getInstance();
        String mainKey = this.dataSourceName + ".m";
        ChartArea mainChart = manager.charts.get(mainKey);
        if (mainChart == null) {
            return;
        }
        if (style == 1) {
            manager.drawers.remove(mainKey + ".m");
            ValueRange2 range = new ValueRange2(mainKey + ".s");
            manager.indicators.put(range.getName(), range);
            range.attach(new PriceMaIndicator("MA"));
            if (!manager.drawers.containsKey(mainKey + ".s")) {
                ChartLayer renderer = new PlotRenderer(mainKey + ".s");
                manager.drawers.put(renderer.getName(), renderer);
            }
        } else {
            ChartLayer candles = new CandlestickRenderer(mainKey + ".m");
            manager.drawers.put(candles.getName(), candles);
            this.setMainIndicator(this.getTemplateSetting().mainIndicName);
        }
        mainChart.dirty = true;
        manager.applyPalette(this.dataSourceName);
        this.invalidate();
    }

    /**
     * Overlay of the main chart: MA, EMA, BOLL or SAR. Any other name, such as "M", removes it.
     */
    public void setMainIndicator(String name) {
        ChartManager manager = ChartManager.getInstance();
        try {
            manager.addSubIndicator(this.dataSourceName, name);
        } catch (IllegalArgumentException noOverlay) {
            manager.removeSubIndicator(this.dataSourceName);
        }
        manager.applyPalette(this.dataSourceName);
        this.invalidate();
    }

    /**
     * Indicator of the sub chart below the volume chart. A name no indicator has, such as "I",
     * removes the sub chart; a later name adds it again.
     */
    public void setIndicator(String name) {
        ChartManager manager = ChartManager.getInstance();
        if (!manager.charts.containsKey(this.dataSourceName + ".s")) {
            return;
        }
        String subKey = manager.getSubLabel(this.dataSourceName);
        if (subKey == null) {
            IndicatorRegistry.addIndicator(this.dataSourceName, name);
        } else if (!manager.changeIndicator(subKey, name)) {
            manager.removeSubChart(subKey);
        }
        manager.applyPalette(this.dataSourceName);
        this.invalidate();
    }

    private void buildCharts() {
        ChartManager manager = ChartManager.getInstance();
        String name = this.dataSourceName;
        IndicatorRegistry factory = this.createSeriesFactory();
        manager.dataByKey.put(name, factory.getColorScheme());

        StrokeChartLayer root = new StrokeChartLayer(name + ".root");
        manager.mainCharts.put(root.getName(), root);
        manager.charts.put(root.getName(), root);

        // The time axis strip is docked first, so the grid fills what it leaves. Its height comes
        // from the time axis text through valueCallback.
        ChartArea time = new ChartArea(name + ".t");
        time.dock = ChartArea.Dock.BOTTOM;
        time.listeners.listeners.add(IndicatorRegistry.valueCallback);
        manager.charts.put(time.getName(), time);
        root.addChild(time);

        GridLayer grid = new GridLayer(name + ".s");
        grid.dock = ChartArea.Dock.FILL;
        manager.charts.put(grid.getName(), grid);
        root.addChild(grid);

        // Main chart, volume, the template's indicator and the time axis.
        factory.removeIndicator(name);
        manager.applyPalette(name);
        this.setChartStyle(this.chartStyle);
    }

    private void removeParts(HashMap<String, ? extends ChartItem> parts) {
        Iterator<? extends ChartItem> iterator = parts.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getSymbol().equals(this.dataSourceName)) {
                iterator.remove();
            }
        }
    }
}
