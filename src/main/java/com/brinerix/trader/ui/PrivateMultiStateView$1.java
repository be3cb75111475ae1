package com.brinerix.trader.ui;

import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.util.GesturePasswordStore;
import com.brinerix.trader.util.GlobalProperties;

class PrivateMultiStateView$1 implements LoginPanel$LoggedInListener {

	final PrivateMultiStateView view;

	PrivateMultiStateView$1(PrivateMultiStateView privatemultistateview) {
		this.view = privatemultistateview;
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
