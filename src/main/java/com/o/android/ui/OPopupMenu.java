package com.o.android.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.o.android.adapter.PopupMenuAdapter;

/**
 * A drop-down menu under an anchor view. Its rows come from a PopupMenuAdapter, which is told the
 * menu so that a row can dismiss it or refresh it.
 */
public class OPopupMenu<DATA_ITEM> {

    protected final View anchor;
    protected ScrollView contentView;
    protected LinearLayout listLayout;
    protected PopupWindow window;
    protected PopupMenuAdapter<DATA_ITEM> adapter;

    public OPopupMenu(View anchor) {
        this.anchor = anchor;
    }

    /**
     * Builds the menu's views; done at most once, and by the other calls when still needed.
     */
    public void prepare() {
        if (contentView != null) {
            return;
        }
        listLayout = new LinearLayout(anchor.getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        contentView = new ScrollView(anchor.getContext());
        contentView.setVerticalScrollBarEnabled(false);
        contentView.addView(listLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(PopupMenuAdapter<DATA_ITEM> adapter) {
        prepare();
        this.adapter = adapter;
        adapter.setMenu(this);
        adapter.setContainer(listLayout);
    }

    public void setBackgroundResource(int resId) {
        prepare();
        contentView.setBackgroundResource(resId);
    }

    /**
     * Rebinds every row to its item, for example after the selection changed.
     */
    public void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void show() {
        prepare();
        if (window == null) {
            window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // a background makes touches outside the menu close it
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(true);
        }
        if (!window.isShowing()) {
            window.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
