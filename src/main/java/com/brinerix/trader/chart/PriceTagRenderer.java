/*
 * Draws a price tag for the last candle's close: a pointed marker across the chart area at that
 * price's height, filled and then outlined, with the unit prefix and the formatted price centred
 * in it. The constructor fixes the text metrics and offsets once, and applyColorScheme sets the
 * fill and outline colors. draw reads the chart area, price axis and series from the ChartManager
 * singleton on each call and draws nothing for an empty series.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.brinerix.trader.util.DensityUtil;

import java.text.NumberFormat;
import java.util.Locale;

final public class PriceTagRenderer extends ChartLayer {
	private Paint fillPaint, strokePaint;
    NumberFormat formatter;
	private int textHeight, offsetX, markerWidth;
	private float textBaseline;
	public PriceTagRenderer(String key) { 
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
		textBaseline = -(textHeight >> 1) - metrics.top;
		offsetX = (int) DensityUtil.applyDimension(1, 1);
		markerWidth = (int) DensityUtil.applyDimension(1,2);

	}


    @Override public final void applyColorScheme(ColorPalette p) {
    		fillPaint.setColor(p.getSize());
    		strokePaint.setColor(p.getFillColor(3));
    }
    
	@Override public final void draw(Canvas canvas) {
        ChartManager manager = ChartManager.getInstance();
        ChartArea chartArea = manager.charts.get(getInterval());
        // The axis key is the interval with its last "Range" and everything after it removed; an
        // interval without "Range" makes substring throw.
        ValueAxis priceAxis = manager.views.get(getInterval().substring(0, getInterval().lastIndexOf("Range")));
        KLineSeries data = manager.seriesByKey.get(getSymbol());
        if (data.candles.size() > 0) {
        	final int left = chartArea.left + offsetX;
        	final int center = left + (textHeight >> 2);
        	final int right = chartArea.right - markerWidth;
        	final double lastPrice = data.candles.get(data.candles.size() - 1).close;
        	// Clamping the close into the axis range keeps the tag visible when the price lies off
        	// the visible scale.
        	final int y = priceAxis.toPixel(Math.min(Math.max(lastPrice, priceAxis.minValue), priceAxis.maxValue));
        	// The tag is one text line tall and centred on y: with textHeight 16 and y 200 it
        	// spans rows 192 to 208, and its shoulders sit textHeight / 4 = 4 pixels right of the
        	// tip.
        	final int top = y - (textHeight >> 1);
        	final int bottom = y + (textHeight >> 1);
        	Path pathMarker = new Path();
        	pathMarker.moveTo(left, y);
		    pathMarker.lineTo(center, top);
		    pathMarker.lineTo(right, top);
		    pathMarker.lineTo(right, bottom);
		    pathMarker.lineTo(center, bottom);
		    pathMarker.close();
		    // The fill is drawn before the outline so the outline stays on top of it.
		    canvas.drawPath(pathMarker, fillPaint);
		    canvas.drawPath(pathMarker, strokePaint);
		    
		    // Centre alignment makes the x passed below the middle of the text, here the chart
		    // area's centre.
		    strokePaint.setTextAlign(Paint.Align.CENTER);
		    canvas.drawText(manager.getUnit() + formatter.format(lastPrice), chartArea.centerX(), y + textBaseline, strokePaint);
        }
	}
}
