package com.brinerix.trader.ui.futures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.SiteSettings;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps shared by the futures tests: the app's main screen on tab 2 (FuturesView) and its screens. */
public abstract class FuturesScreens extends AppTestBase {

    /** Tab 2 of the started MainActivity: lookups stay inside its FuturesView (the other tabs stay attached). */
    static final class Host {
        final MainActivity activity;
        final FuturesView view;

        Host(MainActivity activity, FuturesView view) {
            this.activity = activity;
            this.view = view;
        }

        View findViewById(int id) {
            return view.findViewById(id);
        }
    }

    /** Logs in on the futures (non-default) site, as the login panel's second tab does. */
    static void logInFutures(String email, String password) {
        SiteSettings.setTradeSelected(RuntimeEnvironment.getApplication(), 1);
        logIn(email, password);
    }

    /** The MainActivity started by futures(), to pause and resume it as Android would. */
    static ActivityController<MainActivity> hostController;

    /** Logs in on the futures site, starts the app's main screen and opens tab 2 (Futures). */
    static Host futures(String email, String password) {
        logInFutures(email, password);
        // The units are cached for the whole process, so each test starts from the defaults.
        FuturesSettings.setPrices(RuntimeEnvironment.getApplication(), 0);
        FuturesSettings.setAmount(RuntimeEnvironment.getApplication(), 0);
        // The selected contract is held per user for the process; reread from the fresh preferences.
        FuturesTickerHolder.getInstance().cachedSymbol = "unknown";
        hostController = startMainActivityOnTab(2);
        MainActivity main = hostController.get();
        run(1800);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_view_frame);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof FuturesView) {
                return new Host(main, (FuturesView) tabs.getChildAt(i));
            }
        }
        throw new AssertionError("tab 2 shows no FuturesView");
    }

    /** Lets the app run for the given time: main looper clock and background answers. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps an input row of the trade page and types on the app's keyboard. */
    static void type(Host a, int editId, String keys) {
        ((View) a.findViewById(editId).getParent()).performClick();
        View keyboard = a.findViewById(R.id.keyboard);
        for (char c : keys.toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    /** Opens the drawer and picks an entry; returns the screen it starts. */
    static <T extends Activity> T drawer(Host host, String entry, Class<T> type) {
        host.findViewById(R.id.more).performClick();
        run(300);
        // The drawer slides in on draw passes, which Robolectric does not run; its rows are
        // laid out and clickable all the same.
        host.findViewById(R.id.futures_menu).setVisibility(View.VISIBLE);
        clickText(host.findViewById(R.id.futures_menu), entry);
        T screen = next(host.activity, type);
        run(1000);
        return screen;
    }

    static String screen(Host h) {
        return String.join("|", texts(h.view));
    }

    static String screen(Activity a) {
        return String.join("|", texts(a.getWindow().getDecorView()));
    }
}
