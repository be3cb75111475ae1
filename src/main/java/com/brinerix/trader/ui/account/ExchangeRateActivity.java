/*
 * Shows the rate from ExchangeRateSettings.getUsdCnyRate with a yen sign in front, and opens the
 * rate history screen when its link is tapped.
 */
package com.brinerix.trader.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.ExchangeRateSettings;

public class ExchangeRateActivity extends BaseActivity {
	private TextView rateView;
	private TextView rateHistoryView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_rate);
		rateView = (TextView) findViewById(R.id.rate);
		rateHistoryView = (TextView) findViewById(R.id.tv_rate_his);
		rateHistoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.start(ExchangeRateActivity.this, ExchangeRateHisActivity.class);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read in onResume rather than onCreate so the rate is reloaded whenever the screen
		// returns to the foreground, for example after the history screen closes.
		rateView.setText("\u00A5" + ExchangeRateSettings.getUsdCnyRate(this));
	}	
}
