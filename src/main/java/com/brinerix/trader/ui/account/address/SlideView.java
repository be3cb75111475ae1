/*
 * Wraps a row so its content sits beside the delete area from slide_view_merge, and reveals that
 * area by scrolling horizontally. ListViewCompat sets the scroll position directly during drags
 * and calls smoothScrollTo on release. close and smoothScrollTo start the Scroller, and
 * computeScroll applies each animation step until it finishes.
 */
package com.brinerix.trader.ui.account.address;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.brinerix.trader.R;

public class SlideView extends LinearLayout {
    private LinearLayout contentLayout;
    int lastX = 0;
    int lastY = 0;
    Scroller scroller;
    /**
     * Starts as 120 dp and is converted to pixels in the constructor. The fully open scroll
     * position equals this width.
     */
    int buttonWidth = 120;
    OnSlideListener listener;

    public interface OnSlideListener {
        void onSlideChanged(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        this.context = getContext();
        scroller = new Scroller(context);
        setOrientation(HORIZONTAL);
        android.view.View.inflate(this.context, R.layout.slide_view_merge, this);

        contentLayout = (LinearLayout) findViewById(R.id.view_content);

        buttonWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonWidth, getResources().getDisplayMetrics()));
    }

    public void setButtonText(CharSequence text) {
        ((TextView) findViewById(R.id.delete)).setText(text);
    }

    public void setContentView(View view) {
        contentLayout.addView(view);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public final void close() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    final void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // The animation lasts 3 ms per pixel moved, so closing from 360 px takes 1080 ms. A zero
        // delta gives a zero duration.
        scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }
    
    private Context context;

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
