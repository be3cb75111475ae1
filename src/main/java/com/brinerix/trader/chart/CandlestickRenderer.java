/*
 * Draws the visible candles of one symbol as candlesticks. It collects every shape into one of
 * four paths by kind: hollow rising bodies, filled rising parts, falling candles and flat candles.
 * Each path is then drawn once at the end. draw gets the chart area and value axis by interval,
 * and the time axis and candle series by symbol, from the shared ChartManager. Their dirty and
 * needsUpdate flags decide how many candles are redrawn. Colours are fixed values set in
 * applyColorScheme rather than taken from the palette.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;

final class CandlestickRenderer extends ChartLayer {
   /**
    * Strokes the hollow bodies of rising candles. It gets the same colour as risePaint, so
    * outlines and wicks match.
    */
   private Paint outlinePaint = new Paint();
   private Paint risePaint;
   private Paint fallPaint;
   /**
    * Fills candles whose close equals their open.
    */
   private Paint flatPaint;

   public CandlestickRenderer(String name) {
      super(name);
      this.outlinePaint.setStyle(Style.STROKE);
      this.risePaint = new Paint();
      this.risePaint.setStyle(Style.FILL);
      this.fallPaint = new Paint();
      this.fallPaint.setStyle(Style.FILL);
      this.flatPaint = new Paint();
      this.flatPaint.setStyle(Style.FILL);
   }

   @Override
   public final void applyColorScheme(ColorPalette palette) {
      this.outlinePaint.setColor(-11943869);
      this.risePaint.setColor(-11943869);
      this.fallPaint.setColor(-3402732);
      this.flatPaint.setColor(-1);
   }

   @Override
   public final void draw(Canvas canvas) {
      ChartManager manager = ChartManager.getInstance();
      ChartArea chart = manager.charts.get(this.getInterval());
      TimeAxis viewport = manager.viewports.get(this.getSymbol());
      ValueAxis valueAxis = manager.views.get(this.getInterval());
      // Nothing is drawn when the value axis has zero range or the series has no candles.
      if (valueAxis.getRange() != 0.0D) {
         KLineSeries series = manager.seriesByKey.get(this.getSymbol());
         if (series.candles.size() > 0) {
            int first = viewport.firstIndex;
            // Candles are drawn from first up to, but not including, last.
            int last = viewport.getLastVisibleIndex();
            // when nothing changed only the last candles need redrawing
            if (!chart.dirty && !viewport.dirty && !valueAxis.needsUpdate) {
               // Example: first 0 and last 50 give first 48, so only candles 48 and 49 are
               // redrawn.
               first = Math.max(first, last - 2);
            }

            // slotWidth is the distance between neighbouring candles and barWidth is the body
            // width. barLeft and centerX start at candle first and move by slotWidth per candle,
            // truncated to int at each step.
            float slotWidth = viewport.getSlotWidth();
            float barWidth = viewport.getStepWidth();
            int barLeft = viewport.indexToBarLeft(first);
            int centerX = viewport.indexToCenterX(first);
            Path outlinePath = new Path();
            Path riseFillPath = new Path();
            Path flatPath = new Path();
            Path fallPath = new Path();

            for(int index = first; index < last; barLeft = (int)((float)barLeft + slotWidth)) {
               KLineSeries.Candle candle = series.candles.get(index);
               // Higher prices map to smaller y here, as taking bodyBottom - bodyTop as a height
               // assumes.
               int highY = valueAxis.toPixel(candle.high);
               int lowY = valueAxis.toPixel(candle.low);
               int bodyTop;
               int bodyBottom;
               if (candle.close > candle.open) {
                  bodyTop = valueAxis.toPixel(candle.close);
                  bodyBottom = valueAxis.toPixel(candle.open);
                  // Body height is at least 1 px, so even a tiny move shows.
                  int bodyHeight = Math.max(bodyBottom - bodyTop, 1);
                  // Bodies wider and taller than 1 px are stroked hollow, inset by 1 px so the
                  // stroke stays inside the slot. Thinner ones are filled solid.
                  if (barWidth > 1.0F && bodyHeight > 1) {
                     outlinePath.addRect((float)barLeft, (float)bodyTop, (float)barLeft + barWidth - 1.0F, (float)bodyTop + (float)bodyHeight - 1.0F, Direction.CW);
                  } else {
                     riseFillPath.addRect((float)barLeft, (float)bodyTop, (float)barLeft + Math.max(barWidth, 1.0F), (float)bodyTop + (float)Math.max(bodyHeight, 1), Direction.CW);
                  }

                  if (candle.high > candle.close) {
                     // The upper wick is a 1 px wide column ending at the body top. It is at least
                     // 1 px tall even when high lands on the same pixel as close.
                     riseFillPath.addRect((float)centerX, (float)Math.min(highY, bodyTop - 1), (float)(centerX + 1), (float)bodyTop, Direction.CW);
                  }

                  if (candle.open > candle.low) {
                     riseFillPath.addRect((float)centerX, (float)bodyBottom, (float)(centerX + 1), (float)Math.max(lowY, bodyBottom + 1), Direction.CW);
                  }
               } else if (candle.close == candle.open) {
                  bodyTop = valueAxis.toPixel(candle.close);
                  // A flat candle's body is a 1 px horizontal line across the bar.
                  flatPath.addRect((float)barLeft, (float)bodyTop, (float)barLeft + Math.max(barWidth, 1.0F), (float)(bodyTop + 1), Direction.CW);
                  if (candle.high > candle.close) {
                     highY = Math.min(highY, bodyTop - 1);
                  }

                  if (candle.open > candle.low) {
                     lowY = Math.max(lowY, bodyTop + 1);
                  }

                  // When high and low both equal close, highY equals lowY and no wick is added.
                  if (highY < lowY) {
                     flatPath.addRect((float)centerX, (float)highY, (float)(centerX + 1), (float)lowY, Direction.CW);
                  }
               } else {
                  bodyTop = valueAxis.toPixel(candle.open);
                  bodyBottom = valueAxis.toPixel(candle.close);
                  // A falling body runs from open's pixel down to close's pixel, at least 1 px
                  // tall.
                  fallPath.addRect((float)barLeft, (float)bodyTop, (float)barLeft + Math.max(barWidth, 1.0F), (float)bodyTop + (float)Math.max(bodyBottom - bodyTop, 1), Direction.CW);
                  if (candle.high > candle.open) {
                     highY = Math.min(highY, bodyTop - 1);
                  }

                  if (candle.close > candle.low) {
                     lowY = Math.max(lowY, bodyBottom + 1);
                  }

                  // The falling wick is one column from high to low through the body. The body
                  // covers its middle in the same paint.
                  fallPath.addRect((float)centerX, (float)highY, (float)(centerX + 1), (float)lowY, Direction.CW);
               }

               ++index;
               centerX = (int)((float)centerX + slotWidth);
            }

            // Paths are drawn in this order, so where shapes overlap, falling candles paint over
            // rising ones and flat candles over both.
            canvas.drawPath(outlinePath, this.outlinePaint);
            canvas.drawPath(riseFillPath, this.risePaint);
            canvas.drawPath(fallPath, this.fallPaint);
            canvas.drawPath(flatPath, this.flatPaint);
         }
      }

   }
}
