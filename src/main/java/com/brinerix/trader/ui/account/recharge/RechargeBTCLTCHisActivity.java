/*
 * Lists a user's BTC or LTC deposit history. The coin comes from the start intent (0 for BTC, any
 * other value for LTC). Together with the site, it picks the trading pair sent to the address
 * service. Every resume and every pull-to-refresh runs loadHistory, which converts each returned
 * item into a display entry and hands the list to showHistory. showHistory feeds the adapter and
 * switches between the list header and a no-records view. Row views read the activity's symbol to
 * label each amount.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.adapter.LinearItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshScroll;
import com.o.android.ui.pullrefresh.OPullRefreshScrollView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.RechargeAddressService;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;
import java.util.List;

public class RechargeBTCLTCHisActivity extends LoginRequiredActivity {

    protected RechargeHistoryAdapter adapter;
    protected LinearLayout listLayout;
    protected OPullRefreshScroll refreshScroll;

    protected RechargeAddressService addressService;

    /**
     * 0 means BTC; both the request and the row views treat any other value as LTC.
     */
    protected int symbol = 0;

    private LinearLayout headerLayout;

    protected View noRecordsView;

    public static void start(Context context, int symbol) {
        Intent intent = new Intent(context, RechargeBTCLTCHisActivity.class);
        // The extra key is spelled "symble", and onCreate reads it back under that same spelling.
        intent.putExtra("symble", symbol);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_btc_ltc_his);

        symbol = getIntent().getIntExtra("symble", 0);

        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        listLayout = (LinearLayout) findViewById(R.id.history_list);
        refreshScroll = (OPullRefreshScroll) findViewById(R.id.pull_refresh_view);
        refreshScroll.setOnRefreshListener(refreshListener);
        noRecordsView = findViewById(R.id.recharge_no_records);
        toast = (OToast) findViewById(R.id.toast);

        adapter = new RechargeHistoryAdapter();
        adapter.setContainer(listLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ends any pull-refresh indicator left from before, then starts a fresh load.
        refreshScroll.onRefreshComplete();
        loadHistory();
    }

    @Override
    public void onDestroy() {
        if (addressService != null) {
            addressService.stop();
            addressService = null;
        }
        super.onDestroy();
    }

    protected final void loadHistory() {
        // Stopping the previous load means a refresh started mid-load leaves only one active
        // request.
        if (addressService != null) {
            addressService.stop();
        }
        addressService = new RechargeAddressService();
        addressService.addListener(new AbstractNetTask() {

            @Override
            public final void onComplete(NetTask task, Object result) {
                RechargeAddressService.RechargeAddressRes res = (RechargeAddressService.RechargeAddressRes) result;
                // Both callbacks end the refresh: this one on success, the one below on failure.
                refreshScroll.onRefreshComplete();
                List<RechargeHistoryEntry> historyItems = new ArrayList<>();
                for (int i = 0; i < res.finHistory.size(); i++) {
                    RechargeAddressService.HistoryItem item = res.finHistory.get(i);
                    RechargeHistoryEntry entry = new RechargeHistoryEntry();
                    entry.address = item.address;
                    // The amount text is parsed to a double and reformatted with eight decimals.
                    entry.amount = NumberFormats.formatEightDecimals(Double.parseDouble(item.amount));
                    entry.status = item.status;
                    // lastupdate is in seconds
                    entry.time = NumberFormats.formatDateTime(item.lastupdate * 1000L);
                    historyItems.add(entry);
                }
                showHistory(historyItems);
            }

            @Override
            public final void onException(QueueItem item, Exception e) {
                refreshScroll.onRefreshComplete();
                ExceptionHandler.handle(e, RechargeBTCLTCHisActivity.this);
            }
        });

        RechargeAddressService.RechargeAddressReq req = new RechargeAddressService.RechargeAddressReq();
        // Symbol and site pick the pair. Symbol 0 gives btc_cny on the default site or btc_usd
        // elsewhere; any other symbol gives ltc_cny or ltc_usd.
        if (symbol == 0) {
            req.symbol = SiteSettings.isDefaultSite(this) ? "btc_cny" : "btc_usd";
        } else {
            req.symbol = SiteSettings.isDefaultSite(this) ? "ltc_cny" : "ltc_usd";
        }
        addressService.setRequest(req);
        sendRequest(addressService);
    }

    protected final void showHistory(List<RechargeHistoryEntry> items) {
        adapter.setItems(items);
        // An empty list hides the column header and shows the no-records view; a non-empty one
        // does the reverse.
        if (items.size() > 0) {
            noRecordsView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            noRecordsView.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
        }
    }

    private OPullRefreshScrollView.OnRefreshListener refreshListener = new OPullRefreshScrollView.OnRefreshListener() {
        @Override
        public final void onRefresh() {
            loadHistory();
        }
    };

    /**
     * Creates one RechargeHistoryItemLayout per entry inside listLayout.
     */
    final class RechargeHistoryAdapter extends LinearItemAdapter<RechargeHistoryEntry> {

        @Override
        public final OItemView<RechargeHistoryEntry> createItemView() {
            return new RechargeHistoryItemLayout(getParentContext());
        }

    }

    /**
     * Display-ready row data; fields stay as empty strings and status 0 until filled.
     */
    public static final class RechargeHistoryEntry {
        public String address = "";
        public String amount = "";
        public int status = 0;
        public String time = "";
    }

    /**
     * An inner, non-static class, so each row can read the activity's symbol field.
     */
    class RechargeHistoryItemLayout extends OItemView<RechargeHistoryEntry> {

        protected TextView timeView;
        protected TextView stateView;
        protected TextView amountView;
        protected TextView symbolView;

        public RechargeHistoryItemLayout(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.recharge_history_item);
            timeView = (TextView) getViewById(R.id.recharge_time);
            stateView = (TextView) getViewById(R.id.recharge_state);
            amountView = (TextView) getViewById(R.id.recharge_amount);
            symbolView = (TextView) getViewById(R.id.recharge_amount_symbol);
        }

        @Override
        public void onResume() {

            timeView.setText(mDataProvider.time);
            // Status 1 gets the state_1 text; every other value, including 0, gets the state_0
            // text.
            stateView.setText(mDataProvider.status == 1 ? R.string.recharge_state_1 : R.string.recharge_state_0);
            amountView.setText(mDataProvider.amount);
            // Every row shows the activity's single coin symbol, since one screen lists only one
            // coin.
            symbolView.setText(symbol == 0 ? R.string.btc_symbol : R.string.ltc_symbol);
        }
    }


}
