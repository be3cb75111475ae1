package com.brinerix.trader.ui;

import android.view.View;

import com.brinerix.trader.util.GlobalProperties;

class PrivateFuturesView$2 implements View.OnClickListener {

	final PrivateFuturesView view;

	PrivateFuturesView$2(PrivateFuturesView privatefuturesview) {
		this.view = privatefuturesview;
	}

	@Override
	public void onClick(View v) {
		GlobalProperties.logout(view.getContext());
		view.refreshState();
	}
}
