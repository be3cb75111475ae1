package com.o.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Frame that shows one state view at a time, chosen by currentIndex in the views list.
 */
public class OStateViewFrame extends OFragmentFrame {
    public OStateViewFrame(Context context) {
        super(context);
    }

    public OStateViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The index of the page shown among all pages, as the other pages are not kept as children.
     */
    @Override
    public int getDisplayedChild() {
        return currentIndex;
    }

    @Override
    protected final void attachCurrentView() {
        addView(views.get(currentIndex));
    }

    @Override
    protected final void detachOtherViews() {
        View v = views.get(currentIndex);
        // Animations are cleared first so removals run unanimated; the loop walks backwards so
        // each removal never shifts children still to be visited.
        setInAnimation(null);
        setOutAnimation(null);
        // keep only the current state view attached
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View d = getChildAt(i);
            if(!d.equals(v)){
                removeView(d);
            }
        }
    }

    @Override
    protected final void detachAllViews() {
        removeAllViews();
    }
}
