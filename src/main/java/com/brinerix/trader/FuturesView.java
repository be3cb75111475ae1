/*
 * Futures trading screen behind the login gate of PrivateFuturesView, with its own title and
 * pre-login message. initViews inflates the layout and starts the tab control and the content
 * frame at index 0. It gives the BTC and LTC FuturesTradeView children symbols 0 and 1, and wires
 * the tab listener and the settings button.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinerix.trader.ui.PrivateFuturesView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabControl;

/**
 * 合约交易
 * 
 */
public class FuturesView extends PrivateFuturesView {

	protected TabControl tabControl;
	protected MultiStateViewFrame contentFrame;
	protected ImageView settingsButton;

	public FuturesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FuturesView(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		super.initViews();

		setContentView(R.layout.activity_futures);
		setLoginTitle(R.string.futures_operation_plan);
		setPreLoginMessage(R.string.operating_in_simulated_mode);

		tabControl = (TabControl) findView(R.id.tabControl);
		// Set to 0 together with contentFrame below, so the selected tab and the shown page agree
		// on first display.
		tabControl.setSelectedIndex(0);
		tabControl.setOnSelectedIndexChangedListener(new FuturesTabChangeListener(this));

		((FuturesTradeView) findView(R.id.btc_trading_inner)).setSymbol(0);
		((FuturesTradeView) findView(R.id.ltc_trading_inner)).setSymbol(1);

		contentFrame = ((MultiStateViewFrame) findView(R.id.contentFrame));
		// Index 0 matches the tab index set above.
		contentFrame.setSelectedIndex(0);

		settingsButton = (ImageView) findView(R.id.settings);
		settingsButton.setOnClickListener(new FuturesSettingsClickListener(this));
	}

}
