/*
 * Checks the gesture password flow. An email login that names MainActivity as its back activity
 * hands off to SetupGesturePasswordActivity. There the gesture must reach four points and be drawn
 * twice the same way; it is then stored for the user and later unlocks GesturePasswordActivity. A
 * second test shows that backing out of the drawing page skips setup.
 */
package com.brinerix.trader.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brinerix.trader.GesturePasswordActivity;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.widget.GesturePasswordCanvas;
import com.brinerix.trader.widget.MultiStateViewFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Gesture password set up after the first login, then used to unlock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SetupGestureTest extends LoginTestBase {

    @Test
    public void setGestureAfterLoginThenUnlockWithIt() {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("backActivity", MainActivity.class.getName());
        LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) la.findViewById(R.id.email)).setText("alice@example.com");
        ((TextView) la.findViewById(R.id.password)).setText("alice123");
        la.findViewById(R.id.login_button).performClick();
        waitFor(() -> LoginManager.isLoggedIn(la));
        SetupGesturePasswordActivity a = next(la, SetupGesturePasswordActivity.class);

        a.findViewById(R.id.setup_button).performClick();
        GesturePasswordCanvas canvas = a.findViewById(R.id.canvas);
        // A three-point pattern is refused; 0124 passes and asks for confirmation.
        drawGesture(canvas, "012");
        assertEquals("Connect at least 4 points", text(a, R.id.toast));
        drawGesture(canvas, "0124");
        assertEquals("Draw the gesture again to confirm", text(a, R.id.toast));
        // A mismatch keeps the first drawing and asks again, so 0124 still confirms on the next
        // try.
        drawGesture(canvas, "0125");
        assertEquals("Not the same as the first drawing, draw again", text(a, R.id.toast));
        drawGesture(canvas, "0124");
        // Page 2 of the flipper is the setup-finished page.
        assertEquals(2, ((MultiStateViewFrame) a.findViewById(R.id.view_flipper)).getSelectedIndex());
        a.findViewById(R.id.finish_setup_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        String user = GlobalSettings.getUserId(a);
        assertTrue(GpStore.getInstance(a).isEnabled(user));
        GesturePasswordActivity lock = Robolectric.buildActivity(GesturePasswordActivity.class).setup().get();
        // A wrong gesture leaves the lock screen open; the stored one finishes it.
        drawGesture(lock.findViewById(R.id.canvas), "0125");
        assertFalse(lock.isFinishing());
        drawGesture(lock.findViewById(R.id.canvas), "0124");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void backOnTheDrawPageSkipsTheSetup() {
        // The user id is set directly, with no login, so the store is keyed by u7.
        GlobalSettings.setUserId(RuntimeEnvironment.getApplication(), "u7");
        SetupGesturePasswordActivity a = Robolectric.buildActivity(SetupGesturePasswordActivity.class).setup().get();
        a.findViewById(R.id.setup_button).performClick();
        a.onBackPressed();
        assertEquals(3, ((MultiStateViewFrame) a.findViewById(R.id.view_flipper)).getSelectedIndex());
        // After back, the store reports u7's password as empty but not blank; the two checks
        // differ, and setup is recorded as skipped rather than never offered.
        assertFalse(GpStore.getInstance(a).isPasswordBlank("u7"));
        assertTrue(GpStore.getInstance(a).isPasswordEmpty("u7"));
    }
}
