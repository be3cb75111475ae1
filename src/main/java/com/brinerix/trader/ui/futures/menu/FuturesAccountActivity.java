/*
 * Shows futures account equity, realized and unrealized profit, and margin figures for a BTC and
 * an LTC account. Each resume while logged in, and each pull-to-refresh, runs the same
 * loadAccountInfo fetch. The callback fills the views from one of two field sets, chosen by the
 * response's bond type. The inherited contractType, read in onCreate, decides which symbol's
 * sections stay visible.
 */
package com.brinerix.trader.ui.futures.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshScroll;
import com.o.android.ui.pullrefresh.OPullRefreshScrollView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.OToast;

public class FuturesAccountActivity extends FuturesActionBaseActivity {

    private TextView nicknameView;
    private TextView btcEquityView;
    private TextView btcProfitRealizedView;
    private TextView btcProfitUnrealizedView;
    private TextView btcMarginView;
    private TextView btcMarginRatioView;
    private TextView ltcEquityView;
    private TextView ltcProfitRealizedView;
    private TextView ltcProfitUnrealizedView;
    private TextView ltcMarginView;
    private TextView ltcMarginRatioView;
    private LinearLayout btcMarginLayout;
    private LinearLayout btcMarginRatioLayout;
    private LinearLayout ltcMarginLayout;
    private LinearLayout ltcMarginRatioLayout;
    private OPullRefreshScroll pullRefreshView;
    protected final int timeoutMillis = 10000;
    /**
     * Pull-to-refresh reuses loadAccountInfo, so a manual refresh and a resume take the same
     * request and rendering path.
     */
    private final OPullRefreshScrollView.OnRefreshListener refreshListener = new OPullRefreshScrollView.OnRefreshListener() {
        @Override
        public final void onRefresh() {
            loadAccountInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_futures_account);

        nicknameView = (TextView) findViewById(R.id.nickname);
        btcEquityView = (TextView) findViewById(R.id.btc_equity);
        ltcEquityView = (TextView) findViewById(R.id.ltc_equity);
        btcProfitRealizedView = (TextView) findViewById(R.id.btc_profit_realized);
        btcProfitUnrealizedView = (TextView) findViewById(R.id.btc_profit_unrealized);
        btcMarginView = (TextView) findViewById(R.id.btc_margin);
        btcMarginRatioView = (TextView) findViewById(R.id.btc_margin_ratio);
        ltcProfitRealizedView = (TextView) findViewById(R.id.ltc_profit_realized);
        ltcProfitUnrealizedView = (TextView) findViewById(R.id.ltc_profit_unrealized);
        ltcMarginView = (TextView) findViewById(R.id.ltc_margin);
        ltcMarginRatioView = (TextView) findViewById(R.id.ltc_margin_ratio);

        btcMarginLayout = (LinearLayout) findViewById(R.id.layout_btc_margin);
        btcMarginRatioLayout = (LinearLayout) findViewById(R.id.layout_btc_margin_ratio);
        ltcMarginLayout = (LinearLayout) findViewById(R.id.layout_ltc_margin);
        ltcMarginRatioLayout = (LinearLayout) findViewById(R.id.layout_ltc_margin_ratio);

        pullRefreshView = (OPullRefreshScroll) findViewById(R.id.pull_refresh_view);
        pullRefreshView.setOnRefreshListener(refreshListener);

        // The toast is looked up here, so it must be set before onPause or a request callback
        // calls hide or hideDelayed on it.
        toast = (OToast) findViewById(R.id.toast);

        TextView titleView = (TextView) findViewById(R.id.navigation_title);
        // Show only the sections of the selected symbol
        if (contractType == 0) {
            titleView.setText(R.string.account_equity);
            findViewById(R.id.layout_ltc_equity).setVisibility(View.GONE);
            findViewById(R.id.layout_ltc_area).setVisibility(View.GONE);
        } else if (contractType == 1) {
            titleView.setText(R.string.account_equity);
            findViewById(R.id.layout_btc_equity).setVisibility(View.GONE);
            findViewById(R.id.layout_btc_area).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the user is not logged in, no request is sent and the nickname keeps whatever text
        // it already had.
        if (LoginManager.isLoggedIn(this)) {
            nicknameView.setText(GlobalSettings.getAccountEmail(this));
            loadAccountInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        toast.hide();
    }

    /**
     * Each call builds a new request and its own listener; both callbacks end the pull-refresh
     * spinner, so a refresh never stays stuck open.
     */
    private void loadAccountInfo() {
        FutureUserInfoRequest request = new FutureUserInfoRequest();
        request.addListener(new AbstractNetTask() {
            @Override
            public final void onComplete(final NetTask task, final Object result) {
                // The result is cast without a null check, so onComplete relies on the request
                // delivering a FutureUserInfoRes with non-null info and btc/ltc accounts.
                final FutureUserInfoRequest.FutureUserInfoRes res = (FutureUserInfoRequest.FutureUserInfoRes) result;
                // The toast hides half a second after the response arrives, not at once.
                toast.hideDelayed(500);
                pullRefreshView.completeRefresh();

                FutureUserInfoRequest.Account account;

                // Fixed-margin accounts read rights/profit/unprofit and hide the margin rows;
                // every other bond type reads accountRights/profitReal/profitUnreal plus
                // keepDeposit and riskRate.
                if (res.info.bondType == FutureUserInfoRequest.Info.BOND_TYPE_FIXED_MARGIN) {

                    account = res.info.btc;
                    // BTC figures go through formatFourDigits, while the LTC equity and profit
                    // figures below use formatFourDigitsAlt.
                    btcEquityView.setText(NumberFormats.formatFourDigits(account.rights));
                    // The unit is the BTC string with a leading space, appended after the
                    // formatted number, so the text reads number, space, unit.
                    String unit = " " + getString(R.string.btc);
                    btcProfitRealizedView.setText(NumberFormats.formatFourDigits(account.profit) + unit);
                    btcProfitUnrealizedView.setText(NumberFormats.formatFourDigits(account.unprofit) + unit);
                    // These rows are hidden explicitly because the same views survive across
                    // refreshes; the other branch sets them VISIBLE again.
                    btcMarginLayout.setVisibility(View.GONE);
                    btcMarginRatioLayout.setVisibility(View.GONE);

                    account = res.info.ltc;
                    ltcEquityView.setText(NumberFormats.formatFourDigitsAlt(account.rights));
                    unit = " " + getString(R.string.ltc);
                    ltcProfitRealizedView.setText(NumberFormats.formatFourDigitsAlt(account.profit) + unit);
                    ltcProfitUnrealizedView.setText(NumberFormats.formatFourDigitsAlt(account.unprofit) + unit);
                    ltcMarginLayout.setVisibility(View.GONE);
                    ltcMarginRatioLayout.setVisibility(View.GONE);

                } else {

                    account = res.info.btc;
                    btcEquityView.setText(NumberFormats.formatFourDigits(account.accountRights));
                    String unit = " " + getString(R.string.btc);
                    btcProfitRealizedView.setText(NumberFormats.formatFourDigits(account.profitReal) + unit);
                    btcProfitUnrealizedView.setText(NumberFormats.formatFourDigits(account.profitUnreal) + unit);
                    btcMarginView.setText(NumberFormats.formatFourDigits(account.keepDeposit) + unit);
                    // A risk rate of 10000 or more is shown as "none"
                    if (account.riskRate < 10000.0) {
                        btcMarginRatioView.setText(NumberFormats.formatPercent(account.riskRate));
                    } else {
                        btcMarginRatioView.setText(R.string.margin_ratio_none);
                    }
                    // The rows are set VISIBLE here to undo a GONE left by an earlier fixed-margin
                    // response.
                    btcMarginLayout.setVisibility(View.VISIBLE);
                    btcMarginRatioLayout.setVisibility(View.VISIBLE);

                    account = res.info.ltc;
                    ltcEquityView.setText(NumberFormats.formatFourDigitsAlt(account.accountRights));
                    unit = " " + getString(R.string.ltc);
                    ltcProfitRealizedView.setText(NumberFormats.formatFourDigitsAlt(account.profitReal) + unit);
                    ltcProfitUnrealizedView.setText(NumberFormats.formatFourDigitsAlt(account.profitUnreal) + unit);
                    ltcMarginView.setText(NumberFormats.formatFourDigits(account.keepDeposit) + unit);
                    if (account.riskRate < 10000.0) {
                        ltcMarginRatioView.setText(NumberFormats.formatPercent(account.riskRate));
                    } else {
                        ltcMarginRatioView.setText(R.string.margin_ratio_none);
                    }
                    ltcMarginLayout.setVisibility(View.VISIBLE);
                    ltcMarginRatioLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onException(final QueueItem item, final Exception e) {
                // On failure the spinner is ended and the exception goes to ExceptionHandler; the
                // views keep their previous values.
                pullRefreshView.completeRefresh();
                ExceptionHandler.handle(e, FuturesAccountActivity.this);
            }
        });

        // The listener is attached before sendRequest, so its callbacks are in place when the
        // request is dispatched.
        sendRequest(request);
    }

}
