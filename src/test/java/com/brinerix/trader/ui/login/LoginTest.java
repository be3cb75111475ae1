/*
 * Drives LoginActivity through its login paths: password login, empty-field checks followed by a
 * server-side wrong-password error, and a second page for a two-factor code. It also covers QQ
 * authorization followed by a trade-password page. The view flipper's displayed child tells which
 * page is up, and the info text view carries the error messages the tests compare. Server errors
 * report the attempts left, so each wrong try is checked against its exact message.
 */
package com.brinerix.trader.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.widget.TabControl;
import com.brinerix.trader.R;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.auth.QqAuthorizer;
import com.brinerix.trader.ui.account.usermanager.UserManager;
import com.brinerix.trader.util.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** LoginActivity / LoginPanel against the exchange stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest extends LoginTestBase {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String info(Activity a) {
        return ((TextView) a.findViewById(R.id.info)).getText().toString();
    }

    /**
     * Child 0 is the password form, 1 the two-factor code page and 2 the trade-password page.
     */
    private static int page(Activity a) {
        return ((ViewFlipper) a.findViewById(R.id.view_flipper)).getDisplayedChild();
    }

    /** From the launcher to the Mine tab's login row, as a user gets there. */
    private static LoginActivity openFromMineTab() {
        // The app is started from the launcher so the tabs are in the state a user first sees.
        MainActivity main = startFromLauncher();
        ((TabControl) main.findViewById(R.id.tab_control)).getChildAt(3).performClick();
        // Idling the main looper lets the tab switch to the Mine tab, index 3, settle before its
        // login row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_login).performClick();
        return next(main, LoginActivity.class);
    }

    @Test
    public void rightPasswordLogsInAndAsksForGesture() {
        LoginActivity a = openFromMineTab();
        type(a, R.id.email, "alice@example.com");
        type(a, R.id.password, "alice123");
        a.findViewById(R.id.login_button).performClick();
        waitFor(() -> LoginManager.isLoggedIn(a));
        // The logged-in account is stored for the region, and the next screen started is gesture
        // setup.
        assertEquals("alice@example.com", UserManager.getInstance().getUsersForRegion(a).get(0).accountEmail);
        next(a, SetupGesturePasswordActivity.class);
    }

    @Test
    public void wrongPasswordShowsServerErrorAndEmptyFieldsAreChecked() {
        LoginActivity a = open();
        // Empty fields are checked on the device, so each message is asserted at once with no
        // wait.
        a.findViewById(R.id.login_button).performClick();
        assertEquals("Please enter your e-mail or phone", info(a));
        type(a, R.id.email, "dave@example.com");
        a.findViewById(R.id.login_button).performClick();
        assertEquals("Please enter your password", info(a));
        type(a, R.id.password, "nope");
        a.findViewById(R.id.login_button).performClick();
        // Waits for any message starting with Wrong, then checks the full text with the 4 attempts
        // left.
        waitFor(() -> info(a).startsWith("Wrong"));
        assertEquals("Wrong e-mail or password, attempts left: 4", info(a));
        assertFalse(LoginManager.isLoggedIn(a));
    }

    @Test
    public void twoFactorCodeCompletesLogin() {
        LoginActivity a = open();
        type(a, R.id.email, "bob@example.com");
        type(a, R.id.password, "bob12345");
        a.findViewById(R.id.login_button).performClick();
        // Page 1 is the two-factor page; no login happens until the code is accepted.
        waitFor(() -> page(a) == 1);
        assertFalse(LoginManager.isLoggedIn(a));
        type(a, R.id.totp_code, "000000");
        a.findViewById(R.id.submit_button).performClick();
        waitFor(() -> info(a).equals("Wrong code, attempts left: 4"));
        type(a, R.id.totp_code, "112233");
        a.findViewById(R.id.submit_button).performClick();
        waitFor(() -> LoginManager.isLoggedIn(a));
    }

    @Test
    public void qqLoginAsksTradePassword() {
        LoginActivity a = open();
        a.findViewById(R.id.btn_qq_auth).performClick();
        // The QQ button starts an authorizer for a result; Robolectric records the request rather
        // than running it.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QqAuthorizer.ACTION_LOGIN, asked.getAction());
        Intent result = new Intent().putExtra("openid", "QQOPENID1001").putExtra("access_token", "QQTOKEN1001");
        // Delivering an OK result with openid and access_token extras finishes the authorization
        // step as a real result would.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, result);
        // Page 2 asks for the trade password before the login completes.
        waitFor(() -> page(a) == 2);
        type(a, R.id.trade_password, "111111");
        a.findViewById(R.id.check_button).performClick();
        waitFor(() -> info(a).equals("Wrong trade password, attempts left: 4"));
        type(a, R.id.trade_password, "888888");
        a.findViewById(R.id.check_button).performClick();
        waitFor(() -> LoginManager.isLoggedIn(a));
    }
}
