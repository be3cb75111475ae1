/*
 * onTouchEvent follows a press from down to up through pressedSide: a down on a drawable claims
 * the whole gesture, each later event of it is kept from EditText, and the listener fires only if
 * the up lands on the side the press started on. A touch that starts on no drawable, or any touch
 * while no listener is set, goes to EditText unchanged. sideAt turns a point into a side using
 * padding and drawable bounds.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit text that reports taps on its compound drawables: a tap released inside the left, top,
 * right or bottom drawable goes to the listener with that side, and is not handled as text input.
 */
public class ClickableDrawableEditText extends EditText {

    public interface OnDrawableClickListener {
        /**
         * The values match the order of getCompoundDrawables (left, top, right, bottom), so sideAt
         * uses them as array indexes.
         */
        final class DrawableSide {
            public static final int LEFT = 0;
            public static final int TOP = 1;
            public static final int RIGHT = 2;
            public static final int BOTTOM = 3;
        }

        void onSideClicked(int side);
    }

    private OnDrawableClickListener drawableClickListener;
    // side of the drawable the current touch started on, -1 for none
    private int pressedSide = -1;

    public ClickableDrawableEditText(Context context) {
        super(context);
    }

    public ClickableDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawableClickListener(OnDrawableClickListener listener) {
        drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableClickListener != null) {
            // The side is worked out for every event; DOWN records it and UP compares against it.
            int side = sideAt((int) event.getX(), (int) event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressedSide = side;
                    if (side >= 0) {
                        // Returning true claims the gesture so the MOVE and UP come here, and
                        // EditText never sees this down.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pressedSide >= 0) {
                        int pressed = pressedSide;
                        // The press is reset before the listener runs; a drag from the right
                        // drawable released over the text is still consumed but fires nothing.
                        pressedSide = -1;
                        if (pressed == side) {
                            drawableClickListener.onSideClicked(side);
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (pressedSide >= 0) {
                        // A cancelled press is dropped without a click.
                        pressedSide = -1;
                        return true;
                    }
                    break;
                default:
                    // Moves during a drawable press are consumed, so EditText does not act on
                    // them.
                    if (pressedSide >= 0) {
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Side whose drawable lies under x, y (view coordinates), or -1.
     */
    private int sideAt(int x, int y) {
        Drawable[] d = getCompoundDrawables();
        int w = getWidth();
        int h = getHeight();
        // Sides are tested left, right, top, bottom and the first hit wins, so a corner inside
        // both the left and top zones counts as left. Each zone is a full strip across the view:
        // with left padding 10 and a drawable 24 wide, any x up to 34 is left, at any height.
        if (d[OnDrawableClickListener.DrawableSide.LEFT] != null
                && x <= getPaddingLeft() + d[OnDrawableClickListener.DrawableSide.LEFT].getBounds().width()) {
            return OnDrawableClickListener.DrawableSide.LEFT;
        }
        if (d[OnDrawableClickListener.DrawableSide.RIGHT] != null
                && x >= w - getPaddingRight() - d[OnDrawableClickListener.DrawableSide.RIGHT].getBounds().width()) {
            return OnDrawableClickListener.DrawableSide.RIGHT;
        }
        if (d[OnDrawableClickListener.DrawableSide.TOP] != null
                && y <= getPaddingTop() + d[OnDrawableClickListener.DrawableSide.TOP].getBounds().height()) {
            return OnDrawableClickListener.DrawableSide.TOP;
        }
        if (d[OnDrawableClickListener.DrawableSide.BOTTOM] != null
                && y >= h - getPaddingBottom() - d[OnDrawableClickListener.DrawableSide.BOTTOM].getBounds().height()) {
            return OnDrawableClickListener.DrawableSide.BOTTOM;
        }
        return -1;
    }
}
