/*
 * Draws time labels and short tick marks across a chart area, one per candle whose time falls on a
 * chosen boundary. Label spacing is picked from the candle span and the pixel width per candle so
 * that labels do not overlap. Month and year starts override the normal label. Drawing happens
 * only while the chart area or time axis is dirty and the series has at least two candles.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;

import com.brinerix.trader.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeAxis2 extends ChartLayer {
   // candidate label spacings in milliseconds
   private final long[] intervals = new long[]{300000L, 600000L, 900000L, 1800000L, 3600000L, 7200000L, 10800000L, 21600000L, 43200000L, 86400000L, 172800000L};
   private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
   private static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-M");
   private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("M-d");
   private static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("H:mm");
   private Paint textPaint = new Paint();
   int textHeight;
   private int baselineOffset;
   private int labelWidth;
   private Paint linePaint;
   private float tickLength;

   public TimeAxis2(String name) {
      super(name);
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTextAlign(Align.CENTER);
      this.textPaint.setTextSize((float)((int)DensityUtil.applyDimension(2, 10.0F)));
      FontMetrics metrics = this.textPaint.getFontMetrics();
      this.textHeight = (int)Math.ceil((double)(metrics.bottom - metrics.top));
      this.baselineOffset = -(this.textHeight >> 1) - (int)metrics.top;
      // Sets the minimum distance between labels, from a sample year-month string plus a margin.
      this.labelWidth = (int)this.textPaint.measureText("0000-00") + (int)DensityUtil.applyDimension(1, 16.0F);
      this.linePaint = new Paint();
      this.linePaint.setStyle(Style.STROKE);
      this.tickLength = (float)((int)DensityUtil.applyDimension(1, 3.0F));
   }

   @Override
   public final void applyColorScheme(ColorPalette palette) {
      this.textPaint.setColor(palette.getFillColor(1));
      this.linePaint.setColor(palette.getStrokeColor(1));
   }

   @Override
   public final void draw(Canvas canvas) {
      ChartManager manager = ChartManager.getInstance();
      ChartArea chart = manager.charts.get(this.getInterval());
      TimeAxis viewport = manager.viewports.get(this.getSymbol());
      if (chart.dirty || viewport.dirty) {
         KLineSeries series = manager.seriesByKey.get(this.getSymbol());
         if (series.candles.size() >= 2) {
            int first = viewport.firstIndex;
            int last = viewport.getLastVisibleIndex();
            // The gap between the first two candles after the series' start index is taken as the
            // span of every candle.
            long candleSpan = series.candles.get(series.getStartIndex() + 1).date - series.candles.get(series.getStartIndex()).date;

            // first interval above the candle span that is a multiple of it and leaves room for a label
            int intervalIndex;
            // Example: for 5-minute candles (300000), this skips to 600000.
            for(intervalIndex = 0; intervalIndex < this.intervals.length && candleSpan >= this.intervals[intervalIndex]; ++intervalIndex) {
            }

            // Example with slot width 6 and label width 60. 600000, 900000 and 1800000 are 2, 3
            // and 6 candles apart, which is 12, 18 and 36 px, too close. 3600000 is 12 candles, 72
            // px, and is chosen. If no interval fits, intervalIndex equals the array length and
            // only month and year starts are labelled.
            for(; intervalIndex < this.intervals.length && (this.intervals[intervalIndex] % candleSpan != 0L || this.intervals[intervalIndex] / candleSpan * (long)viewport.getSlotWidth() <= (long)this.labelWidth); ++intervalIndex) {
            }

            int slotWidth = viewport.getSlotWidth();
            int startX = viewport.originX + (int)((float)viewport.getCenterOffset());

            for(int index = first; index < last; ++index) {
               KLineSeries.Candle candle = series.candles.get(index);
               SimpleDateFormat format = null;
               // x steps by slotWidth from originX plus the centre offset.
               int x = (index - first) * slotWidth + startX;
               // alignment is tested on times shifted by 8 hours
               if (intervalIndex < this.intervals.length && (candle.date + 28800000L) % Math.max(86400000L, this.intervals[intervalIndex]) == 0L) {
                  format = monthDayFormat;
               } else if (intervalIndex < this.intervals.length && (candle.date + 28800000L) % this.intervals[intervalIndex] == 0L) {
                  format = hourMinuteFormat;
               }

               Calendar calendar = Calendar.getInstance();
               calendar.setTime(new Date(candle.date));
               // Calendar fields 5, 11 and 2 are day of month, hour of day and month (0 is
               // January), in the default time zone. For candles shorter than an hour, candleSpan
               // / 3600000 is 0, so this test never passes and no month labels appear.
               if (calendar.get(5) == 1 && (long)calendar.get(11) < candleSpan / 3600000L) {
                  format = calendar.get(2) == 0 ? yearFormat : yearMonthFormat;
               }

               if (format != null) {
                  float top = chart.top;
                  float lineTop = chart.top;
                  float tick = this.tickLength;
                  // The tick runs tickLength down from the chart area's top, and the text is
                  // centred vertically.
                  canvas.drawLine((float)x, top, (float)x, lineTop + tick, this.linePaint);
                  canvas.drawText(format.format(new Date(candle.date)), (float)x, (float)chart.centerY() + (float)this.baselineOffset, this.textPaint);
               }
            }
         }
      }

   }
}
