/*
 * Draws a vertical wheel of strings. The item at selectedIndex is drawn centered, large and
 * opaque, and its neighbors shrink and fade with distance. Dragging shifts scrollOffset, and each
 * time the drag passes half a row the list itself is rotated, so the wheel wraps endlessly while
 * selectedIndex stays fixed. On release, a Timer fires ScrollTask every 10 ms; each tick goes
 * through the handler, eases the offset back to zero, and finally reports the centered string. The
 * Timer is dropped on detach and rebuilt on attach.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinerix.trader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    public interface OnSelectListener {
        public void onSelect(String text);
    }

    private OnSelectListener onSelectListener;

    private List<String> items;

    /**
     * Row spacing in units of minTextSize; in a 700 px tall view, rows sit about 2.8 × 45.45 ≈ 127
     * px apart.
     */
    private static final float SIZE_ITEM_GAP =2.8f;

    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private int darkGrayColor=0x333333;
    private int grayColor = 0x666666;
    private Paint centerPaint;
    private Paint otherPaint;
    private int selectedIndex;
    /**
     * Pixel shift of every row from its rest position; a positive value moves rows down. The list
     * rotations during a drag keep it near plus or minus half a row.
     */
    private float scrollOffset = 0;
    private float lastTouchY;

    // sub-classing Handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick moves the offset 20 px toward zero: 57 px becomes 37, then 17, then snaps
            // to 0 because 17 < 20.
            if (Math.abs(scrollOffset) < 20) {
                scrollOffset = 0;
                // Only a tick that finds a live task stops it and reports the choice; a message
                // still queued after ACTION_DOWN cancelled the task just redraws.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    if(onSelectListener != null) {
                        onSelectListener.onSelect(items.get(selectedIndex));
                    }
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 20;
            }

            invalidate();
        }

    };
    private ScrollTask scrollTask;
    // the simple timer for controlling delay
    private Timer timer;
    private boolean measured = false;
    private int viewHeight;
    private int viewWidth;

    private boolean canScroll = true;

    public PickerView(Context context) {
        super(context);
        initPaints();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }


    public void setData(List<String> newItems) {
        items = newItems;
        // Sets a provisional center; PickerDialog.show follows this with setSelected(0). The list
        // is kept by reference, and later rotations change it in place.
        selectedIndex = newItems.size() / 4;
        invalidate();
    }

    public void setSelected(int index) {
        selectedIndex = index;
        // Rotates the list so the chosen item lands at size/2, leaving equal rows above and below.
        // With 5 items and index 0, d = 2, so two last-to-start moves put the item at index 2.
        int d = items.size() / 2 - selectedIndex;
        if (d < 0)
            for (int i = 0; i < -d; i++) {
                moveFirstItemToEnd();
                --selectedIndex;
            }
        else
            for (int i = 0; i < d; i++) {
                moveLastItemToStart();
                ++selectedIndex;
            }

        invalidate();
    }

    public void setSelected(String selected) {
        for (int i = 0; i < items.size(); ++i)
            if (items.get(i).equals(selected)) {
                this.setSelected(i);
                break;
            }
    }

    private void moveFirstItemToEnd() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void moveLastItemToStart() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    private void initPaints() {
        // Created with the view and again after each detach; every release schedules its ticks on this timer.
        timer =  new Timer();
        items = new ArrayList<String>();

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(getResources().getColor(R.color.trading_blue));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        // This color carries a zero alpha byte, but drawItem sets the alpha before every draw.
        otherPaint.setColor(darkGrayColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = this.getMeasuredHeight();
        viewWidth = this.getMeasuredWidth();
        // Text sizes follow the view height: a 700 px view gives 100 px for the center text and
        // about 45.45 px for distant rows.
        maxTextSize = viewHeight / 7.0F;
        minTextSize = maxTextSize / 2.2F;

        measured = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!measured) return;

        float scale;
        Paint.FontMetricsInt fmi;
        float centerY;
        float offset = (float) viewHeight / 4;

        //draw center text
        scale = calculateScale(offset, scrollOffset);
        float centerTextSize = (maxTextSize - minTextSize) * scale + minTextSize;
        centerPaint.setTextSize(centerTextSize);
        centerPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        centerY = (float) (viewHeight / 2.0 + scrollOffset);
        fmi = centerPaint.getFontMetricsInt();
        // Subtracting the midpoint of top and bottom from the baseline centers the glyphs
        // vertically on centerY.
        centerY = (float) (centerY - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), (float) (viewWidth / 2.0), centerY, centerPaint);

        //draw up text
        for (int i = 1; ; ++i) {
            if (selectedIndex - i < 0) {
                break;
            } else {
                drawItem(canvas, i, -1);
            }
        }

        //draw down text
        for (int i = 1; ; ++i) {
            if (selectedIndex + i >= items.size()) {
                break;
            } else {
                drawItem(canvas, i, 1);
            }
        }
    }



    private void drawItem(Canvas canvas, int i, int sign) {
        // Distance of this row from the center: i rows, minus the drag for rows above or plus it
        // for rows below. With an offset of +30, the row above sits 127 − 30 = 97 px up.
        float translateY = SIZE_ITEM_GAP * minTextSize * i + sign * scrollOffset;

        // For a 700 px view, a row one step out gives (127/175)² ≈ 0.53, so scale ≈ 0.47, size ≈
        // 71 px and alpha 183. Two rows out, the scale clamps to 0, giving minimum size and alpha
        // 120.
        float scale = calculateScale(viewHeight / 4.0F, translateY);
        float size = scale * (maxTextSize - minTextSize) + minTextSize;
        otherPaint.setTextSize(size);
        otherPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + sign * translateY);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + sign * i), x, baseline, otherPaint);
    }

    private static float calculateScale(float centerValue, float currValue) {
        float ret = (float) (1.0 - Math.pow(currValue / centerValue, 2));
        return ret < 0 ? 0 : ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running snap, so the finger takes over from the current
                // offset.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                }
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                float dis = moveY - lastTouchY;
                scrollOffset += dis;

                // Passing half a row (about 63.6 px when minTextSize is 45.45) rotates one item
                // into the center and shifts the offset by a full row, so 70 becomes −57.3. At
                // most one rotation happens per move event.
                if (scrollOffset > minTextSize * SIZE_ITEM_GAP / 2) {
                    this.moveLastItemToStart();

                    scrollOffset -= minTextSize * SIZE_ITEM_GAP;
                } else if (scrollOffset < -minTextSize * SIZE_ITEM_GAP / 2) {
                    this.moveFirstItemToEnd();
                    scrollOffset += minTextSize * SIZE_ITEM_GAP;
                }

                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A release without any drag ends here, with no snap and no selection callback.
                if (Math.abs(scrollOffset) < 0.0001) {
                    scrollOffset = 0;
                    break;
                }

                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                }

                scrollTask = new ScrollTask(handler);
                // Starts with no delay, then ticks every 10 ms until the handler cancels the task.
                timer.schedule(scrollTask, 0, 10);
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the timer is null, so a new one is built here, and a snap that was still
        // running resumes from the current offset.
        if (timer == null) {
            timer = new Timer();
            if (scrollTask != null) {
                scrollTask = new ScrollTask(handler);
                timer.schedule(scrollTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    final class ScrollTask extends TimerTask {
        Handler handler;
        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public final void run() {
            // Runs on the timer thread, so it only posts a message; the handler changes the offset
            // and invalidates on the thread that created it.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When scrolling is off, touches are refused before onTouchEvent, so the wheel stays
        // fixed.
        return canScroll ? super.dispatchTouchEvent(event) : false;
    }
}
