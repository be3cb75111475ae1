/*
 * Draws a small left-pointing arrow at the left edge of the chart area, at the height of the last
 * candle's volume, followed by that value as text. The constructor fixes the text size, the
 * font-derived line height, the baseline offset and the pixel offsets once. applyColorScheme sets
 * the colors. draw reads the chart area, the price axis and the candle series from the
 * ChartManager singleton on every call and draws nothing when the series has no candles.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brinerix.trader.util.DensityUtil;

import java.text.NumberFormat;
import java.util.Locale;

public final class ArrowTagRenderer extends ChartLayer {
	private Paint fillPaint, strokePaint;
    private NumberFormat formatter;
	private int textHeight, offsetX, arrowWidth;
	private float textBaseline;
	public ArrowTagRenderer(String key) { 
		super(key);
		formatter = NumberFormat.getNumberInstance(Locale.US);
		formatter.setGroupingUsed(false);
	    // The decimal count is read once here, so later changes to priceDecimals don't reach this
	    // formatter.
	    formatter.setMaximumFractionDigits(ChartManager.getInstance().priceDecimals); 

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setTextSize((int) DensityUtil.applyDimension(2, 10));
		
		final Paint.FontMetrics metrics = strokePaint.getFontMetrics();
		textHeight = (int) Math.ceil(metrics.bottom - metrics.top);
		// Offset from the vertical centre line to the baseline, so the text box is centred on y:
		// with textHeight 14 and metrics.top -11 it is -7 + 11 = 4, which puts the glyph top at y
		// - 7.
		textBaseline = -(textHeight >> 1) - metrics.top;
		offsetX = (int) DensityUtil.applyDimension(1, 1);
		arrowWidth = (int)DensityUtil.applyDimension(1,2);

	}


    @Override public final void applyColorScheme(ColorPalette p) {
    		fillPaint.setColor(p.getSize());
    		strokePaint.setColor(p.getGridColor(2));
    }
    
	@Override public final void draw(Canvas canvas) {
        ChartManager manager = ChartManager.getInstance();
        ChartArea cachedChartArea = manager.charts.get(getInterval());
        // The axis key is the interval with its last "Range" and everything after it cut off, so
        // "xRange" gives "x"; an interval without "Range" makes substring throw.
        ValueAxis priceAxis = manager.views.get(getInterval().substring(0, getInterval().lastIndexOf("Range")));
        KLineSeries data = manager.seriesByKey.get(getSymbol());
        if (data.candles.size() > 0) {
        	final int left = cachedChartArea.left + offsetX;
        	final int right = left + (textHeight >> 2);
        	final double lastArrow = data.candles.get(data.candles.size() - 1).volume;
        	// Clamping into minValue..maxValue keeps the arrow inside the plot even when the value
        	// lies off the visible scale.
        	final int y = priceAxis.toPixel(Math.min(Math.max(lastArrow, priceAxis.minValue), priceAxis.maxValue));
        	final int top = y - (textHeight >> 2);
        	final int bottom = y + (textHeight >> 2);
		    // The two slanted strokes from the tip at (left, y) form the head, and the middle
		    // stroke, twice as long, forms the shaft.
		    canvas.drawLine(left, y, right, top, strokePaint);
		    canvas.drawLine(left, y,left + (textHeight >> 1), y, strokePaint);
		    canvas.drawLine(left, y, right, bottom, strokePaint);
		    
		    strokePaint.setTextAlign(Paint.Align.LEFT);
		    // The text starts 0.6 textHeight right of the tip, clear of the shaft, which ends at
		    // 0.5 textHeight.
		    canvas.drawText(formatter.format(lastArrow), left + 0.6f * textHeight, y + textBaseline, strokePaint);
        }
	}
}
