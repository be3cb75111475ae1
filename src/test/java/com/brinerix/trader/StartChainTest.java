/*
 * Runs the app in Robolectric from the launcher to the main screen and checks its first-run guide,
 * tab switching and gesture lock. The first test relies on a fresh install taking the guide path,
 * then starts WelcomeActivity twice more: once to show the guide is now skipped, and once
 * destroyed early to show nothing opens afterwards. The lock tests share lockedMain, which logs a
 * user in and saves a gesture entry before launch. The frame_main index is 1 while the lock shows
 * and 0 once it is gone.
 */
package com.brinerix.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.brinerix.trader.ui.account.AccountCenterView;
import com.brinerix.trader.ui.futures.FuturesView;
import com.brinerix.trader.ui.homepage.QuotesViewNew;
import com.brinerix.trader.ui.trade.TradingView;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.GuideSettings;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.widget.GesturePasswordCanvas;
import com.brinerix.trader.widget.TabControl;
import com.o.android.ui.OFragmentFrame;

/** The launcher, guide, tabs and home guide dialog, and the gesture lock (unlock or forget). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartChainTest extends AppTestBase {

    @Test
    public void firstRunShowsGuideThenMainWithFourTabs() {
        // On a fresh install the guide is not yet marked shown, so startFromLauncher goes through
        // GuideActivity and its OK button; the next assertion checks that this marks it shown.
        MainActivity main = startFromLauncher();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(GuideActivity.isGuideShown(context));

        // The home guide dialog stays until "Got it" is tapped.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.i_know).performClick();
        assertFalse(guide.isShowing());
        assertEquals(1, GuideSettings.getShowState(context));

        TabControl tabs = main.findViewById(R.id.tab_control);
        OFragmentFrame frame = main.findViewById(R.id.tab_view_frame);
        assertEquals(4, tabs.getChildCount());
        assertTrue(frame.getCurrentView() instanceof QuotesViewNew);
        Class<?>[] views = {QuotesViewNew.class, TradingView.class, FuturesView.class, AccountCenterView.class};
        // Counts down from 3 so the first click actually changes the selection away from Quotes;
        // index i of views is the view expected for tab i.
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            // Lets queued main-thread work run before the selection and the current view are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, tabs.getSelectedIndex());
            assertTrue(views[i].isInstance(frame.getCurrentView()));
        }

        // A second start skips the guide and goes straight to the main screen.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // next throws unless the started activity is MainActivity, so this line asserts that the
        // guide is skipped.
        next(again, MainActivity.class);

        // Leaving the splash before its delay opens nothing afterwards.
        WelcomeActivity left = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy().get();
        // The splash's delay passes within these 2.6 s, so any start left pending would show up
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    /** Logged in with a stored gesture "0124" (level 1: locks after 1.5 s away). */
    private static MainActivity lockedMain() {
        Context context = RuntimeEnvironment.getApplication();
        // Marking the guide as shown makes startFromLauncher go straight from the splash to
        // MainActivity.
        GuideSettings.markShowed(context);
        LoginManager.login(context, "gesture-user");
        GpStore store = GpStore.getInstance(context);
        GpStore.Entry entry = new GpStore.Entry((byte) 1);
        // The gesture is a string of cells 0-8, numbered row by row, the same numbering
        // drawGesture uses.
        entry.encodedPassword = DensityUtil.encode("0124");
        store.entries.put("gesture-user", entry);
        // Saved before startFromLauncher, so the entry already exists when the main screen starts.
        store.save();
        MainActivity main = startFromLauncher();
        ((TabControl) main.findViewById(R.id.tab_control)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void lockedTabUnlocksOnlyWithTheStoredGesture() {
        MainActivity main = lockedMain();
        OFragmentFrame frame = main.findViewById(R.id.frame_main);
        assertEquals(1, frame.getSelectedIndex());

        View lock = main.findViewById(R.id.gesture_view);
        GesturePasswordCanvas canvas = lock.findViewById(R.id.canvas);
        // "0123" differs from the stored "0124" only in its last cell, so the lock stays and one
        // of the 5 tries is used.
        drawGesture(canvas, "0123");
        assertEquals(1, frame.getSelectedIndex());
        assertTrue(texts(lock).contains("Wrong gesture, 4 tries left"));
        // This two-cell gesture leaves the count at 4, so it is not counted as a wrong try.
        drawGesture(canvas, "01");
        assertEquals(4, GpStore.getInstance(main).getAttemptsLeft("gesture-user"));

        drawGesture(canvas, "0124");
        // The right gesture removes the lock and resets the count to 5.
        assertEquals(0, frame.getSelectedIndex());
        assertEquals(5, GpStore.getInstance(main).getAttemptsLeft("gesture-user"));
    }

    @Test
    public void forgettingTheGestureLogsOut() {
        MainActivity main = lockedMain();
        main.findViewById(R.id.gesture_view).findViewById(R.id.forgot_password).performClick();
        // Confirming with the app's OK string logs the user out, clears the stored gesture and
        // sets the frame back to index 0.
        clickInDialog(main.getString(R.string.ok));
        assertFalse(LoginManager.isLoggedIn(main));
        assertTrue(GpStore.getInstance(main).isPasswordBlank("gesture-user"));
        assertEquals(0, ((OFragmentFrame) main.findViewById(R.id.frame_main)).getSelectedIndex());
    }
}
