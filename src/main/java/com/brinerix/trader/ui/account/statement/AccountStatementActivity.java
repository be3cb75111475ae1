/*
 * Shows a paged account statement in a pull-to-refresh list and lets the user pick a record type
 * from a popup filter menu. Every load goes through loadRecords, which sends the current
 * filterType and currentPage. On completion it either replaces the shared records list (page 1) or
 * appends to it, then notifies RecordAdapter, which reads that same list. Resume, refresh and
 * filter selection reset the page to 1, and load-more advances it before the request is sent. The
 * toast shows a message for an empty first page and is hidden on pause and shortly after each
 * accepted response.
 */
package com.brinerix.trader.ui.account.statement;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.o.android.adapter.PopupMenuAdapter;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPopupMenu;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetAccountRecordRequest;
import com.brinerix.trader.request.GetAccountRecordRequest.AccountRecord;
import com.brinerix.trader.request.GetAccountRecordRequest.GetAccountRecordReq;
import com.brinerix.trader.request.GetAccountRecordRequest.GetAccountRecordRes;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.recycler.HYQLoadMoreView;
import com.brinerix.trader.widget.recycler.HYQRefreshView;
import com.brinerix.trader.widget.recycler.MaoRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AccountStatementActivity extends LoginRequiredActivity {

    private MaoRecyclerView recordList;
    /**
     * The list is handed to RecordAdapter by reference. It is changed only in the load callback,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<AccountRecord> records;
    private RecordAdapter recordAdapter;
    /**
     * One-based page of the latest request, also compared against each response to tell whether it
     * is still current.
     */
    private int currentPage;
    /**
     * Record type code sent with every request; it stays 0 until the filter menu sets another
     * value.
     */
    protected int filterType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_statement);
        recordList = (MaoRecyclerView) findViewById(R.id.list_view);
        recordList.setLayoutManager(new LinearLayoutManager(AccountStatementActivity.this));
        recordList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recordList.setRefreshView(new HYQRefreshView(AccountStatementActivity.this));
        recordList.setLoadMoreView(new HYQLoadMoreView(AccountStatementActivity.this));

        recordList.setRecyclerListener(new MaoRecyclerView.OnLoadListener() {

            @Override
            public final void onRefresh() {
                // Dismisses the toast before reloading.
                toast.cancel();
                currentPage = 1;
                loadRecords(true);
            }

            @Override
            public final void onLoadMore() {
                // The page advances before the request is built, so loadRecords sends the next
                // page number, e.g. 2 after the first page.
                currentPage++;
                loadRecords(true);
            }
        });
        records = new ArrayList<AccountRecord>();
        recordAdapter = new RecordAdapter(this, records);
        recordList.setAdapter(recordAdapter);
        toast = (OToast) findViewById(R.id.toast);
        ((ImageView) findViewById(R.id.filter)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each menu entry pairs a request type code with a label. The codes are the same
                // on every site; only the labels for 5, 6, 8, 51 and 52 switch between the
                // alt-site strings and the cny strings.
                List<FilterItem> items = new ArrayList<FilterItem>();
                items.add(new FilterItem(0, R.string.account_statement_0));
                items.add(new FilterItem(1, R.string.account_statement_1));
                items.add(new FilterItem(2, R.string.account_statement_2));
                items.add(new FilterItem(3, R.string.account_statement_3));
                items.add(new FilterItem(4, R.string.account_statement_4));
                if (SiteSettings.isAltSite(AccountStatementActivity.this)) {
                    items.add(new FilterItem(5,
                            R.string.account_statement_5));
                    items.add(new FilterItem(6,
                            R.string.account_statement_6));
                } else {
                    items.add(new FilterItem(5,
                            R.string.account_statement_cny_5));
                    items.add(new FilterItem(6,
                            R.string.account_statement_cny_6));
                }

                // Entries appear in this list order, not sorted by code.
                items.add(new FilterItem(99, R.string.account_statement_99));
                items.add(new FilterItem(14,
                        R.string.account_statement_14));
                items.add(new FilterItem(15,
                        R.string.account_statement_15));
                items.add(new FilterItem(16,
                        R.string.account_statement_16));
                items.add(new FilterItem(17,
                        R.string.account_statement_17));
                items.add(new FilterItem(7,
                        R.string.account_statement_7));
                items.add(new FilterItem(18,
                        R.string.account_statement_18));
                if (SiteSettings.isAltSite(AccountStatementActivity.this)) {
                    items.add(new FilterItem(8,
                            R.string.account_statement_8));
                } else {
                    items.add(new FilterItem(8,
                            R.string.account_statement_cny_8));
                }

                items.add(new FilterItem(47, R.string.account_statement_47));
                items.add(new FilterItem(48, R.string.account_statement_48));
                items.add(new FilterItem(49, R.string.account_statement_49));
                items.add(new FilterItem(50, R.string.account_statement_50));

                if (SiteSettings.isAltSite(AccountStatementActivity.this)) {
                    items.add(new FilterItem(51,
                            R.string.account_statement_51));
                    items.add(new FilterItem(52,
                            R.string.account_statement_52));
                } else {
                    items.add(new FilterItem(51,
                            R.string.account_statement_cny_51));
                    items.add(new FilterItem(52,
                            R.string.account_statement_cny_52));
                }

                // A new adapter and menu are built on every tap, and FilterMenuItemView handles
                // picking an entry.
                final FilterMenuAdapter filterMenuAdapter = new FilterMenuAdapter();
                filterMenuAdapter.setItems(items);
                OPopupMenu menu = new OPopupMenu<>(v);
                menu.setAdapter(filterMenuAdapter);
                menu.setBackgroundResource(R.drawable.popup_menu);
                menu.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1 with the current filter, so any pages
        // added by load-more are replaced.
        currentPage = 1;
        loadRecords(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        toast.hide();
    }

    /**
     * Builds a request for the current filter and page and sends it. The flag goes to
     * setRunInBackground: refresh and load-more pass true, while resume and filter selection pass
     * false.
     */
    private void loadRecords(boolean runInBackground) {
        GetAccountRecordRequest request = new GetAccountRecordRequest();
        GetAccountRecordReq requestBody = new GetAccountRecordReq();
        requestBody.recordType = filterType;
        requestBody.currentPage = currentPage;
        // Captured so the callback can compare the page it asked for with currentPage when the
        // response arrives.
        final int requestPage = currentPage;
        request.setRequest(requestBody);
        request.addListener(new AbstractNetTask() {
            @Override
            public final void onComplete(NetTask netTask, Object responseObject) {
                GetAccountRecordRes response = (GetAccountRecordRes) responseObject;
                // A response for a page that is no longer current, e.g. a load-more overtaken by
                // a refresh, is dropped.
                if (requestPage != currentPage) {
                    return;
                }
                toast.hideDelayed(500);
                recordList.stopRefresh();
                // The converted list is what gets appended, while emptiness is judged on
                // response.accountRecords.
                @SuppressWarnings("unchecked")
                ArrayList<AccountRecord> newRecords = (ArrayList<AccountRecord>) ((GetAccountRecordRequest) netTask).getResponseConverted();
                if (response == null || response.accountRecords == null || response.accountRecords.isEmpty()) {
                    // An empty later page leaves the list unchanged. An empty first page clears it
                    // and shows the none message for 2000 ms.
                    if (currentPage == 1) {
                        records.clear();
                        recordAdapter.notifyDataSetChanged();
                        toast.showResource(R.string.futures_open_position_none, 2000);
                    }
                } else {
                    // Page 1 replaces the list, and later pages append to it.
                    if (currentPage == 1) {
                        records.clear();
                    }
                    records.addAll(newRecords);
                    recordAdapter.notifyDataSetChanged();
                    // No more pages once the loaded pages cover the total count
                    if (response.currentPage * response.pageLength >= response.total) {
                        // E.g. total 45 with pageLength 20: page 3 gives 60 >= 45 and ends paging,
                        // while page 2 gives 40 and takes the else branch.
                        recordList.setNoMoreData(true);
                    } else {
                        recordList.setNoMoreData(false);
                    }
                }
            }

            @Override
            public final void onException(QueueItem item, Exception ex) {
                // On failure the spinner stops, load-more is switched off and the error is passed
                // to ExceptionHandler with this activity.
                recordList.stopRefresh();
                recordList.setNoMoreData(true);
                ExceptionHandler.handle(ex, AccountStatementActivity.this);
            }
        });
        request.setRunInBackground(runInBackground);
        sendRequest(request);
    }

    /**
     * Supplies one FilterMenuItemView for each entry given through setItems.
     */
    final class FilterMenuAdapter extends PopupMenuAdapter<FilterItem> {

        @Override
        public final OItemView<FilterItem> createItemView() {
            return new FilterMenuItemView(getParentContext());
        }
    }

    /**
     * A row of the filter popup; mDataProvider is the FilterItem bound to this row.
     */
    class FilterMenuItemView extends OItemView<FilterItem> {

        protected TextView titleView;
        protected View gapView;
        protected View menuItem;

        public FilterMenuItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.menu_item_futures_main);
            titleView = (TextView) getViewById(R.id.title);
            gapView = getViewById(R.id.gap);
            menuItem = getViewById(R.id.menu_item);
        }

        @Override
        public void onResume() {
            // The gap view under a row is hidden only for the last entry.
            if (getPosition() == getAdapter().getCount() - 1) {
                gapView.setVisibility(View.GONE);
            } else {
                gapView.setVisibility(View.VISIBLE);
            }
            titleView.setText(mDataProvider.label);
            // The listener is reattached on each resume, so it reads the FilterItem bound at that
            // time.
            menuItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Selecting a type restarts at page 1 and starts the load before the popup is
                    // dismissed.
                    filterType = mDataProvider.type;
                    currentPage = 1;
                    loadRecords(false);
                    @SuppressWarnings({"rawtypes", "unchecked"})
                    PopupMenuAdapter adapter = ((PopupMenuAdapter) getAdapter());
                    adapter.getMenu().dismiss();
                }
            });
        }
    }

    /**
     * The label is resolved once at construction through the activity's getString.
     */
    final class FilterItem {

        public FilterItem(int type, int resId) {
            this.type = type;
            label = getString(resId);
        }

        public int type;
        public String label;
    }
}
