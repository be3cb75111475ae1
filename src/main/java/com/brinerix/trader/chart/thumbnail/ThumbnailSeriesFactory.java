/*
 * Registers thumbnail chart parts in the ChartManager singleton's maps, each under a dotted name
 * derived from an indicator id. removeIndicator first calls toggleIndicator, which adds a
 * selectable group and a range group beneath an existing grid layer. It then calls
 * setIndicatorScale, which adds the time axis and its two drawers using the template's timeline
 * scale. The palette getter returns a new ThumbnailColorScheme on each call.
 */
package com.brinerix.trader.chart.thumbnail;

import com.brinerix.trader.chart.AxisLabelLayer;
import com.brinerix.trader.chart.BackgroundLayer;
import com.brinerix.trader.chart.BackgroundRenderer;
import com.brinerix.trader.chart.ChartArea;
import com.brinerix.trader.chart.ChartLayer;
import com.brinerix.trader.chart.ChartManager;
import com.brinerix.trader.chart.ColorPalette;
import com.brinerix.trader.chart.GridLayer;
import com.brinerix.trader.chart.IndicatorRegistry;
import com.brinerix.trader.chart.NonNegativeAxis;
import com.brinerix.trader.chart.OhlcRange;
import com.brinerix.trader.chart.PathPainter;
import com.brinerix.trader.chart.PriceTagRenderer;
import com.brinerix.trader.chart.SelectableChart;
import com.brinerix.trader.chart.ShadedLayer;
import com.brinerix.trader.chart.TimeAxis;
import com.brinerix.trader.chart.TimeAxis2;
import com.brinerix.trader.chart.ValueAxis;
import com.brinerix.trader.chart.ValueRange;
import com.brinerix.trader.util.DensityUtil;

public final class ThumbnailSeriesFactory extends IndicatorRegistry {

	@Override
	public final ColorPalette getColorScheme() {
		return new ThumbnailColorScheme();
	}

	/**
	 * Builds a time axis with zero side margins, plus two drawers under groupId + ".t". A negative
	 * scaleIndex keeps the axis's own scale index. Example: groupId "g" gives drawers "g.t.b" and
	 * "g.t.m".
	 */
	@Override
	protected final void setIndicatorScale(String groupId, int scaleIndex) {

		ChartManager viewMgr = ChartManager.getInstance();
		TimeAxis timeline = new TimeAxis(groupId);
		timeline.marginLeft = 0;
		timeline.marginRight = 0;

		if (scaleIndex >= 0) {
			timeline.setScaleIndex(scaleIndex);
		}
		viewMgr.viewports.put(timeline.getName(), timeline);


		String timelineViewPrefix = groupId + ".t";

		ChartLayer background = new ShadedLayer(timelineViewPrefix + ".b");
		viewMgr.drawers.put(background.getName(), background);


		ChartLayer marks = new TimeAxis2(timelineViewPrefix + ".m");
		viewMgr.drawers.put(marks.getName(), marks);

	}

	@Override
	public final void removeIndicator(String indicatorId) {
		ChartManager mgr = ChartManager.getInstance();

		// Builds the series and range groups before the time axis is added;
		// getTemplate(indicatorId) must return a template here, because its timelineScale is read
		// directly.
		toggleIndicator(indicatorId);
		setIndicatorScale(indicatorId, mgr.getTemplate(indicatorId).timelineScale);
	}

	@Override
	public final void toggleIndicator(String indicatorName) {
		ChartManager mgr = ChartManager.getInstance();

		// Everything below depends on a layer already registered under name + ".s". With none, the
		// call adds nothing, and an entry of any other type fails the GridLayer cast.
		GridLayer chartRect = (GridLayer) mgr.charts.get(indicatorName + ".s");

		if (null != chartRect) {
			// Example: indicatorName "x" gives groups "x.m" and "x.mRange", value range "x.m.m",
			// axis "x.m", and drawers "x.m.b", "x.m.g", "x.mRange.b", "x.mRange.m" and
			// "x.mRange.d".
			String seriesGroupId = indicatorName + ".m";
			String seriesDotGroupId = seriesGroupId + "Range";

			SelectableChart seriesGroup = new SelectableChart(seriesGroupId);
			mgr.charts.put(seriesGroupId, seriesGroup);
			// Both groups become children of the grid layer, in this order, and are also entries
			// in mgr.charts.
			chartRect.addChild(seriesGroup);

			ChartArea seriesDotGroup = new ChartArea(seriesDotGroupId);
			mgr.charts.put(seriesDotGroupId, seriesDotGroup);
			chartRect.addChild(seriesDotGroup);


			ValueRange area = new OhlcRange(seriesGroupId + ".m");
			mgr.indicators.put(area.getName(), area);

			// Kept in mgr.views under the same name as the selectable group in mgr.charts; the two
			// maps are separate, so the keys do not collide.
			ValueAxis dominantViewport = new NonNegativeAxis(seriesGroupId);

			mgr.views.put(dominantViewport.getName(), dominantViewport);


			// Top and bottom padding get the same scaled 8.0 value, truncated to int.
			dominantViewport.topPadding = (int) DensityUtil.applyDimension(2, 8.0F);
			dominantViewport.bottomPadding = (int) DensityUtil.applyDimension(2, 8.0F);


			ChartLayer indicatorBackground = new BackgroundRenderer(seriesGroupId + ".b");
			mgr.drawers.put(indicatorBackground.getName(), indicatorBackground);

			ChartLayer painter = new PathPainter(seriesGroupId + ".g");
			mgr.drawers.put(painter.getName(), painter);

			ChartLayer indicatorRangeBackground = new BackgroundLayer(seriesDotGroupId + ".b");
			mgr.drawers.put(indicatorRangeBackground.getName(), indicatorRangeBackground);

			// The unit flag is cleared before initFormats is called on this layer.
			ChartLayer indicatorAxis = new AxisLabelLayer(seriesDotGroupId + ".m");
			mgr.drawers.put(indicatorAxis.getName(), indicatorAxis);
			((AxisLabelLayer) indicatorAxis).showUnit = false;
			ChartManager.getInstance();
			((AxisLabelLayer) indicatorAxis).initFormats();

			ChartLayer indicatorDecorator = new PriceTagRenderer(seriesDotGroupId + ".d");
			mgr.drawers.put(indicatorDecorator.getName(), indicatorDecorator);
		}
	}

}
