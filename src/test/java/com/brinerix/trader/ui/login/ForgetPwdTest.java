/*
 * Walks the forgotten-password screen reached from the login screen's link through three steps:
 * phone and picture code, SMS code, and new password. Each step is its own view inside
 * ForgetPwdActivity, and the test waits for it to be shown. Errors are read from each step's own
 * toast text view. The reset test ends by logging in with the new password through the inherited
 * logIn helper, so the server must have stored the new password.
 */
package com.brinerix.trader.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.forgetpwd.ForgetPwdActivity;
import com.o.android.ui.OEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reset a forgotten login password in three steps from the login screen's link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForgetPwdTest extends LoginTestBase {

    /**
     * Each step has its own toast view, so messages are read from the given step.
     */
    private static String toast(View step) {
        return ((TextView) step.findViewById(R.id.toast)).getText().toString();
    }

    private static ForgetPwdActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        // The link starts the screen, which next reads back from the login activity.
        return next(login, ForgetPwdActivity.class);
    }

    /** Step 1: phone and picture code. */
    private static void phoneStep(ForgetPwdActivity a, String phone, String captcha) {
        View step = a.findViewById(R.id.fragment_phone);
        ((OEdit) step.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) step.findViewById(R.id.edit_captcha)).setText(captcha);
        // This only clicks; callers wait for the outcome because the check goes to the server.
        step.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void resetPasswordInThreeSteps() {
        ForgetPwdActivity a = openFromLogin();
        // The later steps are looked up at the start; they exist hidden and are shown as the flow
        // advances.
        View sms = a.findViewById(R.id.fragment_sms);
        View set = a.findViewById(R.id.fragment_set);
        phoneStep(a, "13800000001", "4826");
        waitFor(sms::isShown);

        ((EditText) sms.findViewById(R.id.edit_authcode)).setText("123456");
        sms.findViewById(R.id.btn_ok).performClick();
        waitFor(set::isShown);
        // The authenticator code row is expected to stay gone for this account.
        assertEquals(View.GONE, set.findViewById(R.id.layout_googlecode).getVisibility());

        ((OEdit) set.findViewById(R.id.edit_pwd)).setText("newpass1");
        ((OEdit) set.findViewById(R.id.edit_pwd_confirm)).setText("newpass2");
        ((EditText) set.findViewById(R.id.edit_authcode)).setText("123456");
        set.findViewById(R.id.btn_ok).performClick();
        // A mismatch is caught on the device, so the toast is checked at once with no wait.
        assertEquals("The two passwords do not match", toast(set));

        ((OEdit) set.findViewById(R.id.edit_pwd_confirm)).setText("newpass1");
        set.findViewById(R.id.btn_ok).performClick();
        // After a successful reset a dialog appears; its Log in button finishes the screen.
        waitFor(() -> dialogView() != null);
        clickInDialog("Log in");
        assertTrue(a.isFinishing());

        logIn("alice@example.com", "newpass1");
    }

    @Test
    public void phoneStepShowsServerErrors() {
        ForgetPwdActivity a = openFromLogin();
        View step = a.findViewById(R.id.fragment_phone);
        ((OEdit) step.findViewById(R.id.edit_phone)).setText("1380000000");
        ((EditText) step.findViewById(R.id.edit_captcha)).setText("4826");
        // A ten-digit phone keeps the confirm button disabled, even with a picture code filled in.
        assertTrue(!step.findViewById(R.id.btn_ok).isEnabled());

        phoneStep(a, "13800000001", "1111");
        // Both errors come from the server, so each is awaited, and the flow stays on the first
        // step.
        waitFor(() -> toast(step).equals("Wrong picture code"));
        phoneStep(a, "13899999999", "4826");
        waitFor(() -> toast(step).equals("No account uses this phone number"));
        assertTrue(step.isShown());
    }
}
