/*
 * Login screen that hosts a LoginPanel and picks its starting tab from the intent and the shared
 * LinkContext source. After a login it clears the current site's cookie. Users without a gesture
 * password then go to SetupGesturePasswordActivity; everyone else returns to the back activity.
 * The site in effect when the screen opened is restored when leaving by the nav button or the
 * system back key.
 */
package com.brinerix.trader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.brinerix.trader.ui.LoginPanel;
import com.brinerix.trader.ui.account.usermanager.UserManager;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.common.router.LinkContext;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.SiteSettings;

public class LoginActivity extends BaseActivity {
	private LoginPanel loginPanel;
	private LoginPanel.LoggedInListener loggedInListener = new LoginPanel.LoggedInListener() {

		@Override
		public void onLoggedIn(String userId) {
			UserManager.getInstance().clearCurrentSiteCookie(LoginActivity.this);

			// set up a gesture password if none is stored yet
			GpStore gpStore = GpStore.getInstance(LoginActivity.this);
			// The back activity is passed on, so the setup screen returns there instead of this
			// one. Finishing here keeps the login screen out of the back stack.
			if (gpStore.isPasswordBlank(userId)) {
				startWithBackActivity(LoginActivity.this, SetupGesturePasswordActivity.class, getBackActivity());
				finish();
				return;
			}

			// return to the back activity
			returnToBackActivity();
		}

	};
	private boolean isCnUser;
	private boolean cnRegionOnly;
	private ImageButton backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// login mode
		boolean isCNDisabled = getIntent().getBooleanExtra("is_CN_disabled", false);
		LinkContext linkContext = LinkContext.getInstance();
		// Source 1 forces the login tab and source 2 the register tab. The intent flag can also
		// ask for the register tab.
		if (linkContext.source == 1) {
			cnRegionOnly = true;
		}
		if (linkContext.source == 2) {
			isCNDisabled = true;
		}

		loginPanel = (LoginPanel) findViewById(R.id.login_panel);
		loginPanel.setLoggedInListener(loggedInListener);

		backButton = (ImageButton) findViewById(R.id.nav_back);
		backButton.setOnClickListener(backClickListener);

		if (isCNDisabled) {
			loginPanel.requestRegisterTab();
		}
		
		// Runs after the register request, so when both flags are set the login tab is requested
		// last.
		if (cnRegionOnly) {
			loginPanel.requestLoginTab();
		} 
		
		// The site is captured when the screen opens so either exit path can put it back.
		isCnUser = SiteSettings.isDefaultSite(this);
	}

	public static void start(Context context, Class<?> activityClass,
			String backActivityClassName) {
		Intent intent = new Intent(context, activityClass);
		if (backActivityClassName != null) {
			intent.putExtra("backActivity",
					backActivityClassName);
		}
		// Always set here, so screens started through this method are asked to open the register
		// tab.
		intent.putExtra("is_CN_disabled", true);
		context.startActivity(intent);
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (isCnUser) {
				SiteSettings.setDefaultSite(LoginActivity.this);
			} else {
				SiteSettings.setAltSite(LoginActivity.this);
			}	
			finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		// The site is restored after super, which has already started finishing the activity.
		super.onBackPressed();
		if (isCnUser) {
			SiteSettings.setDefaultSite(LoginActivity.this);
		} else {
			SiteSettings.setAltSite(LoginActivity.this);
		}	
	}
}
