/*
 * A LinearLayout of tab children that tracks the selected index and the one selected before it.
 * Clicks on TabView children pass through an optional interceptor, then reach setSelectedIndex.
 * That method moves the selected flag between children and posts the new index to a listener on a
 * Handler. Removing a child keeps the stored selection on the same view.
 */
package com.o.android.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class OTab extends LinearLayout implements View.OnClickListener {

    /**
     * Index selected before the latest change, or -1 if there was none.
     */
    protected int lastIndex = -1;
    protected int selectedIndex = -1;

    protected ItemClickInterceptor interceptor;

    public OTab(Context context) {
        super(context);
    }

    public OTab(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            View v = getChildAt(i);
            if(v instanceof TabView){
                ((TabView)v).setOnClickListener(this);
                // Only the first child is preselected, and only when it is a TabView; otherwise
                // selectedIndex stays -1.
                if(i == 0){
                    v.setSelected(true);
                    selectedIndex = 0;
                }
            }
        }
        super.onFinishInflate();
    }

    public final void setChildEnabled(boolean enable, int index){
        if(index < getChildCount()){
            getChildAt(index).setEnabled(enable);
        }
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indices and reselecting the current tab are ignored, so the listener only
        // hears real changes.
        if(index >= 0 && index < getChildCount() && selectedIndex != index){
            if(selectedIndex >= 0) getChildAt(selectedIndex).setSelected(false);
            lastIndex = selectedIndex;
            selectedIndex = index;
            getChildAt(selectedIndex).setSelected(true);
            if(indexListener != null){
                // Each change drops any notification still queued, so rapid changes produce one
                // callback.
                if(handler == null) handler = new Handler();
                else handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads selectedIndex when run rather than when posted, and rechecks the
                        // listener in case it was cleared meanwhile.
                        if(indexListener != null) indexListener.onIndexChanged(selectedIndex);
                    }
                });
            }
        }
    }

    public interface SelectedIndexListener{
        void onIndexChanged(int index);
    }

    public interface ItemClickInterceptor {
        boolean intercept(int index);
    }

    protected Handler handler;

    protected SelectedIndexListener indexListener;

    public void setOnSelectedIndexChangedListener(SelectedIndexListener listener) {
        indexListener = listener;
    }

    @Override
    public void onClick(View v) {
        // An interceptor returning true consumes the click and leaves the selection unchanged.
        if(interceptor == null || !interceptor.intercept(indexOfChild(v))){
            setSelectedIndex(indexOfChild(v));
        }
    }

    public void setOnItemClickListener(ItemClickInterceptor listener) {
        interceptor = listener;
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        // Keeps selectedIndex on the same view: removing the selected child sets it to -1, and
        // removing an earlier child shifts it down. Example: selected 3, remove 1, selected
        // becomes 2.
        if(selectedIndex == index){
            selectedIndex = -1;
        } else if(selectedIndex > index){
            selectedIndex--;
        }
    }
}
