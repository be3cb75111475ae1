/*
 * Splash screen that, after 2.5 seconds, opens the main screen if the guide was already shown or
 * the guide if not, then closes itself.
 */
package com.brinerix.trader;

import android.content.Intent;
import android.os.Bundle;

import com.o.android.codec.DelayedRunnable;
import com.brinerix.trader.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class WelcomeActivity extends BaseActivity {

	private DelayedRunnable delayedTask;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When not the root of its task the splash closes at once; delayedTask then stays null,
		// which onDestroy checks before calling stop().
		if (!isTaskRoot()) {
			finish();
		} else {
			setContentView(R.layout.activity_welcome);

			initViews();
			OnlineConfigAgent.getInstance().updateOnlineConfig(this);
			MobclickAgent.setCheckDevice(false);

			delayedTask = new DelayedRunnable(new Runnable() {
				@Override
				public void run() {
					if (GuideActivity.isGuideShown(WelcomeActivity.this)) {
						startActivity(new Intent(WelcomeActivity.this,
								MainActivity.class));
					} else {
						startActivity(new Intent(WelcomeActivity.this,
								GuideActivity.class));
					}
					// Finishing after the start keeps the splash off the back stack.
					finish();
				}
			}, 2500L);
			delayedTask.schedule();
			MobclickAgent.openActivityDurationTrack(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash before the delay cancels the navigation.
		if (delayedTask != null) {
			delayedTask.stop();
		}
		super.onDestroy();
	}

	/** The splash layout has no views that need setting up. */
	private void initViews() {
	}
}
