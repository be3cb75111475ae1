/*
 * Abstract colour source; layers read fill, stroke and grid colours from it by index.
 */
package com.brinerix.trader.chart;

public abstract class ColorPalette {
    public abstract int getGridColor(int index);
    public abstract int getFillColor(int id);
    public abstract int getStrokeColor(int id);
    public abstract int getSize();
    public abstract int getColor(int index);
}
