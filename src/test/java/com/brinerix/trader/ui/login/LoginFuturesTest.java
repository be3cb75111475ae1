/*
 * Checks that FuturesLoginRequiredActivity finishes itself on start and opens
 * LoginFuturesActivity, and which page that screen shows. With no login, page 1 holds the login
 * form, and a successful login moves to the other site. It then goes on to gesture setup with a
 * way back to the futures screen. A user logged in on the default site sees page 0 instead and
 * reaches page 1 by logging out.
 */
package com.brinerix.trader.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brinerix.trader.LoginFuturesActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.ui.base.FuturesLoginRequiredActivity;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateViewFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Futures screens send logged-out (or default-site) users to LoginFuturesActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginFuturesTest extends LoginTestBase {

    @Test
    public void futuresScreenLogsInOnInternationalSite() {
        FuturesLoginRequiredActivity screen = Robolectric.buildActivity(FuturesLoginRequiredActivity.class).setup().get();
        LoginFuturesActivity a = next(screen, LoginFuturesActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals(1, ((MultiStateViewFrame) a.findViewById(R.id.private_view_frame)).getSelectedIndex());
        ((TextView) a.findViewById(R.id.email)).setText("alice@example.com");
        ((TextView) a.findViewById(R.id.password)).setText("alice123");
        a.findViewById(R.id.login_button).performClick();
        // Login finishes asynchronously and leaves the app on the other site, not the default one.
        waitFor(() -> LoginManager.isLoggedIn(a));
        assertTrue(SiteSettings.isAltSite(a));
        Intent setup = shadowOf(a).getNextStartedActivity();
        assertEquals(SetupGesturePasswordActivity.class.getName(), setup.getComponent().getClassName());
        // backActivity names the screen to return to once the gesture step is done.
        assertEquals(FuturesLoginRequiredActivity.class.getName(), setup.getStringExtra("backActivity"));
    }

    @Test
    public void defaultSiteUserIsSentToFuturesLogin() {
        // A user who is logged in but on the default site is still sent on to the futures login
        // screen.
        LoginManager.login(RuntimeEnvironment.getApplication(), "u1");
        SiteSettings.setDefaultSite(RuntimeEnvironment.getApplication());
        FuturesLoginRequiredActivity screen = Robolectric.buildActivity(FuturesLoginRequiredActivity.class).setup().get();
        LoginFuturesActivity a = next(screen, LoginFuturesActivity.class);
        assertEquals(0, ((MultiStateViewFrame) a.findViewById(R.id.private_view_frame)).getSelectedIndex());
        a.findViewById(R.id.logout_button).performClick();
        assertEquals(1, ((MultiStateViewFrame) a.findViewById(R.id.private_view_frame)).getSelectedIndex());
    }
}
