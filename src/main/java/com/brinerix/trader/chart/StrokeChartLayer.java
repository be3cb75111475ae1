package com.brinerix.trader.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Lays out its children by dock side and draws a stroke line on the top edge of each bottom-docked
 * child.
 */
final class StrokeChartLayer extends ChartGroup {
  private final Paint strokePaint = new Paint();

  public StrokeChartLayer(String name) {
    super(name);

    this.strokePaint.setStyle(Paint.Style.STROKE);
  }

  @Override
  public final void dispatchResize(int width, int height) {
    setMeasuredSize(width, height);

    int size = this.children.size();

    for (int i = 0; i < size; ++i) {
      ChartArea subLayer = this.children.get(i);

      // Each child gets the size left over by the earlier children. A FILL child sets both to 0
      // for the children after it.
      subLayer.dispatchResize(width, height);

      int dock = subLayer.dock;
      if (dock == ChartArea.Dock.LEFT || dock == ChartArea.Dock.RIGHT) {
        width -= subLayer.measuredWidth;
      } else if (dock == ChartArea.Dock.TOP || dock == ChartArea.Dock.BOTTOM) {
        height -= subLayer.measuredHeight;
      } else if (dock == ChartArea.Dock.FILL) {
        height = 0;
        width = 0;
      }
    }

    return;
  }

  @Override
  public final void setBounds(int left, int top, int right, int bottom, boolean force) {
    super.setBounds(left, top, right, bottom, force);

    if (!force) {
      // A dirty group forces its children to lay out again even when the caller did not force it.
      force = this.dirty;
    }

    int size = this.children.size();

    // Each child takes its strip from the area the earlier children left over.
    for (int i = 0; i < size; ++i) {
      ChartArea subLayer = this.children.get(i);
      int xSize = subLayer.measuredWidth;
      int ySize = subLayer.measuredHeight;

      int dock = subLayer.dock;
      if (dock == ChartArea.Dock.LEFT) {
        // Example: in 0..300, a LEFT child 40 wide gets 0..40, and later children start at 40.
        subLayer.setBounds(left, top, left + xSize, bottom, force);
        left += xSize;
      } else if (dock == ChartArea.Dock.RIGHT) {
        // Example: in 0..300, a RIGHT child 40 wide gets 260..300, and the right edge becomes 260.
        subLayer.setBounds(right - xSize, top, right, bottom, force);
        right -= xSize;
      } else if (dock == ChartArea.Dock.TOP) {
        subLayer.setBounds(left, top, right, top + ySize, force);
        top += ySize;
      } else if (dock == ChartArea.Dock.BOTTOM) {
        subLayer.setBounds(left, bottom - ySize, right, bottom, force);
        bottom -= ySize;
      } else if (dock == ChartArea.Dock.FILL) {
        // FILL takes all the remaining area and leaves nothing, so the children after it get zero
        // size.
        subLayer.setBounds(left, top, right, bottom, force);
        top = bottom;
        left = right;
      }
    }

    return;
  }

  @Override
  public final void applyColors(ColorPalette colorScheme) {
    this.strokePaint.setColor(colorScheme.getStrokeColor(1));
  }

  @Override
  public final void draw(Canvas canvas) {
    int size = this.children.size();

    for (int i = 0; i < size; ++i) {
      ChartArea subLayer = this.children.get(i);

      if (subLayer.dock == ChartArea.Dock.BOTTOM) {
        // The line spans the group's full width at the child's top edge.
        canvas.drawLine(super.left, subLayer.top, super.right, subLayer.top, this.strokePaint);
      }
    }

    return;
  }
}
