package com.brinerix.trader.ui.futures.order;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.request.ExceptionHandler;

final class FuturesOrdersViewV2$8 extends AbstractNetTask
{
    final FuturesOrdersViewV2 owner;
    
    FuturesOrdersViewV2$8( final FuturesOrdersViewV2 p_owner )
    {
        super();
        owner = p_owner;
    }
    
    @Override
    public final void onComplete(final NetTask p_netTask, final Object p_value)
    {
        // After success, reload whichever order type is currently selected so the list reflects
        // the change.
        this.owner.loadOrders(FuturesOrdersViewV2.currentOrderType);
    }
    
    @Override
    public final void onException(final QueueItem p_queueItem, final Exception p_exception)
    {
        ExceptionHandler.handle(p_exception, this.owner);
    }
}
