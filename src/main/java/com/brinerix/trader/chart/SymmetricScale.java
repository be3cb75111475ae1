/*
 * Keeps a value axis symmetric around zero. Ticks sit at odd multiples of half a step, so zero
 * falls midway between two ticks.
 */
package com.brinerix.trader.chart;

public final class SymmetricScale extends ValueAxis {
   public SymmetricScale(String name) {
      super(name);
   }

   @Override
   protected final double computeStep() {
      ChartManager manager = ChartManager.getInstance();
      // Ticks must be at least one and a half label heights apart. The label height comes from the
      // drawer registered under the axis name plus "Range.m".
      double minSpacing = (double)((AxisLabelLayer)manager.drawers.get(this.getName() + "Range.m")).textHeight * 1.5D;
      if (Math.floor((double)this.getPixelHeight() / minSpacing) < 2.0D) {
         // A zero step means fewer than two spacings fit, and computeTicks then adds no ticks.
         return 0.0D;
      } else {
         double range = this.getRange();

         // finest odd subdivision whose step is still taller than the minimum spacing
         int divisions;
         for(divisions = 3; !(this.toPixelLength(range / (double)divisions) <= minSpacing); divisions += 2) {
         }

         // Example: a range of 2 over 300 px with minSpacing 30. 3, 5, 7 and 9 divisions give 100,
         // 60, 43 and 33 px, and 11 gives 27, so the step is 2/9.
         return range / (double)(divisions - 2);
      }
   }

   @Override
   public final void computeTicks() {
      this.tickValues.clear();
      double step = this.computeStep();
      if (!(step <= 0.0D)) {
         // The do-while adds at least the pair ±step/2, even if that pair exceeds maxValue.
         double value = step / 2.0D;

         do {
            this.tickValues.add(Double.valueOf(value));
            this.tickValues.add(Double.valueOf(-value));
            value = value + step;
         } while(value <= this.maxValue);
      }

   }

   @Override
   protected final void adjustRange(ValueAxis.Bounds bounds) {
      if (bounds.min < bounds.max) {
         // Example: -3 and 5 become -5 and 5. Equal or inverted bounds become -1 and 1.
         double extent = Math.max(Math.abs(bounds.min), Math.abs(bounds.max));
         bounds.min = -extent;
         bounds.max = extent;
      } else {
         bounds.min = -1.0D;
         bounds.max = 1.0D;
      }

   }
}
