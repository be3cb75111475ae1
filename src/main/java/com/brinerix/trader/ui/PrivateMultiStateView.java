/*
 * A two-pane gate: the frame shows index 0 when a user is logged in and index 1 otherwise. Layouts
 * passed to setContentView go into the inner content view. Logging in saves the credentials, then
 * opens gesture-password setup or refreshes the pane. Unlike PrivateFuturesView, it has no logout
 * button, no secondary title and no loginPanel.reset call.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.o.android.ui.OFragment;
import com.o.android.ui.Refreshable;
import com.brinerix.trader.R;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.util.GesturePasswordStore;
import com.brinerix.trader.util.GlobalProperties;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;

public class PrivateMultiStateView extends OFragment implements Refreshable {
	
	private TextView loginTitleView;
	private MultiStateViewFrame frame;
	private MultiStateView contentView;
	private LoginPanel loginPanel;

	public PrivateMultiStateView(Context context) {
		super(context);
	}
	
	public PrivateMultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Uses the superclass version because the override below sends layouts to contentView,
		// which is only found after this call.
		super.setContentView(R.layout.private_multi_state_view);
		frame = (MultiStateViewFrame) findView(R.id.frame);
		
		loginPanel = (LoginPanel) findView(R.id.loginPanel);
		loginPanel.setLoggedInListener(new LoginListener(this));
		
		contentView = (MultiStateView) findView(R.id.contentView);
		loginTitleView = (TextView) findView(R.id.loginTitle);
	}
	
	@Override
	public void refreshState() {
		if(GlobalProperties.isLoggedIn(getContext())) {
			frame.setSelectedIndex(0);
		}else{
			frame.setSelectedIndex(1);
		}
	}
	
	@Override
	public void onReset() {
		super.onReset();
		refreshState();
	}
	
	@Override
	public void setContentView(int layoutResId) {
		// Depends on onCreate having found contentView.
		contentView.setContentView(layoutResId);
	}
	
	public void setLoginTitle(int resId) {
		loginTitleView.setText(resId);
	}
	
	public void setPreLoginMessage(int resId) {
		loginPanel.setPreLoginMessage(resId);
	}

	static class LoginListener implements LoginPanel.LoggedInListener {

		final PrivateMultiStateView view;

		LoginListener(PrivateMultiStateView privatemultistateview) {
			this.view = privatemultistateview;
		}

		@Override
		public void onLoggedIn(String username) {
			GlobalProperties.saveCredentials(view.getContext(), username);
			// If gesture setup is needed, refreshState is skipped and the frame keeps its current
			// pane.
			if(GesturePasswordStore.getInstance(view.getContext()).needsSetup(username))
				BaseActivity.launch(view.getContext(), SetupGesturePasswordActivity.class);
			else
				view.refreshState();
		}
	}
}
