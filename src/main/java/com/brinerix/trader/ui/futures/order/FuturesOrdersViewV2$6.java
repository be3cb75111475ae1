package com.brinerix.trader.ui.futures.order;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureGetPlanOrderRequest;

final class FuturesOrdersViewV2$6 extends AbstractNetTask
{
    final FuturesOrdersViewV2 owner;
    
    FuturesOrdersViewV2$6( final FuturesOrdersViewV2 p_owner )
    {
        super();
        owner = p_owner;
    }
    
    @Override
    public final void onComplete(final NetTask p_netTask, final Object p_value)
    {
        // This cast holds only while this listener is attached to a FutureGetPlanOrderRequest. Any
        // other task type throws ClassCastException.
        final FutureGetPlanOrderRequest request = (FutureGetPlanOrderRequest)p_netTask;
        this.owner.handleOrderResponse(request);
    }
    
    @Override
    public final void onException(final QueueItem p_queueItem, final Exception p_exception)
    {
        // On failure, stop the spinner and clear stale orders before reporting the error.
        this.owner.refreshView.stopRefresh();
        this.owner.orderAdapter.setData(null);
        ExceptionHandler.handle(p_exception, this.owner);
    }
}
