package com.brinerix.trader.ui.futures.order;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureGetOrderRequest;
import com.brinerix.trader.request.FutureNetHelper;

final class FuturesOrdersViewV2$7 extends AbstractNetTask
{
    final FuturesOrdersViewV2 owner;
    
    FuturesOrdersViewV2$7( final FuturesOrdersViewV2 p_owner )
    {
        super();
        owner = p_owner;
    }
    
    @Override
    public final void onComplete(final NetTask p_netTask, final Object p_value)
    {
        // This cast holds only while this listener is attached to a FutureGetOrderRequest.
        final FutureGetOrderRequest request = (FutureGetOrderRequest)p_netTask;
        this.owner.handleOrderResponse(request);
    }
    
    @Override
    public final void onException(final QueueItem p_queueItem, final Exception p_exception)
    {
        this.owner.refreshView.stopRefresh();
        this.owner.orderAdapter.setData(null);
        
        // An empty result is not treated as an error. It shows the empty-list tip instead of the
        // generic handler, and the list was already cleared above.
        if( p_exception instanceof FutureNetHelper.NoDataException )
        {
            this.owner.tipView.showTip(R.string.order_list_empty, 0, 500);
            return;
        }
        
        ExceptionHandler.handle(p_exception, this.owner);
    }
}
