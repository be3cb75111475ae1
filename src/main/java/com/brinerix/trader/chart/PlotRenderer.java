/*
 * Draws the indicator group registered under the layer's name into the chart area over the visible
 * index range. A first pass over the group's series draws volume bars, histograms and dots. A
 * second pass draws line and area series as paths, and fills each area down to the chart bottom
 * with a gradient. Chart area, time axis and value axis come from the ChartManager singleton on
 * each call, and when none of them is dirty only the last two slots are redrawn. Paints and paths
 * are built anew on each draw.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.brinerix.trader.util.DensityUtil;

final public class PlotRenderer extends ChartLayer {
    public PlotRenderer(String key) {
        super(key);
    }

    @Override
    public final void applyColorScheme(ColorPalette p) {
    }

    // Draws volume bars, histograms, dots and line/area series of the indicator group
    @Override
    public final void draw(Canvas canvas) {
        ChartManager manager = ChartManager.getInstance();
        ChartArea ca = manager.charts.get(getInterval());
        TimeAxis ta = manager.viewports.get(getSymbol());
        ValueAxis va = manager.views.get(getInterval());
        // With a zero value range the layer draws nothing.
        if (va.getRange() == 0) { return; }

        ValueRange2 volumeRange = (ValueRange2) manager.indicators.get(getName());
        ColorPalette palette = manager.dataByKey.get(getSymbol());

        final int unitWidth = ta.getSlotWidth();
        int begin = ta.firstIndex;
        final int end = ta.getLastVisibleIndex();

        // With nothing dirty, begin moves up to end - 2, so only the newest slots are redrawn:
        // with firstIndex 40 and end 90, only indexes 88 and 89 are drawn.
        if (!ca.dirty && !ta.dirty && !va.needsUpdate) {
            begin = Math.max(begin, end - 2);
        }

        IndicatorChart lineGroup = volumeRange.lineGroup;
        int N = lineGroup.styleCount();
        for (int i = 0; i < N; i++) {
            ChartStyles.StyledSeries series = lineGroup.styleAt(i);

            // The series' width field is compared against LineStyle values; this pass takes
            // VOLUME, HISTOGRAM and DOTS, and the second pass takes LINE and AREA.
            if (series.width == ChartStyles.StyledSeries.LineStyle.VOLUME) {

                KLineSeries data = manager.seriesByKey.get(getSymbol());

                int left = ta.indexToBarLeft(begin);
                int upbarwidth = ta.getStepWidth();
                Path pathup = new Path();
                Path pathup_ = new Path();
                Path pathdw = new Path();
                for (int j = begin; j < end; j++) {
                    KLineSeries.Candle candle = data.candles.get(j);
                    int top = va.toPixel(candle.volume);
                    int height = va.toPixelLength(candle.volume);

                    // Rising candles go to the up paths and falling ones to pathdw. A flat candle
                    // counts as rising only if its close is at least the previous candle's close,
                    // so a flat first candle (j == 0) counts as falling.
                    if (candle.close > candle.open) {
                        // An up bar wider and taller than one pixel is stroked hollow, its
                        // rectangle trimmed by one pixel so the outline stays inside the slot.
                        // Narrower ones go to pathup_ and are filled with each side at least one
                        // pixel. Width 5 and height 20 at left 100, top 50 give an outline
                        // spanning 100..104 and 50..69.
                        if (upbarwidth > 1 && height > 1) {
                            pathup.addRect(left, top, left + upbarwidth - 1, top + height - 1, Path.Direction.CW);
                        } else {
                            pathup_.addRect(left, top, left + Math.max(upbarwidth, 1), top + Math.max(height, 1), Path.Direction.CW);
                        }
                    } else if (candle.close == candle.open) {
                        if (j > 0 && candle.close >= data.candles.get(j - 1).close) {
                            if (upbarwidth > 1 && height > 1) {
                                pathup.addRect(left, top, left + upbarwidth - 1, top + height - 1, Path.Direction.CW);
                            } else {
                                pathup_.addRect(left, top, left + Math.max(upbarwidth, 1), top + Math.max(height, 1), Path.Direction.CW);
                            }
                        } else {
                            pathdw.addRect(left, top, left + Math.max(upbarwidth, 1), top + Math.max(height, 1), Path.Direction.CW);
                        }

                    } else {
                        // Falling bars, like the lower flat ones above, are always filled, at
                        // least one pixel each way.
                        pathdw.addRect(left, top, left + Math.max(upbarwidth, 1), top + Math.max(height, 1), Path.Direction.CW);
                    }
                    left += unitWidth;
                }
                // Outlined and thin up bars share 0xff49c043, and every down bar is filled with
                // 0xffcc1414.
                final Paint pathDw = new Paint();
                pathDw.setStyle(Paint.Style.STROKE);
                pathDw.setColor(0xff49c043);
                canvas.drawPath(pathup, pathDw);
                final Paint pathUp = new Paint();
                pathUp.setStyle(Paint.Style.FILL);
                pathUp.setColor(0xff49c043);

                canvas.drawPath(pathup_, pathUp);
                final Paint pathDw2 = new Paint();
                pathDw2.setStyle(Paint.Style.FILL);
                pathDw2.setColor(0xffcc1414);
                canvas.drawPath(pathdw, pathDw2);
            }else if(series.width == ChartStyles.StyledSeries.LineStyle.HISTOGRAM){
                // Histogram and dot series receive the step width as their bar or dot size;
                // histogram bars start at the slot's left edge, dots at its centre.
                drawHistogram(canvas,series,begin,end,ta.indexToBarLeft(begin),unitWidth,ta.getStepWidth(),va);
            }else if(series.width == ChartStyles.StyledSeries.LineStyle.DOTS){
                drawDots(canvas,palette,series, begin, end, ta.indexToCenterX(begin), unitWidth, ta.getStepWidth(), va);
            }
        }

        ta.indexToX(begin);
        int center = ta.indexToCenterX(begin);

        final Paint volumePen = new Paint();
        volumePen.setStyle(Paint.Style.STROKE);
        volumePen.setAntiAlias(true);

        final Paint volumeBrush = new Paint();
        volumeBrush.setStyle(Paint.Style.FILL);

        // Only AREA and LINE series are drawn in this pass, each as one path through its points
        // from begin up to end.
        for (int i = 0; i < N; i++) {
            ChartStyles.StyledSeries series = lineGroup.styleAt(i);
            boolean filled_area;
            if (series.width == ChartStyles.StyledSeries.LineStyle.AREA) {
                filled_area = true;
            } else if (series.width == ChartStyles.StyledSeries.LineStyle.LINE) {
                filled_area = false;
            } else {
                continue;
            }

            // path for clip start & end
            Path path = new Path();
            Path clip = new Path();

            int x = 0;
            int y;
            int start;
            // In a partial redraw the path starts one slot left of begin, at the previous value,
            // so the new segment joins the line already on screen; if that previous value is NaN
            // the series is skipped for this frame.
            if (begin > ta.firstIndex) {
                double v = series.valueAt(begin - 1);
                if (Double.isNaN(v)) {
                    continue;
                }

                x = center;
                y = va.toPixel(v);
                path.moveTo(x - unitWidth, y);
                if (filled_area) {
                    clip.moveTo(center - unitWidth / 2 - 1, ca.bottom);
                    clip.lineTo(center - unitWidth / 2 - 1, y);
                }
                start = begin;
            } else {
                final double v = series.valueAt(begin);
                if (Double.isNaN(v)) {
                    continue;
                }

                x = center;
                y = va.toPixel(v);

                // On a full redraw an area series starts flat from the chart's left edge to the
                // first point, and a line series starts at the first point's centre; a NaN first
                // value skips the series.
                if (filled_area) {
                    path.moveTo(ca.left, y);
                    path.lineTo(center, y);
                    clip.moveTo(ca.left, ca.bottom);
                    clip.lineTo(ca.left, y);
                    clip.lineTo(center, y);
                } else {
                    path.moveTo(center, y);
                }
                start = begin + 1;
                x += unitWidth;
            }
            // A NaN value adds no vertex but x still advances one slot, so the path joins the
            // nearest valued points across the gap.
            for (int j = start; j < end; j++) {
                double v = series.valueAt(j);
                if (!Double.isNaN(v)) {
                    y = va.toPixel(v);
                    path.lineTo(x, y);
                    if (filled_area) {
                        clip.lineTo(x, y);
                    }
                }
                x += unitWidth;
            }
            // An area is carried flat at the last valued height to the chart's right edge before
            // its fill region is closed.
            if (filled_area) {
                x = ca.right;
                path.lineTo(x, y);
                clip.lineTo(x, y);
            } else {
                x -= unitWidth;
            }

            final int style = series.style < 0 ? i + 1 : series.style;
            int color = palette.getGridColor(style);
            volumePen.setColor(color);
            // The pen is shared by all series, so a series with a zOrder of zero or less draws
            // with whatever stroke width the pen last had.
            if (series.zOrder > 0) {
                volumePen.setStrokeWidth(series.zOrder);
            }
            canvas.drawPath(path, volumePen);

            if (filled_area) {
                // The gradient runs from y 0 down to the chart bottom. ANDing with 0x33FFFFFF
                // keeps the RGB and caps alpha at 0x33, and 0x00FFFFFF makes the bottom fully
                // transparent.
                volumeBrush.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, ca.bottom, color & 0x33FFFFFF, color & 0x00FFFFFF, Shader.TileMode.CLAMP));

                //Stencil region for filling
                clip.setFillType(Path.FillType.WINDING);
                // Dropping to ca.bottom at the last x and closing back to the starting bottom
                // point turns the traced line into a region for the fill.
                clip.lineTo(x, ca.bottom);
                clip.close();

                canvas.drawPath(clip, volumeBrush);
            }
        }
    }

    /**
     * Draws one bar per index from begin up to end, starting at left and stepping by unitWidth,
     * with the zero value's pixel row as the base. Non-negative values rise above that row in
     * 0xff49c043, and negative ones hang below it in 0xffcc1414. A bar at least as large as the
     * previous value, or at index 0, is outlined when both sides exceed one pixel; any other bar
     * is filled, at least one pixel each way.
     */
    private static void drawHistogram(Canvas dc,ChartStyles.StyledSeries series, int begin, int end, int left, int unitWidth, int height, ValueAxis va) {
        int center = left;
        int top = va.toPixel(0.0);

        final Path redPath = new Path();
        final Path greenPath = new Path();
        final Path redPath2=new Path();
        final Path greenPath2=new Path();

        final Paint redPen = new Paint();
        final Paint greenPen = new Paint();
        // prev is NaN when begin is 0 and otherwise holds the value just before begin; a NaN prev
        // fails v >= prev, so that bar is filled.
        double prev = begin > 0 ? series.valueAt(begin - 1) : Double.NaN;
        for (int i = begin; i < end; i++) {
            double v = series.valueAt(i);
            if (v >= 0) {
                int y = va.toPixelLength(v);
                if (i == 0 || v >= prev) {
                    if (height > 1 && y > 1) {
                        // Example: with zero at row 200, a value mapping to 30 pixels and a step
                        // width of 6, the outline runs from x to x + 5 and from row 170 to row
                        // 199.
                        redPath.addRect(center, top - y, center + height - 1, top - 1, Path.Direction.CW);
                    } else {
                        redPath2.addRect(center, top - y, center + Math.max(height, 1), top - y + Math.max(y, 1), Path.Direction.CW);
                    }
                } else {
                    redPath2.addRect(center, top - y, center + Math.max(height, 1), top - y + Math.max(y, 1), Path.Direction.CW);
                }
            } else {
                int y = va.toPixelLength(-v);

                if (i == 0 || v >= prev) {
                    if (height > 1 && y > 1) {
                        greenPath.addRect(center, top, center + height - 1, top + y - 1, Path.Direction.CW);
                    } else {
                        greenPath2.addRect(center, top, center + Math.max(height, 1), top + Math.max(y, 1), Path.Direction.CW);
                    }

                } else {
                    greenPath2.addRect(center, top, center + Math.max(height, 1), top + Math.max(y, 1), Path.Direction.CW);
                }
            }

            prev = v;
            center += unitWidth;
        }


        redPen.setStyle(Paint.Style.STROKE);
        redPen.setColor(0xff49c043);
        dc.drawPath(redPath, redPen);


        greenPen.setStyle(Paint.Style.STROKE);
        greenPen.setColor(0xffcc1414);
        dc.drawPath(greenPath, greenPen);

        final Paint redPen2 = new Paint();
        redPen2.setStyle(Paint.Style.FILL);
        redPen2.setColor(0xff49c043);
        dc.drawPath(redPath2, redPen2);

        final Paint greenPen2 = new Paint();
        greenPen2.setStyle(Paint.Style.FILL);
        greenPen2.setColor(0xffcc1414);
        dc.drawPath(greenPath2, greenPen2);

    }

    /**
     * Draws a circle for each non-NaN value from begin up to end, centred on the slot centre at
     * the value's pixel row, and strokes them all in palette grid color 4. The radius is half of
     * the step width, capped at half of six units from DensityUtil.
     */
    private static void drawDots(Canvas dc, ColorPalette p, ChartStyles.StyledSeries series, int begin, int end, int center, int unitWidth, int height, ValueAxis va) {

        int radius = height > (int) DensityUtil.applyDimension(1, 6) ? (int) DensityUtil.applyDimension(1, 6) : height;
        radius = radius >> 1;
        final Path path = new Path();

        for (int i = begin; i < end; i++) {
            double v = series.valueAt(i);
            if (!Double.isNaN(v)) {
                int top = va.toPixel(v);
                path.addCircle(center, top, radius, Path.Direction.CW);
            }
            center += unitWidth;
        }
        final Paint dotPen = new Paint();
        dotPen.setStyle(Paint.Style.STROKE);
        dotPen.setColor(p.getGridColor(4));

        dc.drawPath(path, dotPen);
    }
}
