/*
 * Lists delivery history for two symbols by sending two `FutureDeliveryRequest`s, one with symbol
 * 0 and one with symbol 1. Each callback stores its own list and sets its own loaded flag, and
 * whichever callback finds the other flag already set ends the pull-to-refresh and calls
 * `showRecords`. `showRecords` interleaves the two lists into the adapter and shows a no-data
 * message when the result is empty. `onLoad` loads without forcing, while pull-to-refresh passes
 * force.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemViewX;
import com.o.android.net.BaseRequest;
import com.o.android.net.RequestCallback;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OnRefreshListener;
import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureDeliveryRequest;
import com.brinerix.trader.request.FutureDeliveryRequest.FutureDeliveryReq;
import com.brinerix.trader.request.FutureDeliveryRequest.FutureDeliveryRes;
import com.brinerix.trader.request.FutureDeliveryRequest.Record;
import com.brinerix.trader.request.RequestErrorHandler;
import com.brinerix.trader.util.ContractUtils;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;
import java.util.List;

public class FuturesDeliveryHistoryView extends MultiStateView {
    protected OPullRefreshList refreshList;
    protected ItemAdapter<Record> adapter;

    /**
     * Each flag is set by its own request's callback, and the callback that completes the pair
     * checks the other flag.
     */
    protected boolean firstLoaded = false;
    protected boolean secondLoaded = false;

    protected int symbol;

    protected List<Record> firstRecords;
    protected List<Record> secondRecords;

    public FuturesDeliveryHistoryView(Context activity) {
        super(activity);
    }

    public FuturesDeliveryHistoryView(Context activity, AttributeSet attrs) {
        super(activity, attrs);
    }

    @Override
    public void onInit() {
        super.onInit();
        setContentView(R.layout.futures_deliveryhistory_content_view);
        toast = (OToast) findView(R.id.toast_layout);
        refreshList = (OPullRefreshList) findView(R.id.listview);
        refreshList.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clears any message left from an earlier load before refreshing.
                FuturesDeliveryHistoryView.this.toast.hide();
                loadData(true);
            }
        });

        adapter = new ItemAdapter<Record>();
        adapter.setItemViewClass(DeliveryHistoryItemView.class);
        refreshList.setAdapter(adapter);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The first load passes false, which is handed to both requests as the force-refresh flag.
        loadData(false);
    }

    protected void loadData(boolean force) {
        FutureDeliveryReq req;
        FutureDeliveryRequest request;

        req = new FutureDeliveryReq();
        req.symbol = 0;
        request = new FutureDeliveryRequest();
        request.setRequestData(req);
        request.setCallback(new RequestCallback<FutureDeliveryReq, FutureDeliveryRes>() {

            @Override
            public void onSuccess(BaseRequest<FutureDeliveryReq, FutureDeliveryRes> request,
                    FutureDeliveryRes och) {
                firstLoaded = true;
                firstRecords = och.record;

                if (secondLoaded) {
                    // Only the success path hides the toast, with a 500 delay; the failure path
                    // leaves any error message shown by `RequestErrorHandler` in place.
                    FuturesDeliveryHistoryView.this.toast.hideDelayed(500);
                    refreshList.onRefreshComplete();
                    showRecords();
                }
            }

            @Override
            public void onFailure(BaseRequest<FutureDeliveryReq, FutureDeliveryRes> request,
                    Exception exception) {
                // A failure counts as a finished load with no list, so the other symbol's records
                // can still be shown.
                RequestErrorHandler.handle(exception, FuturesDeliveryHistoryView.this);
                firstLoaded = true;
                firstRecords = null;

                if (secondLoaded) {
                    refreshList.onRefreshComplete();
                    showRecords();
                }
            }
        });
        request.setForceRefresh(force);
        sendRequest(request);
        // Marks the first request as pending until its callback sets the flag again.
        firstLoaded = false;

        req = new FutureDeliveryReq();
        req.symbol = 1;
        request = new FutureDeliveryRequest();
        request.setRequestData(req);
        request.setCallback(new RequestCallback<FutureDeliveryReq, FutureDeliveryRes>() {

            @Override
            public void onSuccess(BaseRequest<FutureDeliveryReq, FutureDeliveryRes> request,
                    FutureDeliveryRes och) {
                secondLoaded = true;
                secondRecords = och.record;

                if (firstLoaded) {
                    FuturesDeliveryHistoryView.this.toast.hideDelayed(500);
                    refreshList.onRefreshComplete();
                    showRecords();
                }
            }

            @Override
            public void onFailure(BaseRequest<FutureDeliveryReq, FutureDeliveryRes> request,
                    Exception exception) {
                RequestErrorHandler.handle(exception, FuturesDeliveryHistoryView.this);
                secondLoaded = true;
                secondRecords = null;

                if (firstLoaded) {
                    refreshList.onRefreshComplete();
                    showRecords();
                }
            }
        });
        request.setForceRefresh(force);
        sendRequest(request);
        // Marks the second request as pending until its callback sets the flag again.
        secondLoaded = false;
    }

    /**
     * Chooses what to show by which lists are null; when both are null the adapter receives null.
     */
    protected void showRecords() {
        List<Record> records;
        if (firstRecords == null) {
            if (secondRecords == null) {
                records = null;
                adapter.setData(records);
            } else {
                records = secondRecords;
                adapter.setData(records);
            }
        } else {
            if (secondRecords == null) {
                records = firstRecords;
                adapter.setData(records);
            } else {
                // combine
                records = new ArrayList<Record>();
                // Interleaves the lists one item at a time; for example, [A1, A2, A3] and [B1]
                // become A1, B1, A2, A3.
                int maxSize = Math.max(firstRecords.size(), secondRecords.size());
                int index = 0;
                while (index < maxSize) {
                    if (index < firstRecords.size()) {
                        records.add(firstRecords.get(index));
                    }
                    if (index < secondRecords.size()) {
                        records.add(secondRecords.get(index));
                    }
                    index++;
                }
                adapter.setData(records);
            }
        }

        // An empty result shows the no-data message with a duration of 3000.
        if (adapter.getCount() == 0) {
            toast.showMessage(R.string.msg_no_data,
                    3000);
        }
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    /**
     * Binds one delivery record into a list row, formatting its contract name, date, loss
     * percentage and price.
     */
    public static class DeliveryHistoryItemView extends OItemViewX<Record> {
        TextView mContract;
        TextView mDate;
        TextView mLoss;
        TextView mPrice;
        final String usdSymbol = getResources().getString(R.string.unit_usd);

        public DeliveryHistoryItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.futures_deliveryhistory_listview_item);
            mContract = (TextView) getViewById(R.id.contract);
            mDate = (TextView) getViewById(R.id.date);
            mPrice = (TextView) getViewById(R.id.price);
            mLoss = (TextView) getViewById(R.id.loss);
        }

        @Override
        public void onResume() {
            mContract.setText(ContractUtils.formatContractName(mDataProvider.contractId));
            mDate.setText(DateFormatter.formatDate(mDataProvider.deliveryDate));
            // `formatPercent` does not add the percent sign, so it is appended here.
            mLoss.setText(DateFormatter.formatPercent(mDataProvider.deliveryLoss) + "%");
            // Symbol 1 uses LTC price formatting, and any other value uses BTC formatting, both
            // prefixed with the USD unit string.
            if (mDataProvider.symbol == 1) {
                mPrice.setText(usdSymbol
                        + DateFormatter.formatLtcPrice(mDataProvider.deliveryPrice));
            } else {
                mPrice.setText(usdSymbol
                        + DateFormatter.formatBtcPrice(mDataProvider.deliveryPrice));
            }
        }
    }
}
