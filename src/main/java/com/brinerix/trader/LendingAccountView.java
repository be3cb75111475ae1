/*
 * Lending account tab that reuses MyAssetsView, swaps in the lending layout and labels both
 * currency fields CNY on the default site and USD otherwise.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinerix.trader.ui.MyAssetsView;
import com.brinerix.trader.util.SiteSettings;

public class LendingAccountView extends MyAssetsView {

	public LendingAccountView(Context context) {
		super(context);
	}

	public LendingAccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void initViews() {
		super.initViews();

		setContentView(R.layout.i_tab_view_lending_account);

		// The site is read only during initViews, so a later site switch does not relabel the view
		// until initViews runs again.
		String currencyCodeText = (SiteSettings.isDefaultSite(getContext())) ? "CNY"
				: "USD";

		((TextView) findView(R.id.total_assets_cny_label))
				.setText(currencyCodeText);

		((TextView) findView(R.id.cny_label))
				.setText(currencyCodeText);
	}
}
