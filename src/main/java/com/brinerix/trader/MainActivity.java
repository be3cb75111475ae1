/*
 * Top-level tab screen: a tab control drives a frame of tab pages, and an outer frame can lay a
 * gesture-password lock over them. checkGestureTimeout sets the shared locked flag from the pause
 * and resume times. The flag is cleared when the gesture view completes, when no user is logged
 * in, or by refresh. updateMainFrame turns that flag and the selected tab into the outer frame's
 * index. After an unlock, a DispatchingFragment page is told to dispatch its state, and logged-out
 * users on other pages are sent to login. The screen also starts the heartbeat service, shows a
 * guide dialog, and tears down both sockets on destroy.
 */
package com.brinerix.trader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.o.android.io.IntentBroadcaster;
import com.o.android.io.IntentExtra;
import com.o.android.ui.DispatchingFragment;
import com.o.android.ui.OFragmentFrame;
import com.o.android.ui.OTab;
import com.brinerix.trader.service.HeartbeatService;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.ui.GesturePasswordFragment;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.GuideSettings;
import com.brinerix.trader.util.HotFixUpdater;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.widget.TabControl;
import com.brinerix.trader.widget.TabItem;
import com.caltezo.ok.update.UpdateChecker;

/*
  Main container that contains tabs.
  Handle gesture password checking.
 */
public class MainActivity extends LoginRequiredActivity {

    private OFragmentFrame mainFrame;
    private OFragmentFrame tabViewFrame;
    private TabControl tabControl;
    private TabItem quotesTab;
    protected Drawable quotesIcon;
    protected Drawable quotesAlertIcon;
    AlertDialog guideDialog;

