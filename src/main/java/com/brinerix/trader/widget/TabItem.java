/*
 * Passes both constructors to its base tab-item class and adds or overrides nothing else.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.o.android.ui.OTabItem;

public class TabItem extends OTabItem {


    public TabItem(Context context) {
        super(context);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
