package com.brinerix.trader.ui.trade;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.o.android.ui.OFragmentFrame;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the Spot tab (tab 1 of MainActivity, TradingView) as a user does, and types into its
 * panels the way a user does (touch an editor, press the app's own keys).
 */
public abstract class SpotTestBase extends AppTestBase {

    protected Activity activity;
    /** The Spot tab's view. */
    protected View screen;
    protected ActivityController<MainActivity> controller;

    protected void openSpotTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.tab_control)).getChildAt(1).performClick();
        OFragmentFrame tabs = (OFragmentFrame) activity.findViewById(R.id.tab_view_frame);
        waitFor(() -> tabs.getCurrentView() instanceof TradingView);
        screen = tabs.getCurrentView();
    }

    /** Leaves the screen as Android does, so its push subscriptions end with it. */
    @After
    public void closeSpotTab() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected View find(int id) {
        return screen.findViewById(id);
    }

    /** Touches an editor of the trade panel (afresh) and types the text on the app's keyboard. */
    protected void type(int editorId, String text) {
        View editor = find(R.id.trade_panel).findViewById(editorId);
        find(R.id.layout_trade).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View keyboard = find(R.id.keyboard);
        for (char c : text.toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    protected static String editorText(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the button with the given text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = findText(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no '" + text + "' in dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        button.performClick();
    }

    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
