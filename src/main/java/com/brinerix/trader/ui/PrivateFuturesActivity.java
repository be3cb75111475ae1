/*
 * The same login check as PrivateActivity, except that a logged-out user is sent to
 * LoginFuturesActivity, with DimensionUtil's back target, and this activity finishes.
 */
package com.brinerix.trader.ui;

import com.o.android.ui.AccessGuard;
import com.brinerix.trader.LoginFuturesActivity;
import com.brinerix.trader.util.DimensionUtil;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.util.GlobalProperties;

public class PrivateFuturesActivity extends BaseActivity implements AccessGuard {

	private void redirectToLogin() {
		launchWithBack(this, LoginFuturesActivity.class, DimensionUtil.getBackTarget(this));
		finish();
	}

	@Override
	public void checkAccess() {
		// Redirects when logged out.
		if(!GlobalProperties.isLoggedIn(this)) {
			redirectToLogin();
		}
	}

}
