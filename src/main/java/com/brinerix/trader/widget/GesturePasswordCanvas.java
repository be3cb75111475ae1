/*
 * Touch events grow the pattern list through pointAt and addPoint, and onDraw reads that same list
 * plus the last finger position to draw the joining lines, a line from the last point to the
 * finger, and the enlarged selected points. The drawing flag separates a live gesture from a
 * finished one: only while it is set do moves add points and the line to the finger show. A new
 * down clears the old pattern, so clearPattern is needed only to wipe the display without a new
 * touch.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinerix.trader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 grid of points on which a gesture password is drawn by touch. The pattern is the string of
 * the touched points' indexes '0'-'8' in drawing order (row by row, top left first); each point
 * counts once. Lifting the finger reports it, and it stays drawn until clearPattern.
 */
public class GesturePasswordCanvas extends View {

    public interface OnPasswordDrawnListener {
        void onPasswordDrawn(GesturePasswordCanvas canvas, String password);
    }

    /**
     * Point indexes in the order they were touched; addPoint keeps each index at most once.
     */
    private final List<Integer> pattern = new ArrayList<Integer>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPasswordDrawnListener listener;
    /**
     * True from a down until the up or a cancel.
     */
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public GesturePasswordCanvas(Context context) {
        super(context);
        init();
    }

    public GesturePasswordCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pointPaint.setColor(getResources().getColor(R.color.gesture_point_normal));
        selectedPaint.setColor(getResources().getColor(R.color.gesture_point_selected));
        linePaint.setColor(getResources().getColor(R.color.gesture_point_selected));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPasswordDrawnListener(OnPasswordDrawnListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A height not fixed exactly becomes the width, capped by an AT_MOST limit: width exactly
        // 600 with height at most 800 measures 600x600.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, height) : width;
        }
        // An unspecified width takes the height, again giving a square.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Side of one grid cell; the grid is a square centred in the view.
     */
    private float cell() {
        // In a 600x900 view the cell is 200 and the grid starts (900-600)/2 = 150 from the top, so
        // centerY(4) is 150 + 200*1.5 = 450.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // index % 3 is the column and index / 3 the row.
        return (getWidth() - cell() * 3) / 2 + cell() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return (getHeight() - cell() * 3) / 2 + cell() * (index / 3 + 0.5f);
    }

    /**
     * Index of the point whose touch circle holds x, y, or -1.
     */
    private int pointAt(float x, float y) {
        // The touch radius, 0.35 of a cell, is wider than the drawn dot (0.12 or 0.18), so the
        // finger need not hit the dot itself; with a cell of 200 it is 70.
        float radius = cell() * 0.35f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private void addPoint(int index) {
        // Touching no point, or one already in the pattern, adds nothing, so moving back over a
        // point leaves the pattern as it is.
        if (index < 0 || pattern.contains(index)) {
            return;
        }
        // a point passed over between the last one and this one is taken too
        if (!pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            // The midpoint of two points is a grid point only when both sums are even. From 0 to 8
            // the sums are 2 and 2, so 1*3+1 = 4 is added first; from 0 to 2 they are 0 and 2,
            // giving 1; from 0 to 1 the column sum 1 is odd and nothing is added.
            int row = last / 3 + index / 3;
            int col = last % 3 + index % 3;
            if (row % 2 == 0 && col % 2 == 0) {
                int middle = row / 2 * 3 + col / 2;
                if (!pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts from an empty pattern; the first point counts only
                // if the down lands on one.
                pattern.clear();
                drawing = true;
                addPoint(pointAt(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addPoint(pointAt(fingerX, fingerY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    // The up position is checked too; a gesture that touched no point ends without
                    // a report.
                    addPoint(pointAt(fingerX, fingerY));
                    drawing = false;
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPasswordDrawn(this, getPattern());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel wipes the pattern and ends the gesture without reporting.
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming here; a disabled view returns false
        // above and changes nothing.
        return true;
    }

    private String getPattern() {
        StringBuilder builder = new StringBuilder();
        for (int i : pattern) {
            // '0' + i gives the characters '0' to '8'.
            builder.append((char) ('0' + i));
        }
        return builder.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cell();
        // The line width follows the cell size: 6 percent of it, 12 for a cell of 200.
        linePaint.setStrokeWidth(cell * 0.06f);
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
                    centerX(pattern.get(i)), centerY(pattern.get(i)), linePaint);
        }
        // The line to the finger shows only during a live gesture, so a finished pattern ends at
        // its last point.
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = pattern.contains(i);
            canvas.drawCircle(centerX(i), centerY(i), cell * (selected ? 0.18f : 0.12f), selected ? selectedPaint : pointPaint);
        }
    }
}
