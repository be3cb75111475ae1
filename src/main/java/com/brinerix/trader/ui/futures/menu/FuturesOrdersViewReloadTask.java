/*
 * Network callback bound to one orders view: on success it calls refresh(false) on that view, and
 * on failure it passes the exception to ExceptionHandler together with the view.
 */
package com.brinerix.trader.ui.futures.menu;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.request.ExceptionHandler;

final class FuturesOrdersViewReloadTask extends AbstractNetTask {
	final FuturesOrdersView ordersView;

	FuturesOrdersViewReloadTask(FuturesOrdersView ordersView) {
		this.ordersView = ordersView;
	}

	@Override
	public void onComplete(NetTask task, Object result) {
		ordersView.refresh(false);
	}

	@Override
	public void onException(QueueItem task, Exception e) {
		ExceptionHandler.handle(e, ordersView);
	}
}
