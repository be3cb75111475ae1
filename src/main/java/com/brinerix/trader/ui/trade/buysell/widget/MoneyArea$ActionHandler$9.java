package com.brinerix.trader.ui.trade.buysell.widget;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.request.ExceptionHandler;

final class MoneyArea$ActionHandler$9 extends AbstractNetTask
{

	final MoneyArea.ActionHandler handler;

	@Override
	public final void onComplete(NetTask nettask, Object obj)
	{
		// Once the agreement is accepted, the borrow toggle is turned on and the view redrawn so
		// available includes the borrow limit.
		handler.outer.binding.mRepayButton.setSelected(true);
		handler.outer.updateView();
		// The callback is optional; it is told only after the view is updated.
		if(handler.outer.callback != null)
			handler.outer.callback.onCleared();
	}

	@Override
	public final void onException(QueueItem queueitem, Exception exception)
	{
		ExceptionHandler.handle(exception, handler.outer.toastOwner);
	}

	MoneyArea$ActionHandler$9(MoneyArea.ActionHandler handler)
	{
		this.handler = handler;
	}
}
