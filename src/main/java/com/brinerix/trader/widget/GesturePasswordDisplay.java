/*
 * Draws a square 3x3 grid of dots and fills each dot whose digit appears in the stored pattern
 * string with the selected color, and the rest with the normal color. setGesturePassword stores
 * the string and invalidates the view, so the next onDraw works out again which dots are selected.
 * onMeasure keeps the view square.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brinerix.trader.R;

/**
 * Small 3x3 preview of a gesture password drawn on GesturePasswordCanvas: the points named in the
 * pattern string ('0'-'8') are highlighted; null shows none.
 */
public class GesturePasswordDisplay extends View {

    private String password;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GesturePasswordDisplay(Context context) {
        super(context);
        init();
    }

    public GesturePasswordDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pointPaint.setColor(getResources().getColor(R.color.gesture_point_normal));
        selectedPaint.setColor(getResources().getColor(R.color.gesture_point_selected));
    }

    public void setGesturePassword(String password) {
        this.password = password;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default side is 40dp, and resolveSize lets an exact or at-most spec override it. The
        // smaller of the two results becomes both sides; for example, density 2 with no constraint
        // gives 80px by 80px.
        int min = (int) (getResources().getDisplayMetrics().density * 40);
        int width = resolveSize(min, widthMeasureSpec);
        int height = resolveSize(min, heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            // The digit char for index i, for example i=4 gives '4'. Only presence counts, so the
            // order of the pattern and repeated digits make no difference.
            boolean selected = password != null && password.indexOf((char) ('0' + i)) >= 0;
            // Index i maps to column i%3 and row i/3, centered in its cell. For example, i=5 gives
            // column 2, row 1, center (2.5*cell, 1.5*cell). The radius is 30% of a cell.
            canvas.drawCircle(cell * (i % 3 + 0.5f), cell * (i / 3 + 0.5f), cell * 0.3f, selected ? selectedPaint : pointPaint);
        }
    }
}
