/*
 * When checkAccess finds no logged-in user, opens LoginActivity with DimensionUtil's back target
 * and then finishes this activity.
 */
package com.brinerix.trader.ui;

import com.o.android.ui.AccessGuard;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.util.DimensionUtil;
import com.brinerix.trader.util.GlobalProperties;

public class PrivateActivity extends BaseActivity implements AccessGuard {

	private void redirectToLogin() {
		launchWithBack(this, LoginActivity.class, DimensionUtil.getBackTarget(this));
		finish();
	}

	@Override
	public void checkAccess() {
		if(!GlobalProperties.isLoggedIn(this)) {
			redirectToLogin();
		}
	}

}
