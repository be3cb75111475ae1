package com.brinerix.trader.ui.trade.buysell.widget;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.request.trade.FastRepayRequest;

public final class MoneyArea$ActionHandler$2 extends DialogBuilder.DialogListener {

	final MoneyArea.ActionHandler handler;

	@Override
	public final boolean onPositive(DialogBuilder dialogbuilder) {
		FastRepayRequest.Req req = new FastRepayRequest.Req();
		// These are the same codes MarginRequest uses: buy gives 3, sell gives 1 for symbol 0 and
		// 2 otherwise.
		if (handler.outer.buyOrSell == 0) {
			req.lendSymbol = 3;
		} else if (handler.outer.symbol == 0) {
			req.lendSymbol = 1;
		} else
			req.lendSymbol = 2;
		req.repayType = 1;
		FastRepayRequest request = new FastRepayRequest();
		request.setRequest(req);
		request.addListener(new MoneyArea$ActionHandler$6(handler));
		// Runs in the foreground and blocks the UI until the repay finishes.
		request.setRunInBackground(false);
		request.setBlockUI(true);
		handler.outer.sendRequest(request);
		return false;
	}

	@Override
	public final boolean onCancel2() {
		return false;
	}

	public MoneyArea$ActionHandler$2(MoneyArea.ActionHandler handler) {
		this.handler = handler;
	}
}
