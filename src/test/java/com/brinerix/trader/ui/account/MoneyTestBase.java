package com.brinerix.trader.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.brinerix.trader.AppTestBase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Money screens' tests (recharge, withdrawal, cards, addresses, margin, identity): alice logged in. */
public abstract class MoneyTestBase extends AppTestBase {

    @Before
    public void logInAlice() {
        logIn("alice@example.com", "alice123");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the login screen asked for
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Waits until the activity asks for another one, then starts that one. */
    public static <T extends Activity> T nextWhenAsked(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }
}
