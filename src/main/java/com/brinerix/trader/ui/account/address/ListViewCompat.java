/*
 * Drives the horizontal swipe of address rows from the list's own touch handling. On ACTION_DOWN
 * it finds the AddressItem under the finger and remembers that item's SlideView. Later MOVE events
 * scroll that view between 0 and its buttonWidth, and UP snaps it open or closed and reports
 * status 0 or 2 to the row's listener; DOWN reports 1. Every event is still passed on to ListView,
 * so list scrolling and clicks keep working. The adapter's items must be
 * AddressManageActivity.AddressItem objects with slideView set.
 */
package com.brinerix.trader.ui.account.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewCompat extends ListView {
    /**
     * A touch down outside any row leaves this set to the previously touched row.
     */
    private SlideView touchedSlide;

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != -1) {
                touchedSlide = ((AddressManageActivity.AddressItem) getItemAtPosition(position)).slideView;
            }
            break;
        }
        default:
            break;
        }

        // 由列表处理按下位置的侧滑项的滑动
        if (touchedSlide != null) {
            SlideView slide = touchedSlide;
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int scrollX = slide.getScrollX();
            new StringBuilder("x=").append(x).append("  y=").append(y);
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!slide.scroller.isFinished()) {
                    slide.scroller.abortAnimation();
                }
                if (slide.listener != null) {
                    slide.listener.onSlideChanged(slide, 1);
                }
                break;
            case MotionEvent.ACTION_UP: {
                int targetX;
                // A row snaps open only when dragged past three quarters of the button width. For
                // example, with buttonWidth 360 px the scroll must exceed 270.
                if (scrollX - slide.buttonWidth * 0.75 > 0) {
                    targetX = slide.buttonWidth;
                } else {
                    targetX = 0;
                }
                slide.smoothScrollTo(targetX);
                if (slide.listener != null) {
                    slide.listener.onSlideChanged(slide, targetX == 0 ? 0 : 2);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // lastX and lastY live on the SlideView and are updated after every event, so each
                // delta covers one event. A move counts as horizontal only when the horizontal
                // delta is at least twice the vertical one: dx 10 scrolls with dy 5 but not with
                // dy 6. The result is clamped to the range 0 to buttonWidth.
                int dealtX = x - slide.lastX;
                int dealtY = y - slide.lastY;
                if (Math.abs(dealtX) >= Math.abs(dealtY) * 2) {
                    int newScrollX = scrollX - dealtX;
                    if (dealtX != 0) {
                        if (newScrollX < 0) {
                            newScrollX = 0;
                        } else if (newScrollX > slide.buttonWidth) {
                            newScrollX = slide.buttonWidth;
                        }
                        slide.scrollTo(newScrollX, 0);
                    }
                }
                break;
            }
            default:
                break;
            }
            slide.lastX = x;
            slide.lastY = y;
        }

        return super.onTouchEvent(ev);
    }
}
