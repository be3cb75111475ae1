/*
 * Orders list fixed to order type 0, which FuturesOrdersView.loadOrders turns into a
 * pending-status query; both constructors set it.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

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
