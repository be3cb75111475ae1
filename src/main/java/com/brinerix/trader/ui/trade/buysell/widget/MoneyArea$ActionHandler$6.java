package com.brinerix.trader.ui.trade.buysell.widget;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.trade.ErrorCodeUtil;
import com.brinerix.trader.request.trade.FastRepayRequest;

final class MoneyArea$ActionHandler$6 extends AbstractNetTask
{

	final MoneyArea.ActionHandler handler;

	@Override
	public final void onComplete(NetTask nettask, Object result)
	{
		FastRepayRequest.Res res = (FastRepayRequest.Res)result;
		// Success needs errorCode 0 and a positive backMoney. A zero backMoney still shows the 410
		// error text and does not reload assets.
		if(res.errorCode == 0)
		{
			if(res.backMoney > 0.0D)
			{
				// setToastOwner must have been called before repaying, or this call fails.
				handler.outer.toastOwner.getToast().show(R.string.margin_repay_all_success, 3000);
				handler.outer.loadAssets();
			} else
			{
				handler.outer.toastOwner.getToast().show(R.string.margin_repay_error_410, 3000);
			}
		} else
		{
			handler.outer.toastOwner.getToast().show(ErrorCodeUtil.getMsgByCode(res.errorCode), 3000);
		}
	}

	@Override
	public final void onException(QueueItem queueitem, Exception exception)
	{
		ExceptionHandler.handle(exception, handler.outer.toastOwner);
	}

	MoneyArea$ActionHandler$6(MoneyArea.ActionHandler handler)
	{
		this.handler = handler;
	}
}
