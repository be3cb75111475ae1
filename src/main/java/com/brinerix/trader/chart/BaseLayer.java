package com.brinerix.trader.chart;

import android.graphics.Paint;

/**
 * A layer that fills a rectangle with the palette's background colour (ColorPalette.getSize).
 */
public abstract class BaseLayer extends ChartLayer {
    protected final Paint paint = new Paint();

    public BaseLayer(String key) {
        super(key);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void applyColorScheme(ColorPalette colorPalette) {
        this.paint.setColor(colorPalette.getSize());
    }
}
