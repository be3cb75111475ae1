/*
 * Fragment-style view that puts a private futures area behind a login, inside a
 * MultiStateViewFrame with three pages. dispatchState selects page 0 for a logged-in user on the
 * alternate site, page 1 for a logged-in user on any other site, and page 2 when logged out. Hosts
 * place their own content in the inner MultiStateView through the overridden setContentView.
 * Login, logout and onPause each call dispatchState again so the visible page follows the session.
 */
package com.brinerix.trader.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.o.android.ui.OFragment;
import com.o.android.ui.DispatchingFragment;
import com.brinerix.trader.R;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.ui.LoginPanel;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;

public class PrivateFuturesView extends OFragment implements DispatchingFragment {

    private MultiStateView stateView;
    private MultiStateViewFrame viewFrame;

    private TextView navBar1;
    private TextView navBar2;
    private LoginPanel loginPanel;


    public PrivateFuturesView(Context context) {
        super(context);
    }

    public PrivateFuturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // This must call super, because the override below writes into stateView, which is still
        // null at this point.
        super.setContentView(R.layout.view_private_futures);

        viewFrame = (MultiStateViewFrame) findView(R.id.private_view_frame);
        stateView = (MultiStateView) findView(R.id.content);

        navBar1 = (TextView) findView(R.id.nav_bar1);
        navBar2 = (TextView) findView(R.id.nav_bar2);

        loginPanel = (LoginPanel) findView(R.id.login_panel);
        loginPanel.setLoggedInListener(new LoginPanel.LoggedInListener() {
            @Override
            public final void onLoggedIn(final String userId) {
                // A user without a gesture password is sent to set one up. That branch skips
                // dispatchState, so the frame updates only at the next dispatch, such as onPause.
                if (GpStore.getInstance(PrivateFuturesView.this.getContext()).isPasswordBlank(userId)) {
                    BaseActivity.start(PrivateFuturesView.this.getContext(), SetupGesturePasswordActivity.class);
                } else {
                    PrivateFuturesView.this.dispatchState();
                }
                onLoginHandled();
            }
        });
        loginPanel.requestRegisterTab();

        findView(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                LoginManager.logout(PrivateFuturesView.this.getContext());
                // Logging out switches the frame to page 2 at once.
                PrivateFuturesView.this.dispatchState();
            }
        });

    }

    @Override
    public final void onPause() {
        super.onPause();
        dispatchState();
    }

    @Override
    public void setContentView(final int layoutId) {
        // Valid only after onCreate has assigned stateView; setLoginTitle and setPreLoginMessage
        // depend on onCreate in the same way.
        stateView.setContentView(layoutId);
    }

    public void setLoginTitle(final int titleRes) {
        navBar1.setText(titleRes);
        navBar2.setText(titleRes);
    }

    public void setPreLoginMessage(final int messageRes) {
        loginPanel.setPreLoginMessage(messageRes);
    }

    public static void onLoginHandled() {
    }

    /**
     * Selects the frame page matching the login and site state.
     */
    @Override
    public final void dispatchState() {
        if (LoginManager.isLoggedIn(this.getContext())) {
            if (SiteSettings.isAltSite(this.getContext())) {
                viewFrame.setSelectedIndex(0);
            } else {
                viewFrame.setSelectedIndex(1);
            }
        } else {
            viewFrame.setSelectedIndex(2);
        }
    }

}
