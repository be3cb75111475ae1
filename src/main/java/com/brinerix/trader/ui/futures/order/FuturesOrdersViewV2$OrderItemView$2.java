package com.brinerix.trader.ui.futures.order;

import com.o.android.ui.DialogBuilder;

final class FuturesOrdersViewV2$OrderItemView$2 extends DialogBuilder.DialogListener
{
    final FuturesOrdersViewV2.OrderItemView itemView;
    
    FuturesOrdersViewV2$OrderItemView$2( final FuturesOrdersViewV2.OrderItemView p_itemView )
    {
        super();
        itemView = p_itemView;
    }
    
    @Override
    public final boolean onPositive(final DialogBuilder p_dialogBuilder)
    {
        p_dialogBuilder.dismiss();
        return false;
    }
    
    @Override
    public final boolean onCancel2()
    {
        return false;
    }
}
