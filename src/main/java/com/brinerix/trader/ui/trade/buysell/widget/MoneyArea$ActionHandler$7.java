package com.brinerix.trader.ui.trade.buysell.widget;

import android.view.View;

import com.brinerix.trader.AgreementActivity;

public final class MoneyArea$ActionHandler$7
	implements android.view.View.OnClickListener
{

	final MoneyArea.ActionHandler handler;

	@Override
	public final void onClick(View view)
	{
		// Opens the agreement screen with type 2.
		AgreementActivity.start(handler.outer.getContext(), 2);
	}

	public MoneyArea$ActionHandler$7(MoneyArea.ActionHandler handler)
	{
		this.handler = handler;
	}
}
