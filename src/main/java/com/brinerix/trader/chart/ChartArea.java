/*
 * Models a rectangular region of the chart with its edges, a measured size, a dock side and a
 * dirty flag. The constructor and setBounds raise the flag, and renderers read it to choose
 * between a full and a partial redraw. Resize requests go through dispatchResize, which hands them
 * to registered listeners or stores them as the measured size.
 */
package com.brinerix.trader.chart;

import android.graphics.Rect;

import com.brinerix.trader.util.EventSource;

public class ChartArea extends ChartItem {
   int measuredWidth;
   int measuredHeight;
   int left;
   int top;
   int right;
   int bottom;
   int dock;
   public boolean dirty;
   public final EventSource listeners;

   public final int centerX() {
      // The shift binds looser than the addition, so this is (left + right) >> 1. For example, 10
      // and 31 give 20.
      return this.left + this.right >> 1;
   }

   public final int centerY() {
      return this.top + this.bottom >> 1;
   }

   public final Rect bounds() {
      // Builds a new Rect on each call, so callers may change it without moving the area.
      return new Rect(this.left, this.top, this.right, this.bottom);
   }

   public final int width() {
      return this.right - this.left;
   }

   public ChartArea(String name) {
      super(name);
      // Starts dirty so the first draw is a full one.
      this.dirty = true;
      this.listeners = new EventSource(this);
   }

   public final void setMeasuredSize(int width, int height) {
      this.measuredWidth = width;
      this.measuredHeight = height;
   }

   // forwards the offered size to the listeners, or takes it directly when there are none
   public void dispatchResize(int width, int height) {
      // With no listeners the offered size becomes this area's size; otherwise the listeners
      // handle it instead.
      boolean hasListeners = this.listeners.listeners.size() > 0;
      if (hasListeners) {
         EventSource events = this.listeners;
         // One array is shared by all listeners, so a change made by one is seen by the next.
         int[] size = new int[]{width, height};

         for(int i = 0; i < events.listeners.size(); ++i) {
            events.listeners.get(i).onEvent(events.source, size);
         }
      } else {
         this.setMeasuredSize(width, height);
      }

   }

   /**
    * dirty is set only when an edge actually changes or force is true. A call with unchanged edges
    * leaves it as it was.
    */
   public void setBounds(int left, int top, int right, int bottom, boolean force) {
      if (this.left != left) {
         this.left = left;
         this.dirty = true;
      }

      if (this.top != top) {
         this.top = top;
         this.dirty = true;
      }

      if (this.right != right) {
         this.right = right;
         this.dirty = true;
      }

      if (this.bottom != bottom) {
         this.bottom = bottom;
         this.dirty = true;
      }

      if (force) {
         this.dirty = true;
      }

   }

   ChartArea hitTest(int x, int y) {
      float pointX = (float)x;
      float pointY = (float)y;
      // Left and top edges count as inside, right and bottom do not. With left 0 and right 100, x
      // 100 misses.
      boolean inside = pointX >= (float)this.left && pointX < (float)this.right && pointY >= (float)this.top && pointY < (float)this.bottom;
      return !inside?null:this;
   }

   /**
    * The side a child is docked to inside a StrokeChartLayer.
    */
   public static final class Dock {
      public static final int LEFT = 1;
      public static final int TOP = 2;
      public static final int RIGHT = 3;
      public static final int BOTTOM = 4;
      public static final int FILL = 5;
      public static final int SIXTH = 6;
      private static final int[] ALL = new int[]{LEFT, TOP, RIGHT, BOTTOM, FILL, SIXTH};

      public static int[] copyValues() {
         // Returns a copy so callers cannot alter the shared table.
         return ALL.clone();
      }

      protected Dock() {
      }
   }
}
