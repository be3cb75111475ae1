/*
 * Orders list fixed to order type 1, which FuturesOrdersView.loadOrders turns into a
 * history-status query; both constructors set it.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

public class FuturesOrderHistoryView extends FuturesOrdersView {
    public FuturesOrderHistoryView(Context context) {
        super(context);

        setOrderType(1);
    }

    public FuturesOrderHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrderType(1);
    }
}
