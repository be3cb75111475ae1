/*
 * Two-choice picker for futures display units. The caller passes tips, a type, a symbol and the
 * current selection in a SelectIntentExtra. The two rows are labelled for price currency (type 0)
 * or amount unit (type 1). Tapping a row returns RESULT_OK with "selected" set to 0 or 1 and
 * finishes. Backing out without tapping leaves the activity's default canceled result.
 */
package com.brinerix.trader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.io.IntentExtra;
import com.brinerix.trader.ui.base.BaseActivity;

public class FuturesSelectActivity extends BaseActivity {

	protected SelectIntentExtra selectExtra;

	public static class SelectIntentExtra extends IntentExtra {
		public String tips;

		/**
		 * <ul>
		 * <li>0 - type Dollar/CNY
		 * <li>1 - type Contract/BTC
		 * </ul>
		 * <li>When type=1 symbol specified the currency symbol in the second
		 * item:
		 * <ul>
		 * <li>0 - BTC
		 * <li>1 - LTC
		 * </ul>
		 */
		public int type;
		/**
		 * Read only when type is 1. A value other than 0 or 1 leaves the second row with its
		 * layout text.
		 */
		public int symbol;

		/**
		 * Index of the row shown as current; any value other than 0 or 1 marks neither row. It is
		 * only used for display and is not copied into the result.
		 */
		public int selected;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_futures_select);

		// get intent extra

		selectExtra = new SelectIntentExtra();
		selectExtra.getFrom(getIntent());

		// filling text views

		TextView tipsTextView = (TextView) findViewById(R.id.tips);
		tipsTextView.setText(selectExtra.tips);

		TextView navigationTitleTextView = (TextView) findViewById(R.id.navigation_title);
		TextView item0TextView = (TextView) findViewById(R.id.item_0);
		TextView item1TextView = (TextView) findViewById(R.id.item_1);

		// A type other than 0 or 1 leaves the title and both rows with their layout text.
		if (selectExtra.type == 0) {
			navigationTitleTextView.setText(R.string.futures_switch_prices);
			item0TextView.setText(R.string.futures_switch_prices_usd);
			item1TextView.setText(R.string.futures_switch_prices_cny);
		} else if (selectExtra.type == 1) {
			navigationTitleTextView.setText(R.string.futures_switch_amount);
			item0TextView.setText(R.string.futures_switch_amount_contract);
			if (selectExtra.symbol == 0) {
				item1TextView.setText(R.string.futures_switch_amount_btc);
			} else if (selectExtra.symbol == 1) {
				item1TextView.setText(R.string.futures_switch_amount_ltc);
			}
		}

		// mark check

		if (selectExtra.selected == 0) {
			item0TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.selected, 0);
			item1TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (selectExtra.selected == 1) {
			item0TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			item1TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.selected, 0);
		}

		// bind click

		item0TextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the row index, not a currency or unit. The caller maps it back using the
				// type it sent.
				intent.putExtra("selected", 0);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		item1TextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("selected", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
