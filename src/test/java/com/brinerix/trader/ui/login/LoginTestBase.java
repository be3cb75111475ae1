package com.brinerix.trader.ui.login;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.util.LoginManager;
import com.o.android.nnet.DownloaderHolder;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.After;

/**
 * Tests of the log-in area (J3-J9). Robolectric makes a new application for each test in the
 * same class loader, while OKApplication sets up Picasso once per process and the login panel
 * keeps its step in memory: that process-wide state is dropped after each test.
 */
public abstract class LoginTestBase extends AppTestBase {

    /** Clicks the first shown text view under root that reads text (dialog buttons). */
    static boolean clickText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            root.performClick();
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @After
    public void dropProcessState() throws Exception {
        DownloaderHolder.downloader = null;
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_ONE);
    }
}
