/*
 * Builds a chart panel by registering objects in the shared ChartManager singleton maps (charts,
 * indicators, views, drawers, viewports), each keyed by the panel name plus a suffix.
 * removeIndicator is the entry point: it runs toggleIndicator to build the main price area, adds
 * the VOLUME indicator and the panel template's indicator, then runs setIndicatorScale to build
 * the time axis. getTemplate must return a template for the panel name, or the field reads fail.
 */
package com.brinerix.trader.chart;

import com.brinerix.trader.util.DensityUtil;

final class ChartIndicatorSetup extends IndicatorRegistry {
  @Override
  protected final ColorPalette getColorScheme() {
    return new ChartColorScheme();
  }

  @Override
  protected final void removeIndicator(String panelName) {
    ChartManager manager = ChartManager.getInstance();

    // Builds the main and range areas first, so the indicators added next are registered after
    // them.
    toggleIndicator(panelName);

    addIndicator(panelName, "VOLUME");
    addIndicator(panelName, manager.getTemplate(panelName).indicName);
    setIndicatorScale(panelName, manager.getTemplate(panelName).timelineScale);
  }

  @Override
  protected final void toggleIndicator(String panelName) {
    ChartManager manager = ChartManager.getInstance();
    // A null entry skips the whole build; an entry of another type throws ClassCastException.
    GridLayer scale = (GridLayer) manager.charts.get(panelName + ".s");

    if (scale != null) {
      String mainLayer = panelName + ".m";
      String rangeLayer = mainLayer + "Range";

      // For panel "p" the areas are "p.m" and "p.mRange", and both are added as children of the
      // "p.s" group.
      SelectableChart chartArea = new SelectableChart(mainLayer);
      manager.charts.put(mainLayer, chartArea);
      ((ChartGroup) scale).addChild(chartArea);

      ChartArea range = new ChartArea(rangeLayer);
      manager.charts.put(rangeLayer, range);
      ((ChartGroup) scale).addChild(range);

      // For panel "p" this key is "p.m.m", the same string as the candlestick drawer's key, but
      // they sit in different maps.
      ValueRange ohlcRange = new OhlcRange(mainLayer + ".m");
      manager.indicators.put(ohlcRange.getName(), ohlcRange);

      ValueAxis valueRange = new NonNegativeAxis(mainLayer);
      manager.views.put(valueRange.getName(), valueRange);
      
      // Both paddings go through DensityUtil and are truncated to int.
      valueRange.topPadding = (int) DensityUtil.applyDimension(2, 32.0F);
      valueRange.bottomPadding = (int) DensityUtil.applyDimension(2, 8.0F);

      try {
        manager.addSubIndicator(panelName, manager.getTemplate(panelName).mainIndicName);
      } catch (IllegalArgumentException invalidName) {
        manager.removeSubIndicator(panelName);
      }

      ChartLayer background = new BackgroundRenderer(mainLayer + ".b");
      manager.drawers.put(background.getName(), background);

      ChartLayer grid = new PathPainter(mainLayer + ".g");
      manager.drawers.put(grid.getName(), grid);

      ChartLayer candleSticks = new CandlestickRenderer(mainLayer + ".m");
      manager.drawers.put(candleSticks.getName(), candleSticks);

      ChartLayer valueTag = new ValueTagLayer(mainLayer + ".d");
      manager.drawers.put(valueTag.getName(), valueTag);

      ChartLayer legend = new OhlcLegend(mainLayer + ".i");
      manager.drawers.put(legend.getName(), legend);

      ChartLayer cursor = new CursorLine(mainLayer + ".t");
      manager.drawers.put(cursor.getName(), cursor);

      ChartLayer bg = new BackgroundLayer(rangeLayer + ".b");
      manager.drawers.put(bg.getName(), bg);

      ChartLayer dialLines = new AxisLabelLayer(rangeLayer + ".m");
      manager.drawers.put(dialLines.getName(), dialLines);

      ((AxisLabelLayer) dialLines).showUnit = true;
      // showUnit is set before initFormats runs.
      AxisLabelLayer axisLabels = (AxisLabelLayer) dialLines;
      ChartManager.getInstance();
      axisLabels.initFormats();

      ChartLayer priceTagOrange = new PriceTagRenderer(rangeLayer + ".d");
      manager.drawers.put(priceTagOrange.getName(), priceTagOrange);
    }
  }

  @Override
  protected final void setIndicatorScale(String panelName, int scaleIndex) {
    ChartManager manager = ChartManager.getInstance();
    TimeAxis time = new TimeAxis(panelName);

    // A negative index leaves the TimeAxis at its own default scale.
    if (scaleIndex >= 0) {
      time.setScaleIndex(scaleIndex);
    }

    // The time axis is keyed by the bare panel name, while its drawers use the ".t" prefix.
    manager.viewports.put(time.getName(), time);

    String timeLayer = panelName + ".t";

    ChartLayer background = new ShadedLayer(timeLayer + ".b");
    manager.drawers.put(background.getName(), background);

    ChartLayer dialLines = new TimeAxis2(timeLayer + ".m");
    manager.drawers.put(dialLines.getName(), dialLines);

    ChartLayer valueTag = new SelectedTimeLabel(timeLayer + ".t");
    manager.drawers.put(valueTag.getName(), valueTag);
  }
}
