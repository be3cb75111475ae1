/*
 * Recharge screen behind the login gate of PrivateActivity. A swipeable content frame holds BTC
 * and LTC recharge content, given symbols 0 and 1, and a tab control selects between them. Frame
 * and tab listeners are created as fields at construction and receive this activity. Both controls
 * start at index 0.
 */
package com.brinerix.trader;

import android.os.Bundle;

import com.o.android.ui.FrameChangeListener;
import com.o.android.ui.TabChangeListener;
import com.brinerix.trader.ui.PrivateActivity;
import com.brinerix.trader.ui.RechargeContent;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabControl;

public class RechargeActivity extends PrivateActivity {

	protected MultiStateViewFrame contentFrame;
	protected TabControl tabControl;

	/**
	 * Created before onCreate and registered there, one on the frame and one on the tab control.
	 */
	private FrameChangeListener frameListener = new RechargeFrameChangeListener(this);
	private TabChangeListener tabListener = new RechargeTabChangeListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);

		contentFrame = (MultiStateViewFrame) findView(R.id.ContentFrame);
		tabControl = (TabControl) findView(R.id.tabControl);

		contentFrame.setGestureDetectorEnabled(true);
		contentFrame.setOnSelectedIndexChangedListener(frameListener);

		((RechargeContent) findView(R.id.btc_recharge)).setSymbol(0);
		((RechargeContent) findView(R.id.ltc_recharge)).setSymbol(1);

		// The tab index is set before its listener is attached, while the frame index is set after
		// its listener is attached.
		tabControl.setSelectedIndex(0);
		tabControl.setOnSelectedIndexChangedListener(tabListener);

		contentFrame.setSelectedIndex(0);
	}

}
