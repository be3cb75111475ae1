/*
 * Tests the saved accounts screen after two logins. It lists both accounts under currency
 * headings, with the most recent one selected. Clicking the other account makes it the logged-in
 * user and closes the screen. The last row's footer opens the login screen in the mode used to add
 * an account.
 */
package com.brinerix.trader.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.usermanager.UserManagerActivity;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The saved accounts screen switches between logged-in accounts and adds new ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserManagerTest extends LoginTestBase {

    /**
     * Collects only the ListView's current child views, that is, the rows laid out on screen, not
     * every adapter item.
     */
    private static List<View> rows(UserManagerActivity a) {
        ListView list = a.findViewById(R.id.list_view);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /**
     * Returns the first visible user-name view whose text begins with the account, and fails with
     * all the list's texts when none does.
     */
    private static TextView row(UserManagerActivity a, String account) {
        for (View r : rows(a)) {
            TextView name = r.findViewById(R.id.tv_user_name);
            if (name.isShown() && name.getText().toString().startsWith(account)) {
                return name;
            }
        }
        throw new AssertionError("no row " + account + " in " + texts(a.findViewById(R.id.list_view)));
    }

    @Test
    public void switchToSavedAccountAndAddAnother() {
        logIn("alice@example.com", "alice123");
        // Alice's id is read between the two logins, so it can be compared after switching back to
        // her.
        String alice = GlobalSettings.getUserId(org.robolectric.RuntimeEnvironment.getApplication());
        logIn("dave@example.com", "dave1234");

        UserManagerActivity a = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
        waitFor(() -> LoginManager.isLoggedIn(a));
        List<String> shown = texts(a.findViewById(R.id.list_view));
        assertEquals("CNY account", shown.get(0));
        assertTrue(shown.contains("USD account"));
        // Dave logged in last, so his row is the selected one.
        assertTrue(row(a, "dave@example.com").isSelected());

        row(a, "alice@example.com").performClick();
        // Choosing another account closes the screen once the switch is done.
        waitFor(a::isFinishing);
        assertEquals(alice, GlobalSettings.getUserId(a));
        assertEquals("alice", GlobalSettings.getNickName(a));
        assertTrue(LoginManager.isLoggedIn(a));

        UserManagerActivity again = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
        waitFor(() -> LoginManager.isLoggedIn(again));
        // The footer that adds an account sits in the last laid-out row.
        View footer = rows(again).get(rows(again).size() - 1).findViewById(R.id.ll_item_footer);
        footer.performClick();
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginManager.LoginMode.MODE_FIVE, LoginManager.getCurrentMode());
    }
}
