package com.brinerix.trader.ui.trade.buysell.widget;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.ui.account.approve.ApproveActivity;

final class MoneyArea$ActionHandler$5 extends DialogBuilder.DialogListener
{

	final MoneyArea.ActionHandler handler;
	final boolean approved;

	@Override
	public final boolean onPositive(DialogBuilder dialogbuilder)
	{
		// approved is always false here, so approval always starts in the not-approved state.
		ApproveActivity.startApprove(Boolean.valueOf(approved), handler.outer.getContext());
		return false;
	}

	@Override
	public final boolean onCancel2()
	{
		return false;
	}

	MoneyArea$ActionHandler$5(MoneyArea.ActionHandler handler)
	{
		this.handler = handler;
		approved = false;
	}
}
