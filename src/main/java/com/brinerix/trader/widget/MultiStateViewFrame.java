package com.brinerix.trader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.o.android.ui.OStateViewFrame;

public class MultiStateViewFrame extends OStateViewFrame {
    public MultiStateViewFrame(Context context) {
        super(context);
    }

    public MultiStateViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
