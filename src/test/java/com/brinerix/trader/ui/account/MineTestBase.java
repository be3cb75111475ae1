package com.brinerix.trader.ui.account;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.widget.TabControl;
import com.o.android.ui.OFragmentFrame;
import com.o.android.nnet.DownloaderHolder;
import com.squareup.picasso.Picasso;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Mine-tab tests. Robolectric creates the application again for each test in the same class
 * loader, while OKApplication may set up Picasso once per process: the process-wide state is
 * dropped after each test.
 */
public abstract class MineTestBase extends AppTestBase {

    @After
    public void dropProcessState() throws Exception {
        DownloaderHolder.downloader = null;
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Starts the app's main screen and switches to tab 3 (Mine), as a user does. */
    static AccountCenterView showMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabControl) main.findViewById(R.id.tab_control)).getChildAt(3).performClick();
        OFragmentFrame tabs = (OFragmentFrame) main.findViewById(R.id.tab_view_frame);
        waitFor(() -> tabs.getCurrentView() instanceof AccountCenterView);
        return (AccountCenterView) tabs.getCurrentView();
    }

    /** The dialog shown last (DialogBuilder dialogs), with its views. */
    static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /** Clicks the shown view whose text is the given one, as a user taps a labelled button. */
    static void click(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        if (found.isEmpty()) {
            throw new AssertionError("no '" + text + "' in " + texts(root));
        }
        found.get(0).performClick();
    }

    private static void find(View view, String text, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), text, out);
            }
        }
    }
}
