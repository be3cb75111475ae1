/*
 * A plain TextView marked as a TabView, so OTab wires its clicks into tab selection during
 * inflation.
 */
package com.o.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OTabItem extends TextView implements TabView {

    public OTabItem(Context context) {
        super(context);
    }

    public OTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OTabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
