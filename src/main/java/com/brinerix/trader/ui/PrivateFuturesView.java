/*
 * Switches a MultiStateViewFrame between three panes based on login and futures state. Index 0
 * shows when the user is logged in with futures enabled, 1 when logged in without futures, and 2
 * when logged out. Layouts passed to setContentView go into the inner content view instead of
 * replacing this fragment's own layout. Logging in saves the credentials, then either opens
 * gesture-password setup or refreshes the pane; the logout button calls GlobalProperties.logout
 * and refreshes.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.o.android.ui.OFragment;
import com.o.android.ui.Refreshable;
import com.brinerix.trader.R;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.util.GesturePasswordStore;
import com.brinerix.trader.util.GlobalProperties;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;

public class PrivateFuturesView extends OFragment implements Refreshable {
	
	private TextView loginTitleView;
	private TextView loginTitleSecondaryView;
	private MultiStateViewFrame frame;
	private MultiStateView contentView;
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
		// Calls the superclass version because this class overrides setContentView to target
		// contentView, which does not exist until this layout is inflated.
		super.setContentView(R.layout.private_futures_view);
		frame = (MultiStateViewFrame) findView(R.id.frame);
		
		contentView = (MultiStateView) findView(R.id.contentView);
		loginTitleView = (TextView) findView(R.id.futuresLoginTitle);
		loginTitleSecondaryView = (TextView) findView(R.id.loginTitleSecondary);
		
		loginPanel = (LoginPanel) findView(R.id.loginPanel);
		loginPanel.setLoggedInListener(new LoginListener(this));
		loginPanel.reset();
		
		findView(R.id.logout).setOnClickListener(new LogoutClickListener(this));
	}
	
	@Override
	public void refreshState() {
		if(GlobalProperties.isLoggedIn(getContext())) {
			if(FuturesModeUtil.isFuturesEnabled(getContext())) {
				frame.setSelectedIndex(0);
			}else{
				frame.setSelectedIndex(1);
			}
		}else{
			frame.setSelectedIndex(2);
		}
	}
	
	@Override
	public void onReset() {
		super.onReset();
		// Each reset checks login and futures state again, so the pane matches the current
		// session.
		refreshState();
	}
	
	@Override
	public void setContentView(int layoutResId) {
		// Depends on onCreate having found contentView.
		contentView.setContentView(layoutResId);
	}
	
	public void setLoginTitle(int resId) {
		loginTitleView.setText(resId);
		// The primary and secondary title views always get the same text.
		loginTitleSecondaryView.setText(resId);
	}
	
	public void setPreLoginMessage(int resId) {
		loginPanel.setPreLoginMessage(resId);
	}

	static class LoginListener implements LoginPanel.LoggedInListener {

		final PrivateFuturesView view;

		LoginListener(PrivateFuturesView privatefuturesview) {
			this.view = privatefuturesview;
		}

		@Override
		public void onLoggedIn(String username) {
			GlobalProperties.saveCredentials(view.getContext(), username);
			// When gesture setup is needed, the setup activity opens and this view's pane is not
			// refreshed here.
			if(GesturePasswordStore.getInstance(view.getContext()).needsSetup(username))
				BaseActivity.launch(view.getContext(), SetupGesturePasswordActivity.class);
			else
				view.refreshState();
		}
	}

	static class LogoutClickListener implements View.OnClickListener {

		final PrivateFuturesView view;

		LogoutClickListener(PrivateFuturesView privatefuturesview) {
			this.view = privatefuturesview;
		}

		@Override
		public void onClick(View v) {
			GlobalProperties.logout(view.getContext());
			view.refreshState();
		}
	}
}
