package com.brinerix.trader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