    /**
     * When this reaches onNewIntent, -1 fails the range check so the tab stays unchanged, and the
     * login-check extra triggers redirectToLoginIfNeeded.
     */
    public static void start(final Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("selectedTab", -1);
        intent.putExtra("EXTRA_CHECK_LOGIN", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restores the tab saved by onSaveInstanceState; a fresh start opens tab 0.
        int selectedIndex = (savedInstanceState != null) ? savedInstanceState.getInt("selectedTab") : 0;

        mainFrame = (OFragmentFrame) findViewById(R.id.frame_main);
        // Outer index 0 shows the tabs and index 1 shows the gesture lock; after this line only
        // updateMainFrame and refresh choose between them.
        mainFrame.setSelectedIndex(0);

        GesturePasswordFragment gestureView = (GesturePasswordFragment) findViewById(R.id.gesture_view);
        gestureView.setCallback(new GesturePasswordFragment.CompletionListener() {
            @Override
            public void onComplete() {
                // The flag must be cleared before updateMainFrame, or it would keep index 1.
                locked = false;
                updateMainFrame();

                View current = tabViewFrame.getCurrentView();
                if (current instanceof DispatchingFragment) {
                    DispatchingFragment fragment = ((DispatchingFragment) current);
                    fragment.dispatchState();
                }
                // Login is checked only after the lock is gone; redirectToLoginIfNeeded exempts
                // DispatchingFragment pages.
                redirectToLoginIfNeeded();
            }
        });

        tabViewFrame = (OFragmentFrame) findViewById(R.id.tab_view_frame);
        tabViewFrame.setAnimationEnable(true);

        tabControl = (TabControl) findViewById(R.id.tab_control);
        // The tab is selected before the listener is attached, so the listener does not fire for
        // it and the page frame is set by hand below.
        tabControl.setSelectedIndex(selectedIndex);
        tabControl.setOnSelectedIndexChangedListener(tabSelectedListener);
        quotesTab = (TabItem) findViewById(R.id.quotes_tab);
        // Puts the page frame on the same index as the tab control; from here on the listener
        // keeps them in step.
        tabViewFrame.setSelectedIndex(selectedIndex);

        Resources res = getResources();
        // The quotes tab switches between these two icons: quotesAlertListener sets the alert icon
        // while another tab is selected, and selecting tab 0 restores the plain one.
        quotesIcon = res.getDrawable(R.drawable.quotes_tab);
        quotesAlertIcon = res.getDrawable(R.drawable.quotes_alert);

        startService(new Intent(this, HeartbeatService.class));

        // The guide is shown whenever the stored state is not 1; its button calls markShowed.
        if (GuideSettings.getShowState(this) != 1) {
            if (guideDialog == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    guideDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                } else {
                    guideDialog = new AlertDialog.Builder(this).create();
                }
                // Shown before the window content is replaced, so the custom layout is what stays
                // visible and i_know can be found in it below.
                guideDialog.show();
                Window window = guideDialog.getWindow();
                window.setContentView(R.layout.dlg_home_borrow_guide);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                guideDialog.show();
            }

            guideDialog.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    guideDialog.dismiss();
                    GuideSettings.markShowed(MainActivity.this);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check for updates.
        UpdateChecker.checkAutoUpdate(this);

        // Check hot patches.
        HotFixUpdater.checkHotPatch();
    }

    private OTab.SelectedIndexListener tabSelectedListener = new OTab.SelectedIndexListener() {
        @Override
        public void onIndexChanged(final int index) {
            // Switches the page, logs an analytics event for tabs 1 to 3, and then checks the lock
            // again, because the lock covers only tabs above 0.
            tabViewFrame.setSelectedIndex(index);

            //revert quotes alert state
            if (index == 0) {
                // Visiting tab 0 clears the quotes alert icon.
                quotesTab.setCompoundDrawablesWithIntrinsicBounds(null, quotesIcon, null, null);
            } else if (index == 1) {
                AnalyticsEvents.trackEvent(MainActivity.this, "CNY_Spot", "USD_Spot");
            } else if (index == 2) {
                AnalyticsEvents.trackEvent(MainActivity.this, "CNY_Future", "USD_Future");
            } else if (index == 3) {
                AnalyticsEvents.trackEvent(MainActivity.this, "CNY_Mine", "USD_Mine");
            }

            updateMainFrame();
        }
    };

    protected IntentBroadcaster.ExtraListener<IntentExtra> quotesAlertListener = new IntentBroadcaster.ExtraListener<IntentExtra>() {
        @Override
        public void onExtra() {
            // No alert icon is set while tab 0 is already selected.
            if (tabControl.getSelectedIndex() != 0) {
                quotesTab.setCompoundDrawablesWithIntrinsicBounds(null, quotesAlertIcon, null, null);
            }
        }
    };

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();

        // A quotes notification always jumps to tab 0 and skips the tab and login extras below.
        if (action != null && action.equals("com.brinerix.trader.quotes.notify")) {
            tabControl.setSelectedIndex(0);
        } else {
            int tabIndex = intent.getIntExtra("selectedTab", -1);
            // Negative or too-large indexes, such as the -1 from start, leave the tab unchanged.
            if (tabIndex >= 0 && tabIndex < tabControl.getChildCount()) {
                tabControl.setSelectedIndex(tabIndex);
            }

            if (intent.getBooleanExtra("EXTRA_CHECK_LOGIN", false)) {
                redirectToLoginIfNeeded();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Reapplies the tab saved in onSaveInstanceState and uses 0 if none was saved.
        int selectedTab = savedInstanceState.getInt("selectedTab", 0);
        tabControl.setSelectedIndex(selectedTab);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putInt("selectedTab", tabControl.getSelectedIndex());
        super.onSaveInstanceState(outState);
    }

    protected final void redirectToLoginIfNeeded() {
        boolean loggedIn = LoginManager.isLoggedIn(this);
        View current = tabViewFrame.getCurrentView();

        // Only pages that are not DispatchingFragment send a logged-out user to the login screen.
        if (!loggedIn && !(current instanceof DispatchingFragment)) {
            BaseActivity.startWithBackActivity(this, LoginActivity.class, null);
        }
    }

    @Override
    public final boolean handleBackPress() {
        // If the base class does not consume the back press, the task moves to the background
        // instead of finishing; true is returned in both cases.
        if (!super.handleBackPress()) {
            moveTaskToBack(true);
        }

        return true;
    }

    @Override
    protected final void checkGestureTimeout() {
        String userId;
        GpStore store;
        int level;
        int timeLimit;

        // The lock is considered only for a logged-in user with gesture password enabled; every
        // other path clears locked without touching the frame.
        if (LoginManager.isLoggedIn(this)) {
            store = GpStore.getInstance(this);
            userId = GlobalSettings.getUserId(this);

            if (store.isEnabled(userId)) {
                level = store.getLockMinutes(userId);
                // 1500 applies to levels below 2, otherwise level × 60000. For example, level 5
                // gives 300000, in the same units as lastResumeTime and lastPauseTime.
                timeLimit = (level < 2) ? 1500 : (level * 60 * 1000);

                // For example, a gap of 2000 at level 0 exceeds 1500 and locks. A smaller gap
                // leaves the flag as it was rather than clearing it.
                if (lastResumeTime - lastPauseTime > timeLimit) {
                    locked = true;
                }

                updateMainFrame();
                return;
            }
        }

        locked = false;
    }

    /**
     * Shared by checkGestureTimeout, the gesture callback, refresh and updateMainFrame; true means
     * the lock should cover tabs above 0.
     */
    boolean locked;

    final void updateMainFrame() {
        // Tab 0 is never covered, even while locked is true.
        if (locked && tabControl.getSelectedIndex() > 0) {
            mainFrame.setSelectedIndex(1);
        } else {
            mainFrame.setSelectedIndex(0);
        }
    }

    @Override
    public final void refresh() {
        // With no user logged in, this drops the lock and shows the tabs directly, without going
        // through updateMainFrame.
        if (!LoginManager.isLoggedIn(this)) {
            locked = false;
            mainFrame.setSelectedIndex(0);
        }
    }

    @Override
    protected void onDestroy() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        super.onDestroy();
        // Each socket is disconnected and then its listeners are removed. onConnectError
        // is registered under both connect_error and connect_timeout.
        SocketManager manager = SocketManager.getInstance();
        if (manager.cnSocket != null) {
            manager.cnSocket.disconnect();
            manager.cnSocket.off("connect", manager.onConnect);
            manager.cnSocket.off("disconnect", manager.onDisconnect);
            manager.cnSocket.off("connect_error", manager.onConnectError);
            manager.cnSocket.off("connect_timeout", manager.onConnectError);
            manager.cnSocket.off("m", manager.onCnMessage);
        }
        if (manager.comSocket != null) {
            manager.comSocket.disconnect();
            manager.comSocket.off("connect", manager.onConnect);
            manager.comSocket.off("disconnect", manager.onDisconnect);
            manager.comSocket.off("connect_error", manager.onConnectError);
            manager.comSocket.off("connect_timeout", manager.onConnectError);
            manager.comSocket.off("m", manager.onComMessage);
        }
        manager.setState(SocketManager.ConnectionState.DISCONNECTED);
        // The state is set on the old manager before the static reference is dropped.
        SocketManager.instance = null;
    }
}
