package com.brinerix.trader.ui.trade.buysell.widget;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.request.trade.LoanAgreementRequest;

public final class MoneyArea$ActionHandler$8 extends DialogBuilder.DialogListener
{

	final MoneyArea.ActionHandler handler;

	@Override
	public final boolean onPositive(DialogBuilder dialogbuilder)
	{
		// Sends an empty agreement request in the foreground with the UI blocked; $9 handles the
		// reply.
		LoanAgreementRequest.Req req = new LoanAgreementRequest.Req();
		LoanAgreementRequest request = new LoanAgreementRequest();
		request.setRequest(req);
		request.addListener(new MoneyArea$ActionHandler$9(handler));
		request.setRunInBackground(false);
		request.setBlockUI(true);
		handler.outer.sendRequest(request);
		return false;
	}

	@Override
	public final boolean onCancel2()
	{
		return false;
	}

	public MoneyArea$ActionHandler$8(MoneyArea.ActionHandler handler)
	{
		this.handler = handler;
	}
}
