/*
 * Shows a pull-to-refresh list of exchange rate history. Each time the activity resumes it stops
 * any pending request, sends a new GetExRateRequest with an empty request body, and puts the
 * converted result into the adapter. On error it passes null to the adapter instead. Each row
 * shows a date, today's rate and a two-week rate. The two-week rate gets a rise, fall or flat icon
 * by comparison with the item at the next position. onDestroy stops the request and drops the
 * reference to it.
 */
package com.brinerix.trader.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshList;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetExRateRequest;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.NumberFormats;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRateHisActivity extends BaseActivity {
    OPullRefreshList listView;
    /**
     * Replaced on each successful response. Rows read its size to decide whether a following item
     * exists, so it must hold the same list the adapter shows.
     */
    List<GetExRateRequest.Rate> rates;
    ExRateAdapter adapter;

    /**
     * Kept so the screen can stop it on the next resume or on destroy.
     */
    private GetExRateRequest rateRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_rate_his);
        listView = (OPullRefreshList) findViewById(R.id.list_view);
        rates = new ArrayList<GetExRateRequest.Rate>();
        adapter = new ExRateAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the previous request before a new one starts, so that only one request is live for
        // this screen at a time.
        if (rateRequest != null) {
            rateRequest.stop();
        }
        rateRequest = new GetExRateRequest();
        rateRequest.addListener(new AbstractNetTask() {
            @Override
            public void onException(QueueItem item, Exception e) {
                listView.onRefreshComplete();
                ExceptionHandler.handle(e, ExchangeRateHisActivity.this);
                // Hands the adapter null in place of the previous rows after the error has been
                // reported.
                adapter.setItems(null);
            }

            @Override
            public void onComplete(NetTask request, Object result) {
                GetExRateRequest.ExRateRes res = (GetExRateRequest.ExRateRes) result;
                listView.onRefreshComplete();
                // When the response reports failure, neither `rates` nor the adapter is touched,
                // so rows from an earlier load stay on screen.
                if (res.result) {
                    GetExRateRequest rate = (GetExRateRequest) request;
                    // The cast assumes the converted response is an ArrayList of Rate.
                    rates = (ArrayList<GetExRateRequest.Rate>) rate.getResponseConverted();
                    adapter.setItems(rates);
                }
            }
        });
        final GetExRateRequest.ExRateReq req = new GetExRateRequest.ExRateReq();
        rateRequest.setRequest(req);
        sendRequest(rateRequest);
    }

    @Override
    public void onDestroy() {
        if (rateRequest != null) {
            rateRequest.stop();
            rateRequest = null;
        }
        super.onDestroy();
    }

    protected final class ExRateAdapter extends ItemAdapter<GetExRateRequest.Rate> {
        public ExRateAdapter() {}

        @Override
        public final OItemView<GetExRateRequest.Rate> createItemView() {
            // Each row view is built with the adapter's parent context.
            return new RechargeHisItemView(getParentContext());
        }

        public class RechargeHisItemView extends OItemView<GetExRateRequest.Rate> {
            TextView dateText;
            TextView rateTodayText;
            private TextView rateTwoWeekText;
            private GetExRateRequest.Rate previousRate;

            public RechargeHisItemView(Context context) {
                super(context);
            }

            @Override
            public void onCreate() {
                setContentView(R.layout.list_item_exchange_rate_his);
                dateText = (TextView) getViewById(R.id.data);
                rateTodayText = (TextView) getViewById(R.id.exchange_rate_today);
                rateTwoWeekText = (TextView) getViewById(R.id.exchange_rate_two_week);
            }

            @Override
            public void onResume() {
                dateText.setText(NumberFormats.formatDate(mDataProvider.createdDate));
                rateTodayText.setText(NumberFormats.formatFourDecimalsFixed(mDataProvider.rateToday));
                rateTwoWeekText.setText(NumberFormats.formatFourDecimalsFixed(mDataProvider.rateTwoWeek));
                // The bound uses rates.size(), not the adapter count. With 3 rows, positions 0 and
                // 1 compare against positions 1 and 2. Position 2 fails 2 < 2 and gets the flat
                // icon.
                if (mPosition < rates.size() - 1){
                    previousRate = mAdapter.getItem(mPosition + 1);
                    // A higher two-week rate than the following item gives the rise icon, a lower
                    // one gives the fall icon, and an equal one gives the flat icon.
                    if (mDataProvider.rateTwoWeek > previousRate.rateTwoWeek){
                        rateTwoWeekText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.pic_exchange_rise, 0);
                    } else if (mDataProvider.rateTwoWeek < previousRate.rateTwoWeek) {
                        rateTwoWeekText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_exchange_fall, 0);
                    } else {
                        rateTwoWeekText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_exchange_full, 0);
                    }
                } else {
                    rateTwoWeekText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_exchange_full, 0);
                }

            }
        }
    }

}
