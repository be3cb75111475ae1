/*
 * Draws a boxed date-and-time label for the focused candle. The box is centred on the candle's x
 * position and spans the chart area's height minus padding. Nothing is drawn while the time axis
 * has no focus, that is, while focusIndex is below zero. Text size, label width, baseline and
 * padding are fixed in the constructor, and colours come from the palette.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;

import com.brinerix.trader.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SelectedTimeLabel extends ChartLayer {
   private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-M-d  H:mm");
   private Paint textPaint = new Paint();
   private float baseline;
   private float labelWidth;
   private Paint outlinePaint;
   private Paint fillPaint;
   private int padding;

   public SelectedTimeLabel(String name) {
      super(name);
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTextAlign(Align.CENTER);
      this.textPaint.setTextSize((float)((int)DensityUtil.applyDimension(2, 10.0F)));
      FontMetrics metrics = this.textPaint.getFontMetrics();
      int textHeight = (int)Math.ceil((double)(metrics.bottom - metrics.top));
      // Computes a baseline offset that centres the text on a given y. With top -12 and bottom 4,
      // textHeight is 16 and the baseline is -8 + 12 = 4, so the glyphs span centre - 8 to centre
      // + 8.
      this.baseline = (float)(-(textHeight >> 1) - (int)metrics.top);
      // Width comes from a sample string in the printed layout plus a margin, so the box keeps one
      // width whatever digits are shown.
      this.labelWidth = this.textPaint.measureText("0000-00-00 00:00") + (float)((int)DensityUtil.applyDimension(1, 16.0F));
      this.outlinePaint = new Paint();
      this.outlinePaint.setStyle(Style.STROKE);
      this.fillPaint = new Paint();
      this.fillPaint.setStyle(Style.FILL);
      // Sets the inset of the box from the chart area's top and bottom.
      this.padding = (int)DensityUtil.applyDimension(1, 1.0F);
   }

   @Override
   public final void applyColorScheme(ColorPalette palette) {
      this.textPaint.setColor(palette.getFillColor(3));
      this.outlinePaint.setColor(palette.getStrokeColor(3));
      this.fillPaint.setColor(palette.getSize());
   }

   @Override
   public final void draw(Canvas canvas) {
      ChartManager manager = ChartManager.getInstance();
      TimeAxis viewport = manager.viewports.get(this.getSymbol());
      if (viewport.focusIndex >= 0) {
         ChartArea chart = manager.charts.get(this.getInterval());
         KLineSeries series = manager.seriesByKey.get(this.getSymbol());
         float centerX = viewport.indexToCenterX(viewport.focusIndex);
         float left = centerX - this.labelWidth / 2.0F;
         float right = centerX + this.labelWidth / 2.0F;
         canvas.drawRect(left, (float)(chart.top + this.padding), right, (float)(chart.bottom - this.padding), this.fillPaint);
         // The outline is drawn one pixel lower than the fill.
         canvas.drawRect(left, (float)(chart.top + this.padding + 1), right, (float)(chart.bottom - this.padding + 1), this.outlinePaint);
         // The candle's date is read as epoch milliseconds for the label text.
         canvas.drawText(dateTimeFormat.format(new Date(series.candles.get(viewport.focusIndex).date)), centerX, (float)chart.centerY() + this.baseline, this.textPaint);
      }

   }
}
