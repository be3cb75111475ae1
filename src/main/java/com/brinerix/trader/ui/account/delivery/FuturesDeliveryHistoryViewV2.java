/*
 * Loads paged delivery records for one symbol and shows them in a pull-to-refresh list. onInitView
 * builds the list and the adapter around the shared items list. A first refresh, a pull refresh
 * and a load more each set currentPage and call loadData, which sends one FutureDeliveryRequest
 * per call. Each reply is grouped by day through buildItems, then either appended or, on page 1,
 * used to replace the list, and the adapter is notified. setSymbol must run before the first load,
 * because the request reads symbol when it is built.
 */
package com.brinerix.trader.ui.account.delivery;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureDeliveryRequest;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.recycler.HYQLoadMoreView;
import com.brinerix.trader.widget.recycler.HYQRefreshView;
import com.brinerix.trader.widget.recycler.MaoRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FuturesDeliveryHistoryViewV2 extends MultiStateView {
    protected MaoRecyclerView listView;
    protected List<HistoryItem> items;
    protected int symbol;
    /**
     * The 1-based page of the latest request sent; the reply callback compares its own page
     * against this value.
     */
    private int currentPage;
    private FuturesDeliveryAdapter adapter;

    public FuturesDeliveryHistoryViewV2(Context ctx) {
        super(ctx);
    }

    public FuturesDeliveryHistoryViewV2(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    @Override
    public final void onInitView() {
        super.onInitView();
        setContentView(R.layout.view_delivery_history);
        toast = (OToast) findView(R.id.toast);
        listView = (MaoRecyclerView) findView(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 去除阴影
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setRefreshView(new HYQRefreshView(getContext()));
        listView.setLoadMoreView(new HYQLoadMoreView(getContext()));
        // The adapter keeps this same list, so the later clear and addAll calls appear after
        // notifyDataSetChanged.
        items = new ArrayList<>();
        adapter = new FuturesDeliveryAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new MaoRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts at page 1 and a load more asks for the next page; both
                // pass true to loadData.
                currentPage = 1;
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                currentPage++;
                loadData(true);
            }
        });
    }

    @Override
    public final void onRefreshView() {
        super.onRefreshView();
        // Unlike the pull listeners, this path passes false to loadData.
        currentPage = 1;
        loadData(false);
    }

    /**
     * The callbacks use the page that was sent, and drop a response whose page is no longer currentPage.
     */
    protected final void loadData(boolean willShowProgress) {
        FutureDeliveryRequest.FutureDeliveryReq futureReq = new FutureDeliveryRequest.FutureDeliveryReq();
        futureReq.symbol = symbol;
        futureReq.currentPage = currentPage;
        // Captured so the callback knows which page this reply belongs to, even if currentPage has
        // moved on since.
        final int requestPage = currentPage;
        FutureDeliveryRequest request = new FutureDeliveryRequest();
        request.setRequest(futureReq);
        request.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                FutureDeliveryRequest.FutureDeliveryRes response = (FutureDeliveryRequest.FutureDeliveryRes) result;
                if (requestPage != currentPage) {
                    return;
                }
                listView.stopRefresh();
                // An empty page 1 clears the list and shows the none message for 2000 ms. An empty
                // later page changes nothing and leaves currentPage advanced.
                if (response == null || response.record == null || response.record.isEmpty()) {
                    if (requestPage == 1) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        toast.showResource(R.string.futures_open_position_none, 2000);
                    }
                    return;
                }
                // Page 1 replaces the list; later pages are appended after the rows already shown.
                if (requestPage == 1) {
                    items.clear();
                }
                items.addAll(buildItems(response.record));
                adapter.notifyDataSetChanged();

                // Example: page 2 with a pageLength of 20 gives 40 loaded. With a total of 35 this
                // marks no more data; with a total of 60, more pages stay available.
                int loaded = response.currentPage * response.pageLength;
                if (loaded >= response.total) {
                    listView.setNoMoreData(true);
                } else {
                    listView.setNoMoreData(false);
                }
            }

            @Override
            public void onException(QueueItem task, Exception e) {
                ExceptionHandler.handle(e, FuturesDeliveryHistoryViewV2.this);
                listView.stopRefresh();
                listView.setNoMoreData(true);
            }
        });
        request.setRunInBackground(willShowProgress);
        sendRequest(request);
    }

    /**
     * Grouping starts over with each call, so a day split across two pages gets a header again at
     * the top of the second page. Example for dates A, A, B with recent timestamps: row 0 gets
     * label A and no footer, row 1 gets no label and a footer because B follows, and row 2 gets
     * label B and a footer because it is the last row.
     */
    public static List<HistoryItem> buildItems(ArrayList<FutureDeliveryRequest.Record> records) {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        String lastLabel = "";
        for (int i = 0; i < records.size(); i++) {
            HistoryItem item = new HistoryItem();
            FutureDeliveryRequest.Record record = records.get(i);
            item.record = record;
            String dateLabel = NumberFormats.formatDate(record.deliveryDate);
            if (!dateLabel.equals(lastLabel)) {
                item.dateLabel = dateLabel;
                lastLabel = dateLabel;
            }
            // A footer closes each day: it is set when the next record falls on a different
            // formatted date, or when this is the last record.
            if (i < records.size() - 1
                    && !dateLabel.equals(NumberFormats.formatDate(records.get(i + 1).deliveryDate))) {
                item.showFooter = true;
            } else if (i == records.size() - 1) {
                item.showFooter = true;
            }
            // records delivered before 2015-04-03 00:00 (UTC+8) always show their footer
            else if(record.deliveryDate < 1427990400000L)
            {
                item.showFooter = true;
            }else {
                item.showFooter = false;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * One list row: the record, the header text (null unless the record is the first of its day),
     * and whether the day footer shows.
     */
    public static final class HistoryItem {
        public String dateLabel;
        public FutureDeliveryRequest.Record record;
        public boolean showFooter;
    }
}
