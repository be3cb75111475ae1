/*
 * Passes both constructors to the same-named base toast class and adds no behavior of its own.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.util.AttributeSet;

public class OToast extends com.o.android.ui.OToast {
    public OToast(Context context) {
        super(context);
    }

    public OToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
