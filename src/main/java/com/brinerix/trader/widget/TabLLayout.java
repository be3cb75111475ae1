/*
 * Makes the RelativeLayout children of this layout act as single-select tabs, with selectedIndex
 * tracking the chosen child's position and -1 meaning none. A click moves the selected state in a
 * posted Runnable. setSelectedIndex moves it immediately and posts only the listener call.
 * removeViewAt keeps selectedIndex pointing at the same child.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TabLLayout extends LinearLayout implements View.OnClickListener {


    public interface OnTabSelectedListener {
        void onIndexChanged(int index);
    }
    protected OnTabSelectedListener listener;
    protected Handler handler = new Handler();
    protected int selectedIndex = -1;

    public TabLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmOnSelectedIndexChangedListener(
            OnTabSelectedListener listener) {
        this.listener = listener;

    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            // Only RelativeLayout children become tabs. Index 0 starts selected only if it is one;
            // otherwise selectedIndex stays -1.
            if (view instanceof RelativeLayout) {
                view.setOnClickListener(this);
                if(index == 0) {
                    view.setSelected(true);
                    selectedIndex = 0;
                }
            }
        }
    }

    @Override
    public void onClick(final View view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clicking the tab that is already selected changes nothing and fires no callback.
                if (selectedIndex != indexOfChild(view)) {
                    // no tab may be selected yet, e.g. after the selected one was removed
                    if (selectedIndex >= 0)
                        ((RelativeLayout) getChildAt(selectedIndex)).setSelected(false);
                    ((RelativeLayout) getChildAt(indexOfChild(view))).setSelected(true);
                    selectedIndex = indexOfChild(view);
                    if (listener != null)
                        listener.onIndexChanged(selectedIndex);
                }
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // An out-of-range index, or the index already selected, is ignored, and no callback fires.
        if (index < 0 || index >= getChildCount() || selectedIndex == index)
            return;

        if (selectedIndex >= 0)
            getChildAt(selectedIndex).setSelected(false);

        selectedIndex = index;
        getChildAt(selectedIndex).setSelected(true);

        if (listener != null) {
            // The callback is posted, so listeners hear about the change after this method
            // returns, and they receive selectedIndex as it stands when the Runnable runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onIndexChanged(selectedIndex);
                }
            });
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        // Removing the selected child clears the selection, and removing an earlier child shifts
        // the index down: if 3 is selected, removing 1 leaves 2.
        if (selectedIndex == index)
            selectedIndex = -1;
        else if (index >= 0 && index < selectedIndex)
            selectedIndex--;
    }
}
