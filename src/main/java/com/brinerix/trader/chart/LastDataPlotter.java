/*
 * Draws a marker with the latest value of a series at that value's height on a chart area. The
 * area, the value axis and the series are all found in ChartManager through keys derived from this
 * layer's name. Polygon style draws a pointed filled label with the unit and the price, and Arrow
 * style draws a three-line arrow with the price. Paint colours come from applyColorScheme, and
 * text size, paddings and text height are fixed in the constructor.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.DensityUtil;

import java.text.DecimalFormat;

public class LastDataPlotter extends ChartLayer {

    public enum Style {
        Polygon,
        Arrow
    }

    public LastDataPlotter(String key) {
        super(key);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setTextSize(DensityUtil.applyDimension(OKApplication.getInstance(), 2, 12.0F));

        Paint.FontMetrics metrics = this.strokePaint.getFontMetrics();
        // The text height is the full font extent, rounded up.
        this.textHeight = (int) Math.ceil(metrics.bottom - metrics.top);
        // When added to a centre y, this offset places the text centred vertically. For example,
        // top -14 and bottom 4 give height 18 and an offset of -9 + 14 = 5.
        this.textBaseline = -(float) Math.ceil(metrics.bottom - metrics.top) / 2 - metrics.top;

        this.leftPadding = (int) DensityUtil.applyDimension(1, 1.0F);
        this.rightPadding = (int) DensityUtil.applyDimension(1, 2.0F);
    }

    private Paint fillPaint = new Paint();
    private Paint strokePaint;

    private int textHeight;
    private float textBaseline;

    private int leftPadding;
    private int rightPadding;

    private int arrowColor;

    /**
     * Formats with at most two decimals and no trailing zeros, so 3.14159 becomes "3.14" and 2.0
     * becomes "2".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#.##");

    public void reset() {
    }

    @Override
    public void draw(Canvas canvas) {
        ChartManager manager = ChartManager.getInstance();

        String areaKey = this.getName();

        ChartArea area = manager.charts.get(areaKey);
        if (area == null) {
            return;
        }

        // The layer name must contain "Range", because otherwise substring(0, -1) throws. A name
        // of "priceRange" gives the axis key "price" and the series key "price.m".
        String axisKey = areaKey.substring(0, areaKey.lastIndexOf("Range"));

        ValueAxis axis = manager.views.get(axisKey);
        // A missing axis, or one with zero range, draws nothing, so a value is never mapped onto a
        // zero span.
        if (axis == null || axis.getRange() == 0d) {
            return;
        }

        ValueRange series = manager.indicators.get(axisKey + ".m");
        if (series == null) {
            return;
        }

        double lastValue = series.getBaseline();

        // xl is the pointed tip, xm sits a quarter of the text height to its right, and xr is the
        // area's right edge minus the padding.
        int xl = area.left + this.leftPadding;
        int xm = xl + (this.textHeight >> 2);
        int xr = area.right - this.rightPadding;
        int y = axis.toPixel(lastValue);

        if (this.style == Style.Polygon) {

            // The label body is textHeight tall and centred on y, so with a height of 18 it runs
            // from y-9 to y+9. It is filled and then outlined with the same path.
            int n = y - (this.textHeight >> 1);
            int m = y + (this.textHeight >> 1);

            Path path = new Path();
            path.moveTo(xl, y);
            path.lineTo(xm, n);
            path.lineTo(xr, n);
            path.lineTo(xr, m);
            path.lineTo(xm, m);
            path.close();

            canvas.drawPath(path, this.fillPaint);
            canvas.drawPath(path, this.strokePaint);

            // Text alignment is changed on the shared stroke paint, so each style sets its own
            // alignment before drawing.
            this.strokePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(manager.getUnit() + this.priceFormat.format(lastValue), area.centerX(), y + this.textBaseline, this.strokePaint);

        } else if (this.style == Style.Arrow) {

            // The stroke colour is swapped to the arrow colour only while the arrow is drawn and
            // is restored afterwards, so Polygon keeps the theme colour.
            int colorBackup = this.strokePaint.getColor();
            this.strokePaint.setColor(this.arrowColor);

            // The two diagonal strokes end a quarter of the text height above and below y, and the
            // middle stroke is half the text height long. The text starts 0.6 text heights right
            // of the tip and has no unit prefix.
            int ym = y - (this.textHeight >> 2);
            int yp = y + (this.textHeight >> 2);

            canvas.drawLine(xl, y, xm, ym, this.strokePaint);
            canvas.drawLine(xl, y, xl + (this.textHeight >> 1), y, this.strokePaint);
            canvas.drawLine(xl, y, xm, yp, this.strokePaint);

            this.strokePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(this.priceFormat.format(lastValue), xl + this.textHeight * 0.6f, y + this.textBaseline, this.strokePaint);

            this.strokePaint.setColor(colorBackup);

        }

    }

    /**
     * Polygon is the default style until setStyle changes it.
     */
    private Style style = Style.Polygon;

    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public void applyColorScheme(ColorPalette theme) {
        // The fill colour comes from theme.getSize(), and the outline and text colour from fill
        // colour 3.
        this.fillPaint.setColor(theme.getSize());
        this.strokePaint.setColor(theme.getFillColor(3));
        // The arrow colour comes from the grid colours, not from the fill colours.
        this.arrowColor = theme.getGridColor(2);
    }

}
