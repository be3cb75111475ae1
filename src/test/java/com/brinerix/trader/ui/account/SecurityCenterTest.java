/*
 * Tests the security centre, where actions are gated behind the trade password. openSecurityCentre
 * logs in, opens the centre from the Mine tab and waits for the login validity text, which marks
 * that the account's state has loaded. The other tests start from there or build the centre
 * directly. Dialog input goes through dialogView and clickInDialog, and each gated action must run
 * only after the password is accepted. One test writes a gesture entry into GpStore and removes it
 * in a finally block, so other tests do not see a gesture set.
 */
package com.brinerix.trader.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;
import com.brinerix.trader.ui.account.security.SetValidTimeActivity;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import android.view.View;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SecurityCenterTest extends AppTestBase {

    /**
     * Returns only after txt_SetValidTime has text, so callers can read the loaded status rows at
     * once.
     */
    private static SecurityCenterActivity openSecurityCentre() {
        logIn("alice@example.com", "alice123");
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.security_center).performClick();
        SecurityCenterActivity security = next((Activity) mine.getContext(), SecurityCenterActivity.class);
        TextView validity = (TextView) security.findViewById(R.id.txt_SetValidTime);
        waitFor(() -> validity.getText().length() > 0);
        return security;
    }

    /** The centre shows the account's security state; the gesture switch asks the trade password first. */
    @Test
    public void statusAndGestureSwitchBehindTradePassword() {
        SecurityCenterActivity security = openSecurityCentre();
        // For this account the admin password and bound phone rows read Set and Bound.
        assertEquals("Set", ((TextView) security.findViewById(R.id.txt_SetAdminPwd)).getText().toString());
        assertEquals("Bound", ((TextView) security.findViewById(R.id.txt_SetBindPhone)).getText().toString());

        // Futures orders are confirmed twice by default; a tap turns it off on this device.
        security.findViewById(R.id.secondary_confirm).performClick();
        // After one tap, getConfirm reads 0 for this device.
        assertEquals(0, FuturesSettings.getConfirm(security));

        security.findViewById(R.id.gesture_password_switch).performClick();
        ((TextView) dialogView().findViewById(R.id.trade_password)).setText("888888");
        // The accepted trade password finishes the centre and starts SetupGesturePasswordActivity.
        clickInDialog(security.getString(R.string.ok));
        waitFor(security::isFinishing);
        Intent setup = shadowOf(security).getNextStartedActivity();
        assertEquals(SetupGesturePasswordActivity.class.getName(), setup.getComponent().getClassName());
    }

    /** A wrong trade password is refused with the attempts left, and the gated action does not run. */
    @Test
    public void wrongTradePasswordShowsAttemptsLeft() {
        SecurityCenterActivity security = openSecurityCentre();
        security.findViewById(R.id.gesture_password_switch).performClick();
        ((TextView) dialogView().findViewById(R.id.trade_password)).setText("111111");
        clickInDialog(security.getString(R.string.ok));
        // A wrong password brings up a new dialog counting the attempts left, 4 here, and the
        // centre stays open.
        waitFor(() -> dialogView() != null && texts(dialogView()).contains("Wrong trade password, attempts left: 4"));
        assertFalse(security.isFinishing());
    }

    /** With a gesture set, the lock interval is chosen after the trade password check. */
    @Test
    public void gestureIntervalBehindTradePassword() {
        logIn("alice@example.com", "alice123");
        // A gesture drawn before (as SetupGesturePasswordActivity stores it).
        GpStore gestures = GpStore.getInstance(RuntimeEnvironment.getApplication());
        String user = GlobalSettings.getUserId(RuntimeEnvironment.getApplication());
        // The entry is filled in as SetupGesturePasswordActivity would store it, keyed by the
        // logged-in user's id.
        GpStore.Entry entry = new GpStore.Entry((byte) 0);
        entry.encodedPassword = "0124";
        gestures.entries.put(user, entry);
        // The finally block removes the entry and saves the store even when an assertion fails, so
        // later tests start without a gesture.
        try {
            chooseInterval();
        } finally {
            gestures.entries.remove(user);
            gestures.save();
        }
    }

    private static void chooseInterval() {
        SecurityCenterActivity security = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        // The interval settings appear only because a gesture entry exists for this user.
        assertEquals(View.VISIBLE, security.findViewById(R.id.gesture_password_settings).getVisibility());
        security.findViewById(R.id.gesture_password_required_interval).performClick();
        ((TextView) dialogView().findViewById(R.id.trade_password)).setText("888888");
        clickInDialog(security.getString(R.string.ok));
        // After the password check, the interval choice dialog appears; the test detects it by its
        // required_interval view.
        waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.required_interval) != null);
        // Picks the interval option and confirms with OK; the row then shows the matching interval
        // text.
        clickInDialog(security.getString(R.string.security_interval_5));
        clickInDialog(security.getString(R.string.ok));
        assertEquals(security.getString(R.string.gesture_password_required_interval_5),
                ((TextView) security.findViewById(R.id.gesture_password_required_interval)).getText().toString());
    }

    /** The chosen login validity is saved on the server and shown when the centre loads again. */
    @Test
    public void validityChoiceSavedOnServer() {
        SecurityCenterActivity security = openSecurityCentre();
        security.findViewById(R.id.txt_SetValidTime).performClick();
        SetValidTimeActivity choose = next(security, SetValidTimeActivity.class);
        choose.findViewById(R.id.tv_time_6).performClick();
        waitFor(choose::isFinishing);

        // A new centre loads the validity from the server again, so the 6 hours shown comes from
        // the saved choice and not from the old screen.
        SecurityCenterActivity again = org.robolectric.Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        TextView validity = (TextView) again.findViewById(R.id.txt_SetValidTime);
        waitFor(() -> validity.getText().length() > 0);
        assertEquals("6 hours", validity.getText().toString());
    }
}
