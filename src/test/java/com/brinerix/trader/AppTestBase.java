package com.brinerix.trader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerix.trader.ui.account.AccountCenterView;
import com.brinerix.trader.widget.GesturePasswordCanvas;
import com.o.android.ui.OFragmentFrame;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import exchange.ExchangeServer;

/** Runs the exchange stand-in for a test class and points the app at it (trader.server). */
public abstract class AppTestBase {

    @BeforeClass
    public static void startExchange() throws Exception {
        System.setProperty("trader.server", ExchangeServer.start());
    }

    /**
     * Robolectric makes a new Application for every test in one JVM, while Android makes one per
     * process: the process-wide Picasso set in OKApplication.onCreate is dropped after each test.
     */
    @After
    public void dropProcessSingletons() throws Exception {
        com.o.android.nnet.DownloaderHolder.downloader = null;
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @AfterClass
    public static void stopExchange() {
        ExchangeServer.stop();
        System.clearProperty("trader.server");
    }

    /** Lets the main looper run (and background requests answer) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Logs in like a user: opens LoginActivity, types the account and password into its LoginPanel,
     * clicks login and waits until the app counts the user as logged in and the screen closes
     * (default site; the stand-in's users log in on either site).
     */
    public static void logIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (activity.findViewById(R.id.list_view_footer).isShown()) {
            activity.findViewById(R.id.list_view_footer).performClick(); // saved accounts: "another account"
        }
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        waitFor(() -> activity.isFinishing() && com.brinerix.trader.util.LoginManager.isLoggedIn(activity));
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** waitFor, with the clock moving a frame per check, so lists changed meanwhile lay out again. */
    public static void waitForFrames(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    /** The first shown view of the type under view (itself included), or null. */
    public static <T extends View> T findShownView(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findShownView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the first visible view under root that shows exactly this text (or, if it has no
     * click listener, its nearest parent that has one), as a user taps a labelled button.
     */
    public static void clickText(View root, String text) {
        View found = visibleViewWithText(root, text);
        if (found == null) {
            throw new AssertionError("no '" + text + "' in " + texts(root));
        }
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View visibleViewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = visibleViewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The views of the dialog shown last, or null if none shows. */
    public static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /** Clicks the button with the given text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        View dialog = dialogView();
        if (dialog == null) {
            throw new AssertionError("no dialog shows to click '" + text + "'");
        }
        clickText(dialog, text);
    }

    /** The content of the popup window shown last (menus that drop down from a button). */
    public static View latestPopupView() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The shown row of the list whose texts include the given one, or null. */
    public static View listRowWithText(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Starts the app from its launcher activity as Android does: the welcome screen waits 2.5 s,
     * then the first-run guide (its OK button) or straight the main screen.
     */
    public static MainActivity startFromLauncher() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        if (GuideActivity.isGuideShown(welcome)) {
            return next(welcome, MainActivity.class);
        }
        GuideActivity guide = next(welcome, GuideActivity.class);
        guide.findViewById(R.id.btn_ok).performClick();
        return next(guide, MainActivity.class);
    }

    /** Closes MainActivity's home guide dialog with its "Got it" button, if it shows. */
    public static void dismissHomeGuideDialog() {
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing() && guide.findViewById(R.id.i_know) != null) {
            guide.findViewById(R.id.i_know).performClick();
        }
    }

    /**
     * Starts the app's main screen, closes the home guide dialog and switches to the tab
     * (0 Quotes, 1 Spot, 2 Futures, 3 Mine) as a user does.
     */
    public static ActivityController<MainActivity> startMainActivityOnTab(int tab) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        dismissHomeGuideDialog();
        ((ViewGroup) main.findViewById(R.id.tab_control)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Starts the app's main screen on tab 3 (Mine) and returns the tab's view. */
    public static AccountCenterView showMineTab() {
        MainActivity main = startMainActivityOnTab(3).get();
        OFragmentFrame tabs = (OFragmentFrame) main.findViewById(R.id.tab_view_frame);
        waitFor(() -> tabs.getCurrentView() instanceof AccountCenterView);
        return (AccountCenterView) tabs.getCurrentView();
    }

    /** Draws the gesture (cells 0-8, row by row) on the gesture canvas with one touch. */
    public static void drawGesture(GesturePasswordCanvas canvas, String pattern) {
        float cell = Math.min(canvas.getWidth(), canvas.getHeight()) / 3f;
        float left = (canvas.getWidth() - cell * 3) / 2;
        float top = (canvas.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int p = pattern.charAt(i) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == pattern.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    left + cell * (p % 3 + 0.5f), top + cell * (p / 3 + 0.5f), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the activity's text view. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Puts the text into the activity's text field. */
    public static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
