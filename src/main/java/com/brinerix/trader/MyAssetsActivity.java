/*
 * Shows the logged-in user's asset totals for the trading and lending accounts. Each onResume
 * while logged in, and each pull-to-refresh, sends a GetAssetsRequest. On success its listener
 * hides the toast, ends the refresh spinner and fills every field. A failure only ends the spinner
 * and passes the exception to ExceptionHandler. The combined figures are worked out here from the
 * two accounts' totals, while per-currency figures are shown as returned, with BTC and LTC using
 * their own number formats.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshScroll;
import com.o.android.ui.pullrefresh.OPullRefreshScrollView;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.OToast;

public class MyAssetsActivity extends LoginRequiredActivity {
    private TextView nicknameView;
    private TextView totalAssetsCnyView;
    private TextView netAssetsCnyView;
    private TradingAccountView tradingAccountView;
    private LendingAccountView lendingAccountView;
    private OPullRefreshScroll refreshScroll;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_assets);

        nicknameView = (TextView) findViewById(R.id.nickname);
        totalAssetsCnyView = (TextView) findViewById(R.id.total_assets_cny);
        netAssetsCnyView = (TextView) findViewById(R.id.net_assets_cny);
        tradingAccountView = (TradingAccountView) findViewById(R.id.trading_account_view);
        lendingAccountView = (LendingAccountView) findViewById(R.id.lending_account_view);
        refreshScroll = (OPullRefreshScroll) findViewById(R.id.pull_refresh_view);
        refreshScroll.setOnRefreshListener(refreshListener);
        // The toast is a view in the layout; it is hidden in onPause and after each successful
        // load.
        toast = (OToast) findViewById(R.id.toast);

        ((TextView) findViewById(R.id.total_assets_cny_label)).setText(SiteSettings.isDefaultSite(this) ? "CNY" : "USD");
        ((TextView) findViewById(R.id.net_assets_cny_label)).setText(SiteSettings.isDefaultSite(this) ? "CNY" : "USD");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged-out users get no request and no nickname, and the fields keep their current text.
        if (LoginManager.isLoggedIn(this)) {
            //show nick name
            nicknameView.setText(GlobalSettings.getAccountEmail(this));
            loadAssets();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        toast.hide();
    }

    private void loadAssets() {
        GetAssetsRequest request = new GetAssetsRequest();
        request.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(final NetTask task, final Object result) {
                GetAssetsRequest request = ((GetAssetsRequest) task);

                GetAssetsRequest.Assets assets = (GetAssetsRequest.Assets) request.getResponseConverted();
                // The toast is hidden after a 500 delay and the spinner is stopped before any
                // field is filled.
                toast.hideDelayed(500);
                refreshScroll.onRefreshComplete();

                // For example, trading total 1000, trading net 800 and lending total 200 give a
                // total of 1200 and a net of 1000, since the lending total counts fully in both.
                double totalAssetsCny = assets.mTradingTotal + assets.mLendingTotal;
                double netAssetsCny = assets.mTradingNet + assets.mLendingTotal;
                totalAssetsCnyView.setText(NumberFormats.formatTwoDigits(totalAssetsCny));
                netAssetsCnyView.setText(NumberFormats.formatTwoDigits(netAssetsCny));

                ((TextView) tradingAccountView.findView(R.id.total_assets)).setText(NumberFormats.formatTwoDigits(assets.mTradingTotal));
                ((TextView) tradingAccountView.findView(R.id.net_assets)).setText(NumberFormats.formatTwoDigits(assets.mTradingNet));
                ((TextView) tradingAccountView.findView(R.id.cny_available)).setText(NumberFormats.formatTwoDigits(assets.mTradingAvailable.mCNY));
                ((TextView) tradingAccountView.findView(R.id.cny_frozen)).setText(NumberFormats.formatTwoDigits(assets.mTradingFrozen.mCNY));
                ((TextView) tradingAccountView.findView(R.id.cny_borrowed)).setText(NumberFormats.formatTwoDigits(assets.mTradingBorrowed.mCNY));
                ((TextView) tradingAccountView.findView(R.id.btc_available)).setText(NumberFormats.formatBtc(assets.mTradingAvailable.mBTC));
                ((TextView) tradingAccountView.findView(R.id.btc_frozen)).setText(NumberFormats.formatBtc(assets.mTradingFrozen.mBTC));
                ((TextView) tradingAccountView.findView(R.id.btc_borrowed)).setText(NumberFormats.formatBtc(assets.mTradingBorrowed.mBTC));
                ((TextView) tradingAccountView.findView(R.id.ltc_available)).setText(NumberFormats.formatLtc(assets.mTradingAvailable.mLTC));
                ((TextView) tradingAccountView.findView(R.id.ltc_frozen)).setText(NumberFormats.formatLtc(assets.mTradingFrozen.mLTC));
                ((TextView) tradingAccountView.findView(R.id.ltc_borrowed)).setText(NumberFormats.formatLtc(assets.mTradingBorrowed.mLTC));

                ((TextView) lendingAccountView.findView(R.id.total_assets)).setText(NumberFormats.formatTwoDigits(assets.mLendingTotal));
                ((TextView) lendingAccountView.findView(R.id.cny_available)).setText(NumberFormats.formatTwoDigits(assets.mLendingAvailable.mCNY));
                ((TextView) lendingAccountView.findView(R.id.cny_frozen)).setText(NumberFormats.formatTwoDigits(assets.mLendingFrozen.mCNY));
                ((TextView) lendingAccountView.findView(R.id.cny_lent)).setText(NumberFormats.formatTwoDigits(assets.mLendingLent.mCNY));
                ((TextView) lendingAccountView.findView(R.id.btc_available)).setText(NumberFormats.formatBtc(assets.mLendingAvailable.mBTC));
                ((TextView) lendingAccountView.findView(R.id.btc_frozen)).setText(NumberFormats.formatBtc(assets.mLendingFrozen.mBTC));
                ((TextView) lendingAccountView.findView(R.id.btc_lent)).setText(NumberFormats.formatBtc(assets.mLendingLent.mBTC));
                ((TextView) lendingAccountView.findView(R.id.ltc_available)).setText(NumberFormats.formatLtc(assets.mLendingAvailable.mLTC));
                ((TextView) lendingAccountView.findView(R.id.ltc_frozen)).setText(NumberFormats.formatLtc(assets.mLendingFrozen.mLTC));
                ((TextView) lendingAccountView.findView(R.id.ltc_lent)).setText(NumberFormats.formatLtc(assets.mLendingLent.mLTC));
            }

            @Override
            public void onException(final QueueItem item, final Exception e) {
                // The spinner is stopped on failure too, so the user can pull again; the toast is
                // not touched.
                refreshScroll.onRefreshComplete();
                ExceptionHandler.handle(e, MyAssetsActivity.this);
            }
        });
        // Each call sends a new request, whether it comes from onResume or from a pull.
        sendRequest(request);
    }

    private OPullRefreshScrollView.OnRefreshListener refreshListener = new OPullRefreshScrollView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh uses the same load path as onResume.
            loadAssets();
        }
    };
}
