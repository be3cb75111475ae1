/*
 * Base for popup choice lists. Subclasses attach itemClickListener to their items, and a click
 * hides this view and then passes the clicked view's id to the registered ItemSelectedListener, if
 * there is one. setSelectedItem keeps at most one item marked selected.
 */
package com.brinerix.trader.chart.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brinerix.trader.widget.MultiStateView;

public class ChartSettingsView extends MultiStateView {
    protected View           selectedView;
    protected OnClickListener    itemClickListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Hiding happens before the callback, so the listener sees the popup already gone and
            // can show it again.
            setVisibility(View.GONE);
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(v.getId()); 
            }
        }
    };

    protected ItemSelectedListener itemSelectedListener;

    public ChartSettingsView(Context context) {
        super(context);
    }

    public ChartSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedItem(int inxForSelect) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        // The previous item is cleared first, so if the new id finds no view, nothing stays
        // selected.
        selectedView = findView(inxForSelect);
        if (selectedView != null) {
            selectedView.setSelected(true);
        }
    }

    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public interface ItemSelectedListener {
        void onItemSelected(int resId);
    }
}
