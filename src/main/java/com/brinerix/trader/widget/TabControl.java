/*
 * Passes both constructors to its base tab class and adds or overrides nothing else.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.o.android.ui.OTab;

public class TabControl extends OTab {


    public TabControl(Context context) {
        super(context);
    }

    public TabControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
