/*
 * Orders list fixed to order type 0. Both constructors set it, so the view behaves the same
 * whether built in code or inflated from XML.
 */
package com.brinerix.trader.ui.futures.menu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 当前委托 View
 */
public class FuturesOpenOrdersView extends FuturesOrdersView {

    public FuturesOpenOrdersView(Context context) {
        super(context);

        setOrderType(0);
    }

    public FuturesOpenOrdersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrderType(0);
    }
}
