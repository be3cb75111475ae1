package com.brinerix.trader.ui;

import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.util.GesturePasswordStore;
import com.brinerix.trader.util.GlobalProperties;

class PrivateFuturesView$1 implements LoginPanel$LoggedInListener {

	final PrivateFuturesView view;

	PrivateFuturesView$1(PrivateFuturesView privatefuturesview) {
		this.view = privatefuturesview;
	}

	@Override
	public void onLoggedIn(String username) {
		GlobalProperties.saveCredentials(view.getContext(), username);
		if(GesturePasswordStore.getInstance(view.getContext()).needsSetup(username))
			BaseActivity.launch(view.getContext(), SetupGesturePasswordActivity.class);
		else
			view.refreshState();
	}
}
