/*
 * Base activity that reads the symbol extra right after super.onCreate, so a subclass sees symbol
 * set once its own super.onCreate call returns.
 */
package com.brinerix.trader;

import android.os.Bundle;

import com.o.android.io.IntentExtra;
import com.brinerix.trader.ui.PrivateFuturesActivity;

public class FuturesActionBaseActivity extends PrivateFuturesActivity {
	
	/**
	 * Filled from FuturesIntentExtra in onCreate and read by subclasses afterwards.
	 */
	protected int symbol;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FuturesIntentExtra extra = new FuturesIntentExtra();
		extra.getFrom(getIntent());
		symbol = extra.symbol;
	}

	public static class FuturesIntentExtra extends IntentExtra {

		/**
		 *  0-比特币<br>
		 *  1-莱特币
		 */
		public int symbol;
		
	}

}
