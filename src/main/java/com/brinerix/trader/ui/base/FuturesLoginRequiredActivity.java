/*
 * On refresh, this sends the user to LoginFuturesActivity and closes the screen when nobody is
 * logged in or the default site is selected. It passes RequestCodes.forListener(this) as the
 * "backActivity" extra.
 */
package com.brinerix.trader.ui.base;

import com.brinerix.trader.util.RequestCodes;
import com.o.android.ui.Refreshable;
import com.brinerix.trader.LoginFuturesActivity;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;

/**
 * Provides common logic for checking and redirecting login.
 */
public class FuturesLoginRequiredActivity extends BaseActivity implements Refreshable {

    @Override
    public final void refresh() {
        if (!LoginManager.isLoggedIn(this) || SiteSettings.isDefaultSite(this)) {
            startWithBackActivity(this, LoginFuturesActivity.class, RequestCodes.forListener(this));
            this.finish();
        }
    }

}
