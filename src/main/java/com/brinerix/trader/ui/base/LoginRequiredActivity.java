package com.brinerix.trader.ui.base;

import com.brinerix.trader.util.RequestCodes;
import com.o.android.ui.Refreshable;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.LoginManager;

/**
 * Provides common logic for checking and redirecting login.
 */
public class LoginRequiredActivity extends BaseActivity implements Refreshable {

    /**
     * Checks login and redirects to the login page if not satisfied.
     */
    @Override
    public void refresh() {
        // A logged-out user is sent to login, and this activity finishes. Its name is passed as
        // the back activity and must be a full class name for returnToBackActivity to reopen it.
        if (!LoginManager.isLoggedIn(this)) {
            startWithBackActivity(this, LoginActivity.class, RequestCodes.forListener(this));
            this.finish();
        }
    }

}
