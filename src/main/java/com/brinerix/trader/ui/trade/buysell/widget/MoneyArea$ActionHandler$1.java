package com.brinerix.trader.ui.trade.buysell.widget;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.util.DensityUtil;

public final class MoneyArea$ActionHandler$1 extends DialogBuilder.DialogListener
{

	final MoneyArea.ActionHandler handler;

	@Override
	public final boolean onPositive(DialogBuilder dialogbuilder)
	{
		// Opens login and passes the current back activity so the user can return after signing
		// in.
		LoginActivity.startWithBackActivity(handler.outer.getContext(), LoginActivity.class,
				DensityUtil.getBackActivity(handler.outer.getContext()));
		return false;
	}

	@Override
	public final boolean onCancel2()
	{
		return false;
	}

	public MoneyArea$ActionHandler$1(MoneyArea.ActionHandler handler)
	{
		this.handler = handler;
	}
}
