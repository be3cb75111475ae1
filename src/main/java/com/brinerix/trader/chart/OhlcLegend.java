/*
 * Draws a legend across the top of a chart area. The first row shows the focused candle's date and
 * its open, high, low and close; with no focus it uses the last candle. A second row shows the
 * current values of this interval's indicator, when one is registered. refresh loads the titles
 * from string resources, and applyColorScheme builds both paints; paint is only assigned there, so
 * it must run before draw. textPaint draws the date and titles, and paint draws the numbers.
 */
package com.brinerix.trader.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.util.DensityUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class OhlcLegend extends BaseTextRenderer {
	protected Paint paint;
	private NumberFormat numberFormat;
	private String openTitle;
	private String highTitle;
	private String lowTitle;
	private String closeTitle;
	/**
	 * Pads only the minutes to two digits; month, day and hour print unpadded. It is static, so
	 * every legend shares one formatter.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-M-d H:mm");

	public OhlcLegend(String name) {
		super(name);
		// Uses the US locale with grouping off, so prices print with a dot separator and no
		// thousands commas.
		numberFormat = NumberFormat.getNumberInstance(Locale.US);
		numberFormat.setGroupingUsed(false);
		// Setting both the minimum and maximum gives a fixed digit count; with priceDecimals 2, a
		// price of 1234.5 prints as 1234.50.
		numberFormat.setMaximumFractionDigits(ChartManager.getInstance().priceDecimals);
		numberFormat.setMinimumFractionDigits(ChartManager.getInstance().priceDecimals);
		refresh();
	}

	@Override
	public final void refresh() {
		Resources res = OKApplication.getInstance().getResources();
		openTitle = res.getString(R.string.chart_open_title);
		highTitle = res.getString(R.string.chart_high_title);
		lowTitle = res.getString(R.string.chart_low_title);
		closeTitle = res.getString(R.string.chart_close_title);
	}

	@Override
	public final void applyColorScheme(ColorPalette colorPalette) {
		super.applyColorScheme(colorPalette);
		// paint is copied before textPaint's size changes, so the numbers keep the size that
		// super.applyColorScheme set and only the titles switch to the smaller size.
		paint = new Paint(textPaint);
		textPaint.setColor(colorPalette.getFillColor(2));
		textPaint.setTextSize((int) DensityUtil.applyDimension(2, 10f));
		paint.setColor(colorPalette.getFillColor(4));
	}

	/**
	 * Does nothing when the series has no candles. A negative focusIndex means no candle is
	 * focused, so the last candle is shown.
	 */
	@Override
	public final void draw(Canvas canvas) {
		ChartManager cm = ChartManager.getInstance();
		ChartArea chart = cm.charts.get(getInterval());
		TimeAxis viewport = cm.viewports.get(getSymbol());
		KLineSeries dataSeries = cm.seriesByKey.get(getSymbol());
		if (dataSeries.candles.size() <= 0) {
			return;
		}
		int index = viewport.focusIndex;
		if (index < 0) {
			index = dataSeries.candles.size() - 1;
		}
		KLineSeries.Candle d = dataSeries.candles.get(index);
		ColorPalette colorPalette = cm.dataByKey.get(getSymbol());
		// Resets the title color on each draw, because the indicator loop below leaves textPaint
		// set to the last series' grid color.
		textPaint.setColor(colorPalette.getFillColor(3));
		float itemLeft = chart.left + padding;
		float itemTop = chart.top + ascent;
		String text = DATE_FORMAT.format(new Date(d.date));
		canvas.drawText(text, itemLeft, itemTop, textPaint);
		// Each item advances the x position by its measured width plus padding. A title is
		// followed by its value with no padding, since the title already ends in a space.
		itemLeft += textPaint.measureText(text) + padding;
		String title = openTitle + " ";
		canvas.drawText(title, itemLeft, itemTop, textPaint);
		itemLeft += textPaint.measureText(title);
		String value = numberFormat.format(d.open);
		canvas.drawText(value, itemLeft, itemTop, paint);
		itemLeft += paint.measureText(value) + padding;
		title = highTitle + " ";
		canvas.drawText(title, itemLeft, itemTop, textPaint);
		itemLeft += textPaint.measureText(title);
		value = numberFormat.format(d.high);
		canvas.drawText(value, itemLeft, itemTop, paint);
		itemLeft += paint.measureText(value) + padding;
		title = lowTitle + " ";
		canvas.drawText(title, itemLeft, itemTop, textPaint);
		itemLeft += textPaint.measureText(title);
		value = numberFormat.format(d.low);
		canvas.drawText(value, itemLeft, itemTop, paint);
		itemLeft += paint.measureText(value) + padding;
		title = closeTitle + " ";
		canvas.drawText(title, itemLeft, itemTop, textPaint);
		itemLeft += textPaint.measureText(title);
		canvas.drawText(numberFormat.format(d.close), itemLeft, itemTop, paint);

		// The indicator for this interval is stored under the interval key plus ".s"; with no
		// entry, only the price row is drawn.
		ValueRange2 indicatorValueRange = (ValueRange2) cm.indicators.get(getInterval() + ".s");
		if (indicatorValueRange != null) {
			IndicatorChart indicator = indicatorValueRange.lineGroup;
			Rect rect = new Rect(chart.left + (int) DensityUtil.applyDimension(1, 2f), chart.top + textHeight, chart.width() - (int) DensityUtil.applyDimension(1, 4f), textHeight);
			if (drawTextFit(canvas, indicator.getLabel(), rect, textPaint)) {
				int offsetIndex = viewport.focusIndex;
				if (offsetIndex < 0) {
					// Unlike the price row, this fallback uses the viewport's maxCount and not the
					// candle count.
					offsetIndex = viewport.maxCount - 1;
				}
				int seriesCount = indicator.styleCount();
				for (int i = 0; i < seriesCount; i++) {
					ChartStyles.StyledSeries series = indicator.styleAt(i);
					double val = series.valueAt(offsetIndex);
					// A NaN value is skipped, but the loop index still advances, so the next
					// series keeps its own default color.
					if (Double.isNaN(val)) {
						continue;
					}
					String str = "  " + series.getName() + ": " + formatter.format(val);
					// A negative style falls back to the position: the third series (i = 2) with
					// no style uses grid color 3.
					int colorIndex = series.style < 0 ? i + 1 : series.style;
					textPaint.setColor(colorPalette.getGridColor(colorIndex));
					// Stops at the first false result from drawTextFit, so later series are not
					// drawn.
					if (!drawTextFit(canvas, str, rect, textPaint)) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds a throwaway Paint with the same size as textPaint, so the legend height can be
	 * measured without an instance. It rounds bottom minus top up to whole pixels.
	 */
	public static int measureTextHeight() {
		Paint paint = new Paint();
		paint.setTextSize((int) DensityUtil.applyDimension(2, 10f));
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return (int) Math.ceil(metrics.bottom - metrics.top);
	}

}
