/*
 * Hosts a login panel and a logout button, and switches a two-state frame between the logged-in
 * view (index 0) and the logged-out view (index 1) each time the screen starts or the user logs
 * out. After a login, the panel's listener sends the user to gesture-password setup when no
 * password is stored for that login type. Otherwise it returns to the activity that opened this
 * one.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.view.View;

import com.brinerix.trader.ui.LoginPanel;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.widget.MultiStateViewFrame;

public class LoginFuturesActivity extends BaseActivity {
    private MultiStateViewFrame privateViewFrame;
    private LoginPanel loginPanel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_futures);
        privateViewFrame = (MultiStateViewFrame) findViewById(R.id.private_view_frame);
        loginPanel = (LoginPanel) findViewById(R.id.login_panel);
        loginPanel.setLoggedInListener(loginEventListener);
        // Asks the panel to show its register tab first.
        loginPanel.requestRegisterTab();

        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LoginManager.logout(LoginFuturesActivity.this);
                // Login state is read again right after logout, so the frame moves to index 1
                // without waiting for the next onStart.
                refreshLoginState();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshLoginState();
    }

    private LoginPanel.LoggedInListener loginEventListener = new LoginPanel.LoggedInListener() {
        @Override
        public void onLoggedIn(final String type) {
            if (GpStore.getInstance(LoginFuturesActivity.this).isPasswordBlank(type)) {
                // The back-activity is passed on so that setup can return there, and finishing
                // keeps this screen off the stack.
                startWithBackActivity(LoginFuturesActivity.this, SetupGesturePasswordActivity.class, getBackActivity());
                finish();
            } else {
                returnToBackActivity();
            }
        }
    };

    public final void refreshLoginState() {
        if (LoginManager.isLoggedIn(LoginFuturesActivity.this)) {
            privateViewFrame.setSelectedIndex(0);
        } else {
            privateViewFrame.setSelectedIndex(1);
        }
    }
}
