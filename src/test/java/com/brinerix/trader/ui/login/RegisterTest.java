/*
 * Drives the registration screen under Robolectric, reaching it the way a user does, through the
 * login screen's register button. One test registers a phone with an SMS code, which logs the user
 * in and hands off to gesture password setup. Another covers the form's own input check together
 * with two refusals from the server. The third picks a country code and shows that a second SMS
 * request is held behind a picture code dialog. Each test starts from a fresh RegisterActivity
 * returned by openFromLogin.
 */
package com.brinerix.trader.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.RegisterActivity;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.util.LoginManager;
import com.o.android.ui.OEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Register a phone from the login screen's register link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegisterTest extends LoginTestBase {

    /**
     * Builds and fully sets up a LoginActivity, clicks its register button, then passes the login
     * activity to next, which returns the RegisterActivity that the click started.
     */
    private static RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        return next(login, RegisterActivity.class);
    }

    @Test
    public void registerPhoneWithSmsCode() {
        RegisterActivity a = openFromLogin();
        ((OEdit) a.findViewById(R.id.edit_phone)).setText("13900000009");
        a.findViewById(R.id.view_send_authcode).performClick();
        waitFor(() -> text(a, R.id.toast).equals("Code sent"));
        assertFalse(a.findViewById(R.id.view_send_authcode).isEnabled());
        ((EditText) a.findViewById(R.id.edit_authcode)).setText("123456");
        ((OEdit) a.findViewById(R.id.edit_pwd)).setText("secret99");
        a.findViewById(R.id.btn_ok).performClick();
        // The register screen finishing is the sign that registration went through.
        waitFor(a::isFinishing);

        assertTrue(LoginManager.isLoggedIn(a));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The screen must have started gesture password setup, with activityFromRegister set to
        // true.
        Intent setup = shadowOf(a).getNextStartedActivity();
        assertEquals(SetupGesturePasswordActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("activityFromRegister", false));
        // Logging out and back in with the same phone and password proves the account was created
        // with that password.
        LoginManager.logout(a);
        logIn("13900000009", "secret99");
    }

    @Test
    public void formChecksAndServerErrors() {
        RegisterActivity a = openFromLogin();
        ((OEdit) a.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) a.findViewById(R.id.edit_authcode)).setText("12345");
        ((OEdit) a.findViewById(R.id.edit_pwd)).setText("secret99");
        assertFalse(a.findViewById(R.id.btn_ok).isEnabled());

        a.findViewById(R.id.view_send_authcode).performClick();
        // 13800000001 is already registered, so the server refuses to send a code.
        waitFor(() -> text(a, R.id.toast).equals("This phone number is already registered"));
        assertTrue(a.findViewById(R.id.view_send_authcode).isEnabled());

        ((OEdit) a.findViewById(R.id.edit_phone)).setText("13900000010");
        ((EditText) a.findViewById(R.id.edit_authcode)).setText("654321");
        assertTrue(a.findViewById(R.id.btn_ok).isEnabled());
        a.findViewById(R.id.btn_ok).performClick();
        // 654321 gets past the form but the server rejects it, while 123456 was accepted in the
        // first test, so the user stays logged out.
        waitFor(() -> text(a, R.id.toast).equals("Wrong SMS code"));
        assertFalse(LoginManager.isLoggedIn(a));
    }

    @Test
    public void countryCodeAndPictureCodeForRepeatedSms() {
        RegisterActivity a = openFromLogin();
        a.findViewById(R.id.txt_region).performClick();
        // The region list lives in a fragment found by its tag, so the test waits for that
        // fragment before reading its list.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("SupportStatesFragment") != null);
        ListView list = a.getSupportFragmentManager().findFragmentByTag("SupportStatesFragment").getView().findViewById(R.id.lv_states_list);
        int us = 0;
        // The scan only stops on a match, so the adapter must contain an entry with United States.
        while (!String.valueOf(list.getAdapter().getItem(us)).contains("United States")) {
            us++;
        }
        // Clicks the entry by position, passing no view and the position as the id.
        list.performItemClick(null, us, us);
        assertEquals("United States +1", ((TextView) a.findViewById(R.id.txt_region)).getText().toString());

        ((OEdit) a.findViewById(R.id.edit_phone)).setText("2025550123");
        a.findViewById(R.id.view_send_authcode).performClick();
        waitFor(() -> text(a, R.id.toast).equals("Code sent"));
        // Moves the main looper's clock on by 61 seconds and runs what falls due, so the second
        // send below is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        a.findViewById(R.id.view_send_authcode).performClick();
        // This second request for the same number brings up the picture code dialog instead of
        // sending straight away.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.edit_captcha)).setText("1111");
        captcha.findViewById(R.id.dialog_btn_ok).performClick();
        // 1111 is refused inside the dialog, which stays open with the error shown.
        waitFor(() -> ((TextView) captcha.findViewById(R.id.error_explain)).getText().toString().equals("Wrong picture code"));
        ((EditText) captcha.findViewById(R.id.edit_captcha)).setText("4826");
        captcha.findViewById(R.id.dialog_btn_ok).performClick();
        // 4826 is accepted, so the dialog closes and the toast again reads Code sent.
        waitFor(() -> !captcha.isShowing());
        assertEquals("Code sent", text(a, R.id.toast));
    }
}
