/*
 * Shared base for text layers. It sets up a text paint, four line paints copied from it, a
 * font-derived line height and a two-decimal number formatter. drawTextFit lays out pieces of text
 * left to right inside a rectangle until one no longer fits.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brinerix.trader.util.DensityUtil;

import java.text.NumberFormat;
import java.util.Locale;

abstract class BaseTextRenderer extends ChartLayer {
	protected Paint[] linePaints = new Paint[4];
	protected Paint textPaint = new Paint();
	protected final int textHeight;
	protected final float ascent;
	protected float padding;
	protected final NumberFormat formatter;

	public BaseTextRenderer(String key) {
		super(key);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize((int) DensityUtil.applyDimension(2, 10));
		
		final Paint.FontMetrics metrics = textPaint.getFontMetrics();
		textHeight = (int) Math.ceil(metrics.bottom - metrics.top);
		
		for (int i = 0; i < linePaints.length; ++i) {
			// Each copy takes the antialiasing, alignment and text size set above, so the copies
			// must be made after those calls; applyColorScheme then gives each one its own palette
			// color by index.
			linePaints[i] = new Paint(textPaint);
		}
		
		padding = (int) DensityUtil.applyDimension(2, 2);
		ascent = -textPaint.getFontMetrics().top;
		
		formatter = NumberFormat.getNumberInstance(Locale.US);
		formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(2);
	}

	public void refresh() {}
	@Override public void applyColorScheme(ColorPalette p) {
		textPaint.setColor(p.getFillColor(3));
		for (int i = 0; i < linePaints.length; ++i) {
			linePaints[i].setColor(p.getColor(i));
		}
	}
	@Override public void draw(Canvas canvas) {
		if(ChartManager.getInstance().charts.get(getInterval()) == null) {
			return;
		}
	}
	
	/**
	 * Returns false without drawing when the text is wider than the space left. Otherwise it draws
	 * the text with its glyph top at area.top and moves area.left past it, so the next call
	 * continues on the same line. With width 100 and texts of 40 and 70 pixels, the first is drawn
	 * and the second refused.
	 */
	protected final boolean drawTextFit(Canvas canvas, String text, Rect area, Paint paint) {
		final int textWidth = (int) paint.measureText(text);
		if (area.width() < textWidth) {
			return false;
		}
		canvas.drawText(text, area.left, area.top + ascent, paint);
		area.left += textWidth;
		return true;
	}
}
