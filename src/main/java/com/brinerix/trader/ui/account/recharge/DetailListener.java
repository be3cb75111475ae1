/*
 * Delivers the recharge-detail response to its screen. On completion the data is cast to
 * RechargeCNYDetail.Resp and handed to showDetail. Failures are only printed, so the screen's
 * fields stay unfilled.
 */
package com.brinerix.trader.ui.account.recharge;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.request.RechargeCNYDetail;

final class DetailListener extends AbstractNetTask {
	final RechargeCNYHisDetailActivity activity;

	DetailListener(RechargeCNYHisDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComplete(NetTask task, Object data) {
		final RechargeCNYDetail.Resp resp = (RechargeCNYDetail.Resp)data;
		activity.showDetail(resp);
	}

	@Override
	public final void onException(QueueItem QueueItem, Exception exception) {
		exception.printStackTrace();
	}
}
