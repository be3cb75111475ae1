/*
 * Extends a chart area with an ordered list of child areas. Adding a child, or removing one that
 * was present, marks the group dirty. Subclasses supply drawing and colour handling.
 */
package com.brinerix.trader.chart;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;

abstract class ChartGroup extends ChartArea {
   protected final ArrayList<ChartArea> children = new ArrayList<>();

   public ChartGroup(String name) {
      super(name);
   }

   public int childCount() {
      return this.children.size();
   }

   public ChartArea childAt(int index) {
      return this.children.get(index);
   }

   public void addChild(ChartArea child) {
      this.children.add(child);
      this.dirty = true;
   }

   public void removeChild(ChartArea child) {
      if (this.children.remove(child)) {
         this.dirty = true;
      }

   }

   @Override
   final ChartArea hitTest(int x, int y) {
      Iterator<ChartArea> iterator = this.children.iterator();

      ChartArea hit;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         ChartArea child = iterator.next();
         hit = child.hitTest(x, y);
      } while(hit == null);

      return hit;
   }

   public abstract void draw(Canvas canvas);

   public abstract void applyColors(ColorPalette palette);
}
