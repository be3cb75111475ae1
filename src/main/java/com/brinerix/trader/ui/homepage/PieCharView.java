/*
 * Draws a ring chart: first a full base ring in the last palette color, then one arc per value,
 * going clockwise from the top. Each arc covers value / max of the full circle. setProgress
 * replaces the value list and schedules a redraw, and setRoundWidth sets the ring thickness used
 * in drawing.
 */
package com.brinerix.trader.ui.homepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinerix.trader.R;

import java.util.ArrayList;

public class PieCharView extends View {

    private int max = 100;
    private float roundWidth;
    private Paint paint;

    /**
     * Shared ten-color palette that list rows also use for rank colors. Index 9 is both the
     * overflow color and the base ring color.
     */
    public static final ArrayList<Integer> pieColors = new ArrayList<Integer>() {
        {
            add(R.color.pie_char_1);
            add(R.color.pie_char_2);
            add(R.color.pie_char_3);
            add(R.color.pie_char_4);
            add(R.color.pie_char_5);
            add(R.color.pie_char_6);
            add(R.color.pie_char_7);
            add(R.color.pie_char_8);
            add(R.color.pie_char_9);
            add(R.color.pie_char_10);
        }
    };

    private ArrayList<Double> progressValues;


    public PieCharView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
    }

    public PieCharView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieCharView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressValues == null || progressValues.size() == 0) {
            return;
        }

        // The circle is centered at (width/2, width/2). The radius pulls in by half a stroke so
        // the ring's outer edge meets the view's width.
        int center = getWidth() / 2; //获取圆心的x坐标
        int radius = (int) (center - roundWidth / 2);//圆环的半径
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(getResources().getColor(R.color.pie_char_10));  //设置圆环的底色
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(center, center, radius, paint);

        //用于定义的圆弧的形状和大小的界限
        paint.setStrokeWidth(roundWidth);
        RectF oval = new RectF(center - radius, center - radius, center
                + radius, center + radius);
        paint.setStyle(Paint.Style.STROKE);
        double tempRate = 0;
        // Values past the tenth reuse the last color, which matches the base ring.
        for (int i = 0; i < progressValues.size(); i++) {
            if (i > pieColors.size() - 1) {
                paint.setColor(getResources().getColor(pieColors.get(9)));
            } else {
                paint.setColor(getResources().getColor(pieColors.get(i)));
            }

            // Converts the value to degrees, so 25 out of max 100 gives 90. The angle is clamped
            // so the arcs never pass 360 in total, and drawing stops at the first slice with no
            // angle left.
            double sweepAngle = 2 * 180 * progressValues.get(i) / max;
            if (tempRate + sweepAngle > 360) {
                sweepAngle = 360 - tempRate;
            }
            if (sweepAngle <= 0) {
                return;
            }
            // Starting at -90 puts the first slice at the top. Each arc starts one degree earlier
            // and runs one degree longer, so it overlaps its neighbor.
            canvas.drawArc(oval, (float) (-90 + tempRate - 1), (float) (sweepAngle + 1), false, paint);
            tempRate += 2 * 180 * progressValues.get(i) / max;
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Rejects a negative max, since every slice angle is divided by this value.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * postInvalidate lets this run off the UI thread. The list reference is stored as given, so
     * later edits to that list show up on the next draw.
     */
    public void setProgress(ArrayList<Double> values) {
        this.progressValues = values;
        this.postInvalidate();
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
