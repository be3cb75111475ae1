/*
 * Makes a value axis whose range always starts at zero and ends at the larger of the data maximum
 * and zero, so -4..10 becomes 0..10.
 */
package com.brinerix.trader.chart;

public final class ZeroBasedScale extends ValueAxis {
   public ZeroBasedScale(String name) {
      super(name);
   }

   @Override
   protected final void adjustRange(ValueAxis.Bounds bounds) {
      bounds.min = 0.0D;
      bounds.max = Math.max(bounds.max, 0.0D);
   }
}
