package com.brinerix.trader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.o.android.ui.OStateViewFrame;

/**
 * The app's frame of pages (state views) declared in a layout; one page shows at a time, chosen
 * with setSelectedIndex.
 */
public class MultiStateViewFrame extends OStateViewFrame {
    public MultiStateViewFrame(Context context) {
        super(context);
    }

    public MultiStateViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
