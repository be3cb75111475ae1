package com.brinerix.trader.ui.trade.buysell.widget;

import android.content.Intent;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;

final class MoneyArea$ActionHandler$4 extends DialogBuilder.DialogListener
{

	final MoneyArea.ActionHandler handler;

	@Override
	public final boolean onPositive(DialogBuilder dialogbuilder)
	{
		// Confirming the phone-binding prompt opens the security center from the view's context.
		Intent intent = new Intent(handler.outer.getContext(), SecurityCenterActivity.class);
		handler.outer.getContext().startActivity(intent);
		return false;
	}

	@Override
	public final boolean onCancel2()
	{
		return false;
	}

	MoneyArea$ActionHandler$4(MoneyArea.ActionHandler handler)
	{
		this.handler = handler;
	}
}
