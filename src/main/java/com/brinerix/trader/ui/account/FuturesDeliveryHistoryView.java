/*
 * Loads delivery records with two parallel requests, one for symbol 0 and one for symbol 1, and
 * shows them merged in a single pull-to-refresh list. loadRecords runs in the foreground each time
 * the view is shown and in the background on pull. Each listener marks its half as loaded and
 * stores its records, or null on error. Whichever response arrives second ends the refresh and
 * calls refreshList. refreshList alternates entries from both lists and shows a no-data toast when
 * nothing is left. Rows format the price with three decimals for symbol 1 and two otherwise.
 */
package com.brinerix.trader.ui.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.o.android.adapter.OItemViewX;
import com.o.android.adapter.ReflectItemAdapter;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureDeliveryRequest;
import com.brinerix.trader.request.FutureDeliveryRequest.Record;
import com.brinerix.trader.util.ContractIds;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 交割记录View.
 */
public class FuturesDeliveryHistoryView extends MultiStateView {

    protected OPullRefreshList listView;

    protected ReflectItemAdapter<Record> adapter;

    protected int symbol;

    /**
     * Records from the symbol 0 and symbol 1 requests. Each is null after its request fails and
     * until it first loads.
     */
    protected List<Record> firstRecords;
    protected List<Record> secondRecords;
    /**
     * Completion flags. Each listener checks the other's flag, so the list is rebuilt once, after
     * both results are in.
     */
    protected boolean firstLoaded = false;
    protected boolean secondLoaded = false;

    public FuturesDeliveryHistoryView(Context context) {
        super(context);
    }

    public FuturesDeliveryHistoryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    @Override
    public final void initView() {
        super.initView();
        setContentView(R.layout.view_list);

        toast = (OToast) findView(R.id.toast);
        listView = (OPullRefreshList) findView(R.id.list_view);
        listView.setOnRefreshListener(new OPullRefreshListView.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                toast.cancel();
                // A pull reloads both halves with the background flag set.
                loadRecords(true);
            }
        });
        // The row type is passed to the adapter as a class rather than built by a factory method.
        adapter = new ReflectItemAdapter<>();
        adapter.setItemViewClass(DeliveryHistoryItemView.class);
        listView.setAdapter(adapter);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Every show reloads both halves with the background flag off.
        loadRecords(false);
    }

    protected final void loadRecords(boolean runInBackground) {
        FutureDeliveryRequest.FutureDeliveryReq request = new FutureDeliveryRequest.FutureDeliveryReq();
        request.symbol = 0;
        FutureDeliveryRequest futureDelivery = new FutureDeliveryRequest();
        futureDelivery.setRequest(request);
        futureDelivery.addListener(new AbstractNetTask() {
            @Override
            public void onException(QueueItem item, Exception e) {
                ExceptionHandler.handle(e, FuturesDeliveryHistoryView.this);
                firstLoaded = true;
                firstRecords = null;
                // If the symbol 1 result is already in, this error is the last callback, so it
                // ends the refresh and rebuilds the list from whatever is left.
                if (secondLoaded) {
                    listView.onRefreshComplete();
                    refreshList();
                }
            }

            @Override
            public void onComplete(NetTask request, Object result) {
                FutureDeliveryRequest.FutureDeliveryRes res = (FutureDeliveryRequest.FutureDeliveryRes) result;
                firstLoaded = true;
                firstRecords = res.record;
                if (secondLoaded) {
                    // Only the success path hides the toast, after a 500 ms delay; the error paths
                    // leave it to ExceptionHandler.
                    toast.hideDelayed(500);
                    listView.onRefreshComplete();
                    refreshList();
                }
            }
        });
        futureDelivery.setRunInBackground(runInBackground);
        sendRequest(futureDelivery);
        // Marks symbol 0 pending again after sending, so the symbol 1 listener waits for this new
        // result rather than trusting a flag left over from a previous load.
        firstLoaded = false;

        request = new FutureDeliveryRequest.FutureDeliveryReq();
        request.symbol = 1;
        futureDelivery = new FutureDeliveryRequest();
        futureDelivery.setRequest(request);
        futureDelivery.addListener(new AbstractNetTask() {
            @Override
            public void onException(QueueItem item, Exception e) {
                ExceptionHandler.handle(e, FuturesDeliveryHistoryView.this);
                secondLoaded = true;
                secondRecords = null;
                if (firstLoaded) {
                    listView.onRefreshComplete();
                    refreshList();
                }
            }

            @Override
            public void onComplete(NetTask request, Object result) {
                FutureDeliveryRequest.FutureDeliveryRes res = (FutureDeliveryRequest.FutureDeliveryRes) result;
                secondLoaded = true;
                secondRecords = res.record;
                if (firstLoaded) {
                    toast.hideDelayed(500);
                    listView.onRefreshComplete();
                    refreshList();
                }
            }
        });
        futureDelivery.setRunInBackground(runInBackground);
        sendRequest(futureDelivery);
        // Same reset for symbol 1, so the symbol 0 listener waits for it.
        secondLoaded = false;
    }

    /**
     * When one side is null, the other side's list is shown alone; when both are null, the adapter
     * gets null. When both exist they are interleaved by index. For example, first [A1, A2, A3]
     * and second [B1] give count 3 and the order A1, B1, A2, A3.
     */
    protected final void refreshList() {
        if (firstRecords == null) {
            if (secondRecords == null) {
                adapter.setItems((List<Record>) null);
            } else {
                adapter.setItems(secondRecords);
            }
        } else {
            if (secondRecords == null) {
                adapter.setItems(firstRecords);
            } else {
                // Interleave the records of both symbols
                List<Record> mergeRecords = new ArrayList<>();
                int count = Math.max(firstRecords.size(), secondRecords.size());
                for (int i = 0; i < count; i++) {
                    if (i < firstRecords.size()) mergeRecords.add(firstRecords.get(i));
                    if (i < secondRecords.size()) mergeRecords.add(secondRecords.get(i));
                }
                adapter.setItems(mergeRecords);
            }
        }
        // Runs after every rebuild. An empty merge, or both requests failing, shows the no-data
        // message for 3000 ms.
        if (adapter.getCount() == 0) {
            toast.showResource(R.string.no_data, 3000);
        }
    }

    public static class DeliveryHistoryItemView extends OItemViewX<Record> {
        TextView mContract;
        TextView mDate;
        TextView mPrice;
        TextView mLoss;
        /**
         * Read from resources once, when each row view is constructed, and used as a prefix on the
         * price.
         */
        final String usdSymbol = getResources().getString(R.string.symbol_usd);

        public DeliveryHistoryItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.list_item_futures_delivery_history);
            mContract = (TextView) getViewById(R.id.contract);
            mDate = (TextView) getViewById(R.id.date);
            mPrice = (TextView) getViewById(R.id.delivery_average_price);
            mLoss = (TextView) getViewById(R.id.margin_call_loss);
        }

        @Override
        public void onResume() {
            mContract.setText(ContractIds.getContractType(mDataProvider.contractId));
            mDate.setText(NumberFormats.formatDateTime(mDataProvider.deliveryDate));
            // Loss is formatted with four decimals and a literal percent sign appended.
            mLoss.setText(NumberFormats.formatFourDecimalsAlt(mDataProvider.deliveryLoss) + "%");

            // Symbol 1 prices show three decimals; every other symbol value shows two.
            if (mDataProvider.symbol == 1)
            {
                mPrice.setText(usdSymbol + NumberFormats.formatThreeDecimals(mDataProvider.deliveryPrice));
            }
            else {
                mPrice.setText(usdSymbol + NumberFormats.formatTwoDecimals(mDataProvider.deliveryPrice));
            }
        }
    }
}
