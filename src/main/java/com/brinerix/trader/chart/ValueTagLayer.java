package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brinerix.trader.util.DensityUtil;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Marks the highest high and the lowest low among the visible candles of a main chart with a
 * short line and the price. The candles are the ones ChartManager found for the ".m" range of the
 * chart.
 */
final class ValueTagLayer extends ChartLayer {
    private final Paint textPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final NumberFormat formatter;
    private final int lineLength;
    private final int padding;
    private final float baseline;

    public ValueTagLayer(String key) {
        super(key);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize((int) DensityUtil.applyDimension(2, 10.0F));
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(metrics.bottom - metrics.top);
        // Puts the text's vertical centre on the tagged price.
        this.baseline = -(textHeight >> 1) - metrics.top;
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.lineLength = (int) DensityUtil.applyDimension(1, 12.0F);
        this.padding = (int) DensityUtil.applyDimension(1, 2.0F);
        this.formatter = NumberFormat.getNumberInstance(Locale.US);
        this.formatter.setGroupingUsed(false);
        this.formatter.setMaximumFractionDigits(ChartManager.getInstance().priceDecimals);
    }

    @Override
    public final void applyColorScheme(ColorPalette colorPalette) {
        this.textPaint.setColor(colorPalette.getFillColor(4));
        this.linePaint.setColor(colorPalette.getFillColor(4));
    }

    @Override
    public final void draw(Canvas canvas) {
        ChartManager manager = ChartManager.getInstance();
        ValueRange range = manager.indicators.get(this.getInterval() + ".m");
        ChartArea chart = manager.charts.get(this.getInterval());
        TimeAxis viewport = manager.viewports.get(this.getSymbol());
        ValueAxis axis = manager.views.get(this.getInterval());
        // An index of -1 means no visible candle gave a value.
        if (range == null || chart == null || axis == null || range.maxIndex < 0 || range.minIndex < 0 || axis.getRange() == 0) {
            return;
        }
        this.drawTag(canvas, chart, viewport, axis, range.maxIndex, range.maxValue);
        this.drawTag(canvas, chart, viewport, axis, range.minIndex, range.minValue);
    }

    /**
     * The tag runs toward the wider side of the chart: from a candle left of the centre it points
     * right, otherwise left.
     */
    private void drawTag(Canvas canvas, ChartArea chart, TimeAxis viewport, ValueAxis axis, int index, double value) {
        int x = viewport.indexToCenterX(index);
        int y = axis.toPixel(value);
        String text = this.formatter.format(value);
        if (x < chart.centerX()) {
            canvas.drawLine(x, y, x + this.lineLength, y, this.linePaint);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, x + this.lineLength + this.padding, y + this.baseline, this.textPaint);
        } else {
            canvas.drawLine(x - this.lineLength, y, x, y, this.linePaint);
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, x - this.lineLength - this.padding, y + this.baseline, this.textPaint);
        }
    }
}
