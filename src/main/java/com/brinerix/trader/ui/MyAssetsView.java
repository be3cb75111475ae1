/*
 * Abstract MultiStateView subclass that adds nothing beyond two constructors passing the context
 * and attributes through.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.widget.MultiStateView;

public abstract class MyAssetsView extends MultiStateView {
    public MyAssetsView(Context context) {
        super(context);
    }

    public MyAssetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
