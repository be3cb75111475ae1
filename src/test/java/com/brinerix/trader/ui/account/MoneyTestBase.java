package com.brinerix.trader.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.ui.base.BaseActivity;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Money screens' tests (recharge, withdrawal, cards, addresses, margin, identity): a user logged
 * in, with the user info kept as the Mine tab keeps it.
 */
public abstract class MoneyTestBase extends AppTestBase {

    /** The account the tests run as. */
    protected String[] account() {
        return new String[] {"alice@example.com", "alice123"};
    }

    /** Logs in on the default site; tests of the other site log in there instead. */
    protected void logInAs(String email, String password) {
        logIn(email, password);
    }

    @Before
    public void logInUser() {
        logInAs(account()[0], account()[1]);
        refreshUserInfo();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the login screen asked for
        }
    }

    /** Fetches the user's info and keeps it, as the Mine tab does when it shows. */
    public static void refreshUserInfo() {
        BaseActivity mine = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GetAssetsRequest assets = GetAssetsRequest.getUpdateUserInfoRequest();
        boolean[] done = {false};
        assets.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                done[0] = true;
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                throw new AssertionError(e);
            }
        });
        mine.sendRequest(assets);
        waitFor(() -> done[0]);
        mine.finish();
    }

    /** Opens the screen behind a row of the Mine tab, as the user does. */
    public static <T extends Activity> T fromMine(int rowId, Class<T> type) {
        AccountCenterView mine = showMineTab();
        waitFor(() -> mine.findViewById(rowId).isShown());
        mine.findViewById(rowId).performClick();
        return nextWhenAsked((Activity) mine.getContext(), type);
    }

    /** Waits until the activity asks for another one, then starts that one. */
    public static <T extends Activity> T nextWhenAsked(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Lets the app's delayed steps (e.g. a reload a second after a change) become due. */
    public static void later(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
