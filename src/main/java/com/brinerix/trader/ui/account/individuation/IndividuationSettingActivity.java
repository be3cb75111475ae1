/*
 * Settings menu screen. Its only wired row is the widget setting, which records an analytics event
 * and then opens WidgetSettingActivity.
 */
package com.brinerix.trader.ui.account.individuation;

import android.os.Bundle;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.AnalyticsEvents;

public class IndividuationSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individuation_setting);
		findViewById(R.id.widget_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsEvents.trackEvent(IndividuationSettingActivity.this, "CNY_Mine_Widget", "USD_Mine_Widget");
				BaseActivity.start(IndividuationSettingActivity.this, WidgetSettingActivity.class);
			}
		});
	}
	
}
