/*
 * Shows a market overview for the cached futures symbol: open interest ("holding") and 24-hour
 * volume for the all-contract total, this week, next week and quarter, plus each period's last
 * price. A fetch runs on every resume and on every pull-to-refresh, and all fetches go through
 * loadOverview. When the response arrives, the listener builds one formatted string per figure
 * from a single format resource, then cuts each string according to the amount-unit setting.
 * Prices are converted with the stored USD/CNY rate according to the price-unit setting. Both
 * settings are read again on each response, so a reload shows any change made on the settings
 * screen.
 */
package com.brinerix.trader.ui.futures.menu;

import android.os.Bundle;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshScroll;
import com.o.android.ui.pullrefresh.OPullRefreshScrollView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureOverviewRequest;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.OToast;

public class FuturesOverviewActivity extends com.brinerix.trader.ui.base.BaseActivity {

    protected OPullRefreshScroll refreshScroll;
    protected TextView totalHoldingText;
    protected TextView totalVolumeText;
    protected TextView thisWeekLastText;
    protected TextView thisWeekHoldingText;
    protected TextView thisWeekVolumeText;
    protected TextView nextWeekLastText;
    protected TextView nextWeekHoldingText;
    protected TextView nextWeekVolumeText;
    protected TextView monthLastText;
    protected TextView monthHoldingText;
    protected TextView monthVolumeText;
    protected TextView quarterLastText;
    protected TextView quarterHoldingText;
    protected TextView quarterVolumeText;

