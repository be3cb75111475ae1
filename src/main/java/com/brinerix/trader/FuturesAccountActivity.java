/*
 * Shows the futures account details for the coin chosen by the inherited symbol. onCreate binds
 * the value views and rows and hides the rows that do not apply to that coin. onResume, when
 * logged in, shows the user name and requests account info, with FuturesUserInfoListener handling
 * the response. Pull-to-refresh goes through FuturesAccountRefreshListener. The value fields are
 * package-private, so classes in this package can reach them.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.ui.OPullRefreshScroll;
import com.o.android.ui.pullrefresh.PullRefreshListener;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.util.GlobalProperties;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.OToast;

public class FuturesAccountActivity extends FuturesActionBaseActivity {
	
	private TextView userNameView;
	
	protected final int requestCode = 0x2710;
	
	TextView balanceText;
	TextView frozenText;
	TextView riskText;
	TextView profitText;
	TextView marginText;
	TextView equityText;
	TextView availableText;
	TextView unrealizedText;
	TextView rightsText;
	TextView lockedText;
	
	LinearLayout balanceRow;
	LinearLayout frozenRow;
	LinearLayout riskRow;
	LinearLayout profitRow;
	
	OPullRefreshScroll refreshScroll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.futures_account_main);
		
		userNameView = (TextView) findView(R.id.user_name);
		
		balanceText = (TextView) findView(R.id.futures_account_balance_text);
		frozenText = (TextView) findView(R.id.futures_frozen_text);
		riskText = (TextView) findView(R.id.futures_risk_text);
		profitText = (TextView) findView(R.id.futures_profit_text);
		
		marginText = (TextView) findView(R.id.futures_margin_text);
		equityText = (TextView) findView(R.id.futures_equity_text);
		availableText = (TextView) findView(R.id.futures_available_text);
		unrealizedText = (TextView) findView(R.id.futures_unrealized_text);
		
		rightsText = (TextView) findView(R.id.futures_rights_text);
		lockedText = (TextView) findView(R.id.futures_locked_text);
		
		balanceRow = (LinearLayout) findView(R.id.futures_account_balance_row);
		frozenRow = (LinearLayout) findView(R.id.futures_frozen_row);
		riskRow = (LinearLayout) findView(R.id.futures_risk_row);
		profitRow = (LinearLayout) findView(R.id.futures_profit_row);
		
		refreshScroll = (OPullRefreshScroll) findView(R.id.pull_refresh_scroll);
		// refreshListener is declared further down, but field initializers run at construction,
		// before onCreate, so it is already set here.
		refreshScroll.setOnRefreshListener(refreshListener);
		
		toast = (OToast) findView(R.id.toast);
		
		TextView title = (TextView) findView(R.id.futures_title_text);
		// Symbol 0 hides the fucoin row and the second frozen row, and symbol 1 hides the USDT and
		// RMB rows. Any other value leaves the title and every row as inflated.
		if (symbol == 0) {
			title.setText(R.string.btc_asset_info_detail);
			findView(R.id.futures_fucoin_row).setVisibility(View.GONE);
			findView(R.id.futures_frozen_row_2).setVisibility(View.GONE);
		} else if (symbol == 1){
			title.setText(R.string.ltc_asset_info_detail);
			findView(R.id.futures_usdt_row).setVisibility(View.GONE);
			findView(R.id.futures_rmb_row).setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Each call sends a new request whose result goes to FuturesUserInfoListener.
	 */
	final void loadUserInfo() {
		FutureUserInfoRequest request = new FutureUserInfoRequest();
		request.setListener(new FuturesUserInfoListener(this));
		sendRequest(request);
	}
	
	/**
	 * Created along with the activity and holding a reference to it.
	 */
	private PullRefreshListener refreshListener = new FuturesAccountRefreshListener(this);
	
	@Override
    protected void onPause() {
		super.onPause();
		toast.hide();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// When logged out nothing is requested, and the name view keeps its layout text.
		if (GlobalProperties.isLoggedIn(this)) {
			userNameView.setText(GlobalSettings.getUserName(this));
			loadUserInfo();
		}
	}

}