    /**
     * Read once in onCreate from FuturesTickerHolder's cached index. It is sent as the request
     * symbol and also picks the coin label: 1 selects ltc_symbol, and any other value selects
     * btc_symbol.
     */
    protected int symbolIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_futures_overview);

        toast = (OToast) findViewById(R.id.toast);

        refreshScroll = (OPullRefreshScroll) findViewById(R.id.scrollview);
        // A pull gesture triggers the same loadOverview used by onResume. The listeners in
        // loadOverview end the refresh state on success and on failure.
        refreshScroll.setOnRefreshListener(new OPullRefreshScrollView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadOverview();
            }
        });

        // This must be set before onResume runs, because loadOverview copies it into the request.
        symbolIndex = FuturesTickerHolder.getInstance().getCachedIndex();

        totalHoldingText = (TextView) findViewById(R.id.holding_total);
        totalVolumeText = (TextView) findViewById(R.id.volume_total);
        thisWeekLastText = (TextView) findViewById(R.id.last_this_week);
        thisWeekHoldingText = (TextView) findViewById(R.id.holding_this_week);
        thisWeekVolumeText = (TextView) findViewById(R.id.volume_this_week);
        nextWeekLastText = (TextView) findViewById(R.id.last_next_week);
        nextWeekHoldingText = (TextView) findViewById(R.id.holding_next_week);
        nextWeekVolumeText = (TextView) findViewById(R.id.volume_next_week);
        monthLastText = (TextView) findViewById(R.id.last_month);
        monthHoldingText = (TextView) findViewById(R.id.holding_month);
        monthVolumeText = (TextView) findViewById(R.id.volume_month);
        quarterLastText = (TextView) findViewById(R.id.last_quarter);
        quarterHoldingText = (TextView) findViewById(R.id.holding_quarter);
        quarterVolumeText = (TextView) findViewById(R.id.volume_quarter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads each time the activity returns to the foreground, which is also the first load
        // after onCreate.
        loadOverview();
    }

    protected final void loadOverview() {
        FutureOverviewRequest.FutureOverviewReq req = new FutureOverviewRequest.FutureOverviewReq();
        req.symbol = symbolIndex;
        FutureOverviewRequest request = new FutureOverviewRequest();
        request.setRequest(req);
        // The listener works on the activity's views directly. toast is inherited from
        // BaseActivity and is assigned in onCreate.
        request.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                FutureOverviewRequest.FutureOverviewRes res = (FutureOverviewRequest.FutureOverviewRes) result;

                // Hides the toast half a second later and stops the pull-to-refresh indicator
                // before any text is filled in.
                toast.hideDelayed(500);
                refreshScroll.completeRefresh();

                String volStr = getString(R.string.futures_overview_format_volumn);
                getString(R.string.futures_overview_format_volumn_simple);

                String symbol;
                if (symbolIndex == 1) {
                    symbol = getString(R.string.ltc_symbol);
                } else {
                    symbol = getString(R.string.btc_symbol);
                }

                // Every one of these strings comes from the same volStr format with arguments in
                // the order (contract count, coin amount, symbol). Only the values differ between
                // them.
                String totalHoldingStr, totalVolumeStr,
                        weekHoldingStr, weekVolumeStr,
                        nextWeekHoldingStr, nextWeekVolumeStr,
                        qurterHoldingStr, qurterVolumeStr;


                FutureOverviewRequest.ContractOverview all = res.all;
                FutureOverviewRequest.ContractOverview thisweek = res.this_week;
                FutureOverviewRequest.ContractOverview nextWeek = res.next_week;
                FutureOverviewRequest.ContractOverview quarter = res.quarter;


                // All response fields are passed through NumberFormats.formatNumber before being
                // substituted into volStr.
                weekHoldingStr = String.format(volStr, NumberFormats.formatNumber(thisweek.hold), NumberFormats.formatNumber(thisweek.holdAmountBit), symbol);

                weekVolumeStr = String.format(volStr, NumberFormats.formatNumber(thisweek.amount24h), NumberFormats.formatNumber(thisweek.amount24hbit), symbol);

                nextWeekHoldingStr = String.format(volStr, NumberFormats.formatNumber(nextWeek.hold), NumberFormats.formatNumber(nextWeek.holdAmountBit), symbol);

                nextWeekVolumeStr = String.format(volStr, NumberFormats.formatNumber(nextWeek.amount24h), NumberFormats.formatNumber(nextWeek.amount24hbit), symbol);


                qurterHoldingStr = String.format(volStr, NumberFormats.formatNumber(quarter.hold), NumberFormats.formatNumber(quarter.holdAmountBit), symbol);

                qurterVolumeStr = String.format(volStr, NumberFormats.formatNumber(quarter.amount24h), NumberFormats.formatNumber(quarter.amount24hbit), symbol);

                totalHoldingStr = String.format(volStr, NumberFormats.formatNumber(all.hold), NumberFormats.formatNumber(all.holdAmountBit), symbol);
                totalVolumeStr = String.format(volStr, NumberFormats.formatNumber(all.amount24h), NumberFormats.formatNumber(all.amount24hbit), symbol);


                // Coin mode shows the part after "≈" (without the last char), contract mode the part before it
                if (FuturesSettings.getAmount(FuturesOverviewActivity.this) == 1) {
                    totalHoldingText.setText(symbol + totalHoldingStr.substring(totalHoldingStr.indexOf("≈") + 1, totalHoldingStr.length() - 1));
                    totalVolumeText.setText(symbol + totalVolumeStr.substring(totalVolumeStr.indexOf("≈") + 1, totalVolumeStr.length() - 1));
                    thisWeekHoldingText.setText(symbol + weekHoldingStr.substring(weekHoldingStr.indexOf("≈") + 1, weekHoldingStr.length() - 1));
                    thisWeekVolumeText.setText(symbol + weekVolumeStr.substring(weekVolumeStr.indexOf("≈") + 1, weekVolumeStr.length() - 1));

                    nextWeekHoldingText.setText(symbol + nextWeekHoldingStr.substring(nextWeekHoldingStr.indexOf("≈") + 1, nextWeekHoldingStr.length() - 1));
                    nextWeekVolumeText.setText(symbol + nextWeekVolumeStr.substring(nextWeekVolumeStr.indexOf("≈") + 1, nextWeekVolumeStr.length() - 1));

                    quarterHoldingText.setText(symbol + qurterHoldingStr.substring(qurterHoldingStr.indexOf("≈") + 1, qurterHoldingStr.length() - 1));
                    quarterVolumeText.setText(symbol + qurterVolumeStr.substring(qurterVolumeStr.indexOf("≈") + 1, qurterVolumeStr.length() - 1));

                } else {
                    totalHoldingText.setText(totalHoldingStr.substring(0, totalHoldingStr.indexOf("≈")));
                    totalVolumeText.setText(totalVolumeStr.substring(0, totalVolumeStr.indexOf("≈")));

                    thisWeekHoldingText.setText(weekHoldingStr.substring(0, weekHoldingStr.indexOf("≈")));
                    thisWeekVolumeText.setText(weekVolumeStr.substring(0, weekVolumeStr.indexOf("≈")));

                    nextWeekHoldingText.setText(nextWeekHoldingStr.substring(0, nextWeekHoldingStr.indexOf("≈")));
                    nextWeekVolumeText.setText(nextWeekVolumeStr.substring(0, nextWeekVolumeStr.indexOf("≈")));

                    quarterHoldingText.setText(qurterHoldingStr.substring(0, qurterHoldingStr.indexOf("≈")));
                    quarterVolumeText.setText(qurterVolumeStr.substring(0, qurterVolumeStr.indexOf("≈")));

                }

                // A price setting of 1 means CNY. The contract price is multiplied by the stored
                // USD/CNY rate, so a price of 400 with a rate of 6.5 is shown as 2600 in CNY
                // format. Any other setting shows the raw price as USD currency.
                if (FuturesSettings.getPrices(FuturesOverviewActivity.this) == 1) {
                    double rate = ExchangeRateSettings.getUsdCnyRate(FuturesOverviewActivity.this);
                    thisWeekLastText.setText(NumberFormats.formatCurrencyCny(thisweek.price * rate));
                    nextWeekLastText.setText(NumberFormats.formatCurrencyCny(nextWeek.price * rate));
                    quarterLastText.setText(NumberFormats.formatCurrencyCny(quarter.price * rate));


                } else {
                    thisWeekLastText.setText(NumberFormats.formatCurrency(thisweek.price));

                    nextWeekLastText.setText(NumberFormats.formatCurrency(nextWeek.price));

                    quarterLastText.setText(NumberFormats.formatCurrency(quarter.price));

                }
            }

            @Override
            public void onException(QueueItem queueItem, Exception e) {
                // The refresh indicator is stopped here as well, so that a failed pull does not
                // leave the scroll view stuck in its refreshing state. The toast is not hidden on
                // this path.
                ExceptionHandler.handle(e, FuturesOverviewActivity.this);
                refreshScroll.completeRefresh();
            }
        });
        // The request is only queued here. Both callbacks run later, after loadOverview has
        // returned.
        sendRequest(request);
    }
}
