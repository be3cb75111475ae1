/*
 * Shows a user's margin borrow records in three tabs: open borrow orders, orders waiting for
 * repayment, and all records. Each tab has its own list view, backing list, adapter, request field
 * and page counter, and the two pull lists also have a last-page flag. Tab changes, resume,
 * pull-to-refresh and the currency filter each load page 1 of the visible tab. Completion
 * callbacks replace the rows on page 1 and append them on later pages. The static currencyType is
 * read by every list request and by the row views for currency symbols, and the filter menu
 * changes it before reloading. Rows in the first tab can cancel a borrow; rows in the second fetch
 * repay info, open a dialog and then submit a repayment, and a success removes that row locally.
 */
package com.brinerix.trader.ui.account.margin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.adapter.PopupMenuAdapter;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPopupMenu;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.MarginBorrowCancelRequest;
import com.brinerix.trader.request.MarginNotesRequest;
import com.brinerix.trader.request.MarginRepayInfoRequest;
import com.brinerix.trader.request.MarginRepaySubmitRequest;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabLLayout;
import com.brinerix.trader.widget.recycler.HYQLoadMoreView;
import com.brinerix.trader.widget.recycler.HYQRefreshView;
import com.brinerix.trader.widget.recycler.ListDividerDecoration;
import com.brinerix.trader.widget.recycler.MaoRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MarginNotesActivity extends BaseActivity {

    /**
     * Shared currency code read by every list request, by the repay requests and by the row views
     * at bind time. The filter menu sets 3 for the CNY or USD label, 1 for BTC and 2 for LTC;
     * onCreate overwrites it from the intent, with 3 as the default. Because it is static, any
     * instance that reads it sees the latest value.
     */
    public static int currencyType = 3;

    protected TabLLayout tabBar;

    // 未成交
    private OPullRefreshList haveNotListView;
    /**
     * This same list instance is handed to the adapter in onCreate. Mutating it and then calling
     * notifyDataSetChanged is how the first tab's rows change. Page 1 clears it and later pages
     * append to it.
     */
    List haveNotData;
    MarginHaveNotAdapter haveNotAdapter;

    // 待还款
    private OPullRefreshList waitListView;
    /**
     * Backs the second tab's adapter, with the same clear-or-append rule as haveNotData.
     * Successful repayments remove rows from it.
     */
    List waitData;
    MarginWaitAdapter waitAdapter;

    // 全部
    MaoRecyclerView allListView;
    /**
     * Backs the third tab's recycler adapter; the load callback clears it on page 1 and appends to
     * it on later pages.
     */
    List allData;
    MarginBorrowAdapter allAdapter;

    /**
     * One request per purpose, so a new call of the same kind stops the one still in flight before
     * it replaces it. For example, a quick double refresh keeps only the second response.
     */
    private MarginNotesRequest haveNotRequest;
    private MarginNotesRequest waitRequest;
    MarginNotesRequest allRequest;
    private MarginBorrowCancelRequest cancelRequest;
    private MarginRepayInfoRequest repayInfoRequest;
    MarginRepaySubmitRequest repaySubmitRequest;

    // 分页
    private int haveNotPage;
    private int waitPage;
    int allPage;
    /**
     * These flags start true, so load-more does nothing until a response shows that more pages
     * exist. The load-more listeners set a flag back to true before requesting, which blocks
     * repeat triggers while a page is loading.
     */
    private boolean haveNotLastPage = true;
    private boolean waitLastPage = true;
    private boolean allLastPage = true;

    private ImageButton screenButton;

    /**
     * Index of the visible tab (0, 1 or 2). It decides which list onResume reloads and which load
     * the filter menu triggers.
     */
    private int selectedTab;

    /**
     * A type of 0 is mapped to currency code 3, and any other value passes through unchanged. This
     * entry point always opens tab 0. Example: launch(ctx, 5, 0) puts num=5, selectedIndex=0 and
     * type=3.
     */
    public static void launch(Context context, int mLastIndex, int type) {
        if (type == 0) {
            launchWithType(context,mLastIndex, 0,3);
        }else {
            launchWithType(context,mLastIndex, 0,type);
        }
    }

    /**
     * Packs the three extras. onCreate reads "selectedIndex" and "type" back under the same keys,
     * so renaming a key on one side breaks the other.
     */
    public static void launchWithType(Context context, int type, int selectedIndex,int coinType) {
        Intent intent = new Intent(context, MarginNotesActivity.class);
        intent.putExtra("num", type);
        intent.putExtra("selectedIndex", selectedIndex);
        intent.putExtra("type", coinType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_notes);
        // Read before the tab bar is configured so the initial selection matches the extra;
        // without the extra it falls back to tab 0.
        selectedTab =  getIntent().getIntExtra("selectedIndex",0);
        // Overwrites the shared static currency code for this screen, falling back to 3 when the
        // extra is absent.
        currencyType = getIntent().getIntExtra("type",3);

        tabBar = (TabLLayout) findViewById(R.id.tab_bar);
        tabBar.setSelectedIndex(selectedTab);
        // Registered after setSelectedIndex. The first load therefore comes from onResume, not
        // from this listener.
        tabBar.setmOnSelectedIndexChangedListener(tabChangeListener);

        haveNotListView = (OPullRefreshList) findViewById(R.id.list_view_first);
        waitListView = (OPullRefreshList) findViewById(R.id.list_view_second);
        allListView = (MaoRecyclerView) findViewById(R.id.list_view_third);
        // A RecyclerView needs a layout manager before it can lay out any rows.
        allListView.setLayoutManager(new LinearLayoutManager(this));

        toast = (OToast) findViewById(R.id.toast);

        // Over-scroll glow is turned off on all three lists, presumably so it does not clash with
        // the pull-to-refresh headers.
        haveNotListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waitListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        allListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        screenButton = (ImageButton) findViewById(R.id.iv_margin_screen);
        screenButton.setOnClickListener(screenClickListener);

        // The first two tabs use the pull list's own refresh and load-more callbacks. The third
        // tab uses the recycler's OnLoadListener, set at the end of onCreate.
        haveNotListView.setOnRefreshListener(haveNotRefreshListener);
        haveNotListView.setOnLoadMoreListener(haveNotLoadMoreListener);
        waitListView.setOnRefreshListener(waitRefreshListener);
        waitListView.setOnLoadMoreListener(waitLoadMoreListener);

        // Custom header and footer views for the third tab's pull-to-refresh and load-more.
        allListView.setRefreshView(new HYQRefreshView(this));
        allListView.setLoadMoreView(new HYQLoadMoreView(this));
        final ListDividerDecoration decoration = new ListDividerDecoration(this);
        allListView.addItemDecoration(decoration);

        haveNotData = new ArrayList();
        haveNotAdapter = new MarginHaveNotAdapter();
        haveNotAdapter.setItems(haveNotData);
        haveNotListView.setAdapter(haveNotAdapter);

        waitData = new ArrayList();
        waitAdapter = new MarginWaitAdapter();
        waitAdapter.setItems(waitData);
        waitListView.setAdapter(waitAdapter);

        allData = new ArrayList();
        allAdapter = new MarginBorrowAdapter(this,allData);
        allListView.setAdapter(allAdapter);

        // Refresh resets to page 1. Load-more increments allPage without checking allLastPage. For
        // this tab, loadAllOrders controls further loading by setting the widget's no-more-data
        // state from the returned page info.
        allListView.setRecyclerListener(new MaoRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                resetAllPage();
                loadAllOrders(allPage);
            }

            @Override
            public void onLoadMore() {
                allPage++;
                loadAllOrders(allPage);
            }
        });
    }

    /**
     * Pages are 1-based, so resetting means going back to page 1. This happens on refresh, tab
     * change and filter change.
     */
    private void resetHaveNotPage() {
        haveNotPage = 1;
    }

    private void resetWaitPage() {
        waitPage = 1;
    }

    private void resetAllPage() {
        allPage = 1;
    }

    /**
     * Used by the third tab's load-more listener to block repeat triggers while a page is loading.
     */
    private void markAllLastPage() {
        allLastPage = true;
    }

    /**
     * Runs on first display and on every return to the foreground, for example after the detail
     * screen, so tab 0 or 1 always shows fresh page-1 data. When tab 2 is selected nothing is
     * reloaded or re-shown here; that tab loads through the tab listener and its own refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (selectedTab == 0) {
            haveNotListView.setVisibility(View.VISIBLE);
            waitListView.setVisibility(View.GONE);
            allListView.setVisibility(View.GONE);
            haveNotPage = 1;
            loadHaveNotOrders(haveNotPage);
        }
        if (selectedTab == 1) {
            haveNotListView.setVisibility(View.GONE);
            waitListView.setVisibility(View.VISIBLE);
            allListView.setVisibility(View.GONE);
            waitPage = 1;
            loadWaitOrders(waitPage);
        }
    }

    /**
     * Loads one page of the first tab's records. Any earlier request for this tab is stopped
     * first, and the response goes into haveNotData.
     */
    private void loadHaveNotOrders(final int page) {
        if (haveNotRequest != null) {
            haveNotRequest.stop();
        }

        haveNotRequest = new MarginNotesRequest();
        haveNotRequest.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                // The result is cast directly. A null result is handled by the empty check below,
                // which clears page 1.
                MarginNotesRequest.Resp resp = (MarginNotesRequest.Resp) result;
                // The spinner is stopped before any early return, so it never stays visible on an
                // empty result.
                haveNotListView.onRefreshComplete();
                // An empty page 1 clears stale rows, for example after switching to a currency
                // that has no records. An empty later page keeps the existing rows.
                // haveNotLastPage stays true in that case because load-more set it, so no further
                // pages are requested.
                if (resp == null || resp.lendOrdersList == null || resp.lendOrdersList.isEmpty()) {
                    if (page == 0 || page == 1) {
                        haveNotData.clear();
                        haveNotAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Example: pageBean currentPage 2 with totalPages 3 leaves the flag false, so
                // load-more is allowed. With currentPage 3 of 3, or no pageBean at all, the flag
                // becomes true.
                haveNotLastPage = false;
                if (resp.pageBean == null || resp.pageBean.currentPage == resp.pageBean.totalPages) {
                    haveNotLastPage = true;
                }

                // Page 1 replaces the rows and later pages append. For example, 10 rows from page
                // 1 followed by 10 from page 2 gives 20 rows.
                if (page == 0 || page == 1) {
                    haveNotData.clear();
                }
                haveNotData.addAll(resp.lendOrdersList);
                haveNotAdapter.notifyDataSetChanged();
            }

            // On failure the spinner is still stopped. The last-page flag stays as load-more left
            // it, so paging resumes only after a successful response.
            @Override
            public void onException(QueueItem task, Exception e) {
                ExceptionHandler.handle(e, MarginNotesActivity.this);
                haveNotListView.onRefreshComplete();
            }
        });
        // The second argument selects the record set: 0 for this tab, 1 for the waiting-repayment
        // tab and 2 for the all tab. The currency is read from the shared static at call time.
        MarginNotesRequest.Req req = new MarginNotesRequest.Req(currencyType, 0, page);
        haveNotRequest.setRequest(req);
        sendRequest(haveNotRequest);
    }

    /**
     * Same flow as loadHaveNotOrders, with record set 1. Results go into waitData, and
     * waitLastPage controls load-more.
     */
    private void loadWaitOrders(final int page) {
        if (waitRequest != null) {
            waitRequest.stop();
        }

        waitRequest = new MarginNotesRequest();
        waitRequest.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                MarginNotesRequest.Resp resp = (MarginNotesRequest.Resp) result;
                waitListView.onRefreshComplete();
                if (resp == null || resp.lendOrdersList == null || resp.lendOrdersList.isEmpty()) {
                    if (page == 0 || page == 1) {
                        waitData.clear();
                        waitAdapter.notifyDataSetChanged();
                    }
                    return;
                }

                // Same page-info rule as the first tab. Example: currentPage 1 of 2 allows one
                // more load-more.
                waitLastPage = false;
                if (resp.pageBean == null || resp.pageBean.currentPage == resp.pageBean.totalPages) {
                    waitLastPage = true;
                }
                if (page == 0 || page == 1) {
                    waitData.clear();
                }
                waitData.addAll(resp.lendOrdersList);
                waitAdapter.notifyDataSetChanged();
            }

            @Override
            public void onException(QueueItem task, Exception e) {
                ExceptionHandler.handle(e, MarginNotesActivity.this);
                waitListView.onRefreshComplete();
            }
        });
        MarginNotesRequest.Req req = new MarginNotesRequest.Req(currencyType, 1, page);
        waitRequest.setRequest(req);
        sendRequest(waitRequest);
    }

    /**
     * Differs from the other two loads in three ways. An empty first page shows a toast. Paging is
     * driven by the recycler's no-more-data state, not a flag. A failure also sets no-more-data.
     */
    void loadAllOrders(final int page) {
        if (allRequest != null) {
            allRequest.stop();
        }

        allRequest = new MarginNotesRequest();
        allRequest.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                MarginNotesRequest.Resp resp = (MarginNotesRequest.Resp) result;
                allListView.stopRefresh();
                if (resp == null || resp.lendOrdersList == null || resp.lendOrdersList.isEmpty()) {
                    if (page == 0 || page == 1) {
                        allData.clear();
                        allAdapter.notifyDataSetChanged();
                        // Shown for 2000 ms, only when page 0 or 1 comes back empty.
                        toast.showResource(R.string.futures_open_position_none, 2000);
                    }
                    return;
                }

                // Rows are cleared only after a non-empty first page arrives, so the old rows stay
                // visible while the request runs.
                if (page == 0 || page == 1) {
                    allData.clear();
                }
                allData.addAll(resp.lendOrdersList);
                allAdapter.notifyDataSetChanged();

                // Example: currentPage 1 of 3 enables load-more. Page 3 of 3, or a missing
                // pageBean, marks no more data.
                if (resp.pageBean != null && resp.pageBean.currentPage != resp.pageBean.totalPages) {
                    allListView.setNoMoreData(false);
                }else {
                    allListView.setNoMoreData(true);
                }
            }

            @Override
            public void onException(QueueItem task, Exception e) {
                ExceptionHandler.handle(e, MarginNotesActivity.this);
                allListView.stopRefresh();
                // Marks no more data on failure, so load-more stays off until a refresh succeeds.
                allListView.setNoMoreData(true);
            }
        });
        MarginNotesRequest.Req req = new MarginNotesRequest.Req(currencyType, 2, page);
        allRequest.setRequest(req);
        sendRequest(allRequest);
    }

    /**
     * Cancels one open borrow, identified by the row's id and ispre. entity is the row object and
     * is removed from haveNotData on success. A second tap while a cancel is in flight stops the
     * first request.
     */
    void cancelBorrow(final int id, int ispre, final MarginNotesRequest.LendOrdersListEntity entity) {
        if (cancelRequest != null) {
            cancelRequest.stop();
        }

        cancelRequest = new MarginBorrowCancelRequest();
        cancelRequest.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                // Each known result code shows its own message for 3 seconds. Only code 0 changes
                // the list.
                switch (((MarginBorrowCancelRequest.Resp) result).resultCode) {
                    case 0:
                        toast.showResource(R.string.margin_cancel_success, 3000);
                        // List.remove(Object) matches by equals, so the row disappears without
                        // reloading the page.
                        haveNotData.remove(entity);
                        haveNotAdapter.notifyDataSetChanged();
                        break;
                    case 181:
                        toast.showResource(R.string.margin_cancel_error_181, 3000);
                        break;
                    case 401:
                        toast.showResource(R.string.margin_cancel_error_401, 3000);
                        break;
                    case 10008:
                        toast.showResource(R.string.referer_error, 3000);
                        break;
                    case 10216:
                        toast.showResource(R.string.request_error,3000);
                        break;
                    case 100:
                        toast.showResource(R.string.request_fail,3000);
                        break;
                    // Codes not listed here show nothing and leave the row in place.
                    default:
                        break;
                }
            }

            @Override
            public void onException(QueueItem task, Exception e) {
                ExceptionHandler.handle(e, MarginNotesActivity.this);
            }
        });
        MarginBorrowCancelRequest.Req req = new MarginBorrowCancelRequest.Req(id, ispre);
        cancelRequest.setRequest(req);
        sendRequest(cancelRequest);
    }

    /**
     * First step of repayment. This fetches the amounts for borrow id in the current currency and
     * opens MarginRepaymentDialog with them. Confirming in the dialog calls submitRepay.
     */
    void loadRepayInfo(final int id, final MarginNotesRequest.LendOrdersListEntity entity) {
        if (repayInfoRequest != null) {
            repayInfoRequest.stop();
        }

        repayInfoRequest = new MarginRepayInfoRequest();
        repayInfoRequest.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object data) {
                final MarginRepayInfoRequest.Resp result = (MarginRepayInfoRequest.Resp) data;
                MarginRepaymentDialog dialog = new MarginRepaymentDialog();
                if (!dialog.isAdded()) {
                    // Passes the fetched money and backMoney together with the current currency
                    // code into the dialog.
                    dialog.setData(MarginNotesActivity.this, 0, result.money,result.backMoney,currencyType);
                    // The amount submitted is backMoney from this info response, captured by the
                    // closure together with id and entity.
                    dialog.listener = new MarginRepaymentDialog.RepayCallback() {
                        @Override
                        public void onRepay(double repayMoney) {
                            submitRepay(id, result.backMoney,entity);
                        }
                    };
                    // The activity's simple name is used as the fragment tag.
                    dialog.show(getSupportFragmentManager(), "MarginNotesActivity");
                }
            }

            @Override
            public void onException(QueueItem task, Exception e) {
                ExceptionHandler.handle(e, MarginNotesActivity.this);
            }
        });
        // Arguments are the borrow id, the current currency code and a fixed 1.
        MarginRepayInfoRequest.Req req = new MarginRepayInfoRequest.Req(id, currencyType, 1);
        repayInfoRequest.setRequest(req);
        // Unlike the list loads, this request turns run-in-background off and block-UI on before
        // sending.
        repayInfoRequest.setRunInBackground(false);
        repayInfoRequest.setBlockUI(true);
        sendRequest(repayInfoRequest);
    }

    /**
     * Submits a repayment for borrow id with the amount handed in by the dialog callback. On code
     * 0 the row is removed from waitData and the second tab redraws.
     */
    void submitRepay(final int id, double repayMoney, final MarginNotesRequest.LendOrdersListEntity entity) {
        if (repaySubmitRequest != null) {
            repaySubmitRequest.stop();
        }

        repaySubmitRequest = new MarginRepaySubmitRequest();
        repaySubmitRequest.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                // Result codes mirror the cancel flow and add 410, which has its own message.
                // Unlisted codes show nothing.
                switch (((MarginRepaySubmitRequest.Resp) result).resultCode) {
                    case 0:
                        toast.showResource(R.string.margin_repay_all_success, 3000);
                        waitData.remove(entity);
                        waitAdapter.notifyDataSetChanged();
                        break;
                    case 181:
                        toast.showResource(R.string.margin_cancel_error_181, 3000);
                        break;
                    case 401:
                        toast.showResource(R.string.margin_cancel_error_401, 3000);
                        break;
                    case 410:
                        toast.showResource(R.string.margin_repay_error_410, 3000);
                        break;
                    case 10216:
                        toast.showResource(R.string.request_error, 3000);
                        break;
                    case 10008:
                        toast.showResource(R.string.referer_error, 3000);
                        break;
                    case 100:
                        toast.showResource(R.string.request_fail, 3000);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onException(QueueItem task, Exception e) {
                ExceptionHandler.handle(e, MarginNotesActivity.this);
            }
        });
        // Arguments are the borrow id, a fixed 1 and the amount to repay.
        MarginRepaySubmitRequest.Req req = new MarginRepaySubmitRequest.Req(id, 1, repayMoney);
        repaySubmitRequest.setRequest(req);
        sendRequest(repaySubmitRequest);
    }

    /**
     * Builds the currency filter menu each time the filter button is tapped. The label strings,
     * spaces included, are also the keys matched in FuturesMenuItemView, so both places must
     * change together.
     */
    View.OnClickListener screenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            List<FuturesMenuItem> items = new ArrayList();

            {
                FuturesMenuItem item = new FuturesMenuItem();
                // The first entry reads CNY on the default site and USD elsewhere. Both map to
                // currency code 3.
                if (SiteSettings.isDefaultSite(MarginNotesActivity.this)) {
                    item.label = "   CNY   ";
                } else {
                    item.label = "   USD   ";
                }
                items.add(item);
            }
            {
                FuturesMenuItem item = new FuturesMenuItem();
                item.label = "   BTC   ";
                items.add(item);
            }

            {
                FuturesMenuItem item = new FuturesMenuItem();
                item.label = "   LTC   ";
                items.add(item);
            }

            FuturesMenuAdapter menuAdapter = new FuturesMenuAdapter();
            menuAdapter.setItems(items);

            // The popup is anchored to the tapped filter button.
            OPopupMenu menu = new OPopupMenu<>(v);
            menu.setAdapter(menuAdapter);
            menu.setBackgroundResource(R.drawable.popup_menu);
            menu.show();
        }
    };

    /**
     * Supplies FuturesMenuItemView rows to the popup. Each row gets back to this adapter and its
     * menu through getAdapter() so it can dismiss it.
     */
    final class FuturesMenuAdapter extends PopupMenuAdapter<FuturesMenuItem> {

        @Override
        public final OItemView<FuturesMenuItem> createItemView() {
            return new FuturesMenuItemView(getParentContext());
        }

    }

    /**
     * The label is both the text shown and the key that selects the currency code.
     */
    static final class FuturesMenuItem {
        public String label;

    }

    /**
     * A single filter row. Tapping it applies the currency and reloads the visible tab. onResume
     * binds the label and the divider gap.
     */
    class FuturesMenuItemView extends OItemView<FuturesMenuItem> {

        protected View gapView;
        protected TextView titleView;
        protected View menuItemView;

        public FuturesMenuItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.menu_item_futures_main);
            titleView = (TextView) getViewById(R.id.title);
            gapView = getViewById(R.id.gap);
            menuItemView = getViewById(R.id.menu_item);
            // Example: tapping BTC while tab 1 is showing sets currencyType to 1, resets waitPage
            // to 1, calls loadWaitOrders(1) and closes the menu.
            menuItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A label with no matching case leaves currencyType unchanged, although the
                    // tab is still reloaded.
                    switch (mDataProvider.label) {
                        case "   CNY   ":
                            currencyType = 3;
                            break;
                        case "   USD   ":
                            currencyType = 3;
                            break;
                        case "   BTC   ":
                            currencyType = 1;
                            break;
                        case "   LTC   ":
                            currencyType = 2;
                            break;
                    }

                    // Only the visible tab reloads. The other tabs pick up the new currency when
                    // they are next selected, since the tab listener reloads page 1.
                    switch (selectedTab) {
                        case 0:
                            resetHaveNotPage();
                            loadHaveNotOrders(haveNotPage);
                            break;
                        case 1:
                            resetWaitPage();
                            loadWaitOrders(waitPage);
                            break;
                        case 2:
                            resetAllPage();
                            loadAllOrders(allPage);
                            break;
                        default:
                            break;
                    }
                    ((FuturesMenuAdapter) getAdapter()).getMenu().dismiss();
                }
            });
        }

        @Override
        public void onResume() {
            // Hides the gap below the last entry only. With three items, position 2 hides it and
            // positions 0 and 1 show it.
            if (getPosition() == getAdapter().getCount() - 1) {
                gapView.setVisibility(View.GONE);
            } else {
                gapView.setVisibility(View.VISIBLE);
            }
            titleView.setText(mDataProvider.label);
        }

    }

    /**
     * Static accessor for the shared code, usable without an instance of this screen.
     */
    public static int getCurrencyType() {
        return currencyType;
    }

    /**
     * Pull-to-refresh on tab 0 restarts at page 1. The callback then replaces haveNotData.
     */
    OPullRefreshListView.OnRefreshListener haveNotRefreshListener = new OPullRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            resetHaveNotPage();
            loadHaveNotOrders(haveNotPage);
        }
    };

    /**
     * Loads the next page only when the last response showed more pages. The flag is set true
     * before the request, so repeated scroll triggers cannot fetch the same page twice. Example:
     * with 3 pages, page 1 clears the flag, load-more fetches page 2, which clears it again, and
     * page 3 sets it for good.
     */
    OPullRefreshList.OnLoadMoreListener haveNotLoadMoreListener =
            new OPullRefreshList.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!haveNotLastPage) {
                        haveNotLastPage = true;
                        haveNotPage++;
                        loadHaveNotOrders(haveNotPage);
                    }
                }
            };

    /**
     * Tab 1's pull-to-refresh, with the same reset-then-load pattern.
     */
    OPullRefreshListView.OnRefreshListener waitRefreshListener = new OPullRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            resetWaitPage();
            loadWaitOrders(waitPage);
        }
    };

    /**
     * Same guard as tab 0, using waitLastPage and waitPage.
     */
    OPullRefreshList.OnLoadMoreListener waitLoadMoreListener =
            new OPullRefreshList.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!waitLastPage) {
                        waitLastPage = true;
                        waitPage++;
                        loadWaitOrders(waitPage);
                    }
                }
            };

    /**
     * Reset-and-load pattern for the third tab's page counter.
     */
    OPullRefreshListView.OnRefreshListener allRefreshListener = new OPullRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            resetAllPage();
            loadAllOrders(allPage);
        }
    };

    /**
     * Guarded by allLastPage through markAllLastPage, in the same way as the other two tabs.
     */
    OPullRefreshList.OnLoadMoreListener allLoadMoreListener =
            new OPullRefreshList.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!allLastPage) {
                        markAllLastPage();
                        allPage++;
                        loadAllOrders(allPage);
                    }
                }
            };

    /**
     * Stores the new index, shows only the matching list and reloads its page 1 on every switch.
     * Any index other than 0 or 1 is treated as the third tab.
     */
    TabLLayout.OnTabSelectedListener tabChangeListener =
            new TabLLayout.OnTabSelectedListener() {
                @Override
                public void onIndexChanged(int index) {
                    selectedTab = index;
                    if (index == 0) {
                        haveNotListView.setVisibility(View.VISIBLE);
                        waitListView.setVisibility(View.GONE);
                        allListView.setVisibility(View.GONE);
                        resetHaveNotPage();
                        loadHaveNotOrders(haveNotPage);
                    } else if (index == 1){
                        haveNotListView.setVisibility(View.GONE);
                        waitListView.setVisibility(View.VISIBLE);
                        allListView.setVisibility(View.GONE);
                        resetWaitPage();
                        loadWaitOrders(waitPage);
                    }else {
                        haveNotListView.setVisibility(View.GONE);
                        waitListView.setVisibility(View.GONE);
                        allListView.setVisibility(View.VISIBLE);
                        resetAllPage();
                        loadAllOrders(allPage);
                    }
                }
            };

    /**
     * Adapter for the open-orders tab. Rows are disabled as list items, so only the cancel button
     * inside a row reacts to taps.
     */
    protected final class MarginHaveNotAdapter extends ItemAdapter<MarginNotesRequest.LendOrdersListEntity> {

        @Override
        public final OItemView<MarginNotesRequest.LendOrdersListEntity> createItemView() {
            return new MarginHaveNotItemView(getParentContext());
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * onCreate finds the views and sets the click handler once. onResume fills the text from
         * the current mDataProvider. The cancel handler reads mDataProvider when tapped, so it
         * acts on whatever row is bound at that moment.
         */
        public class MarginHaveNotItemView extends OItemView<MarginNotesRequest.LendOrdersListEntity> {
            TextView typeView1;
            TextView amountView1;
            TextView typeView2;
            TextView amountView2;
            TextView typeView3;
            TextView amountView3;
            TextView timeView;
            TextView cancelView;
            TextView statusView;

            /**
             * One formatter per row view, using a fixed 24-hour pattern with the Chinese locale.
             */
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

            public MarginHaveNotItemView(Context context) {
                super(context);
            }

            @Override
            public void onCreate() {
                setContentView(R.layout.list_item_margin_have_not);

                typeView1 = (TextView) findViewById(R.id.type_1);
                amountView1 = (TextView) findViewById(R.id.amount_1);

                typeView2 = (TextView) findViewById(R.id.type_2);
                amountView2 = (TextView) findViewById(R.id.amount_2);

                typeView3 = (TextView) findViewById(R.id.type_3);
                amountView3 = (TextView) findViewById(R.id.amount_3);

                timeView = (TextView) findViewById(R.id.tv_time);

                cancelView = (TextView) findViewById(R.id.tv_cancel);

                statusView = (TextView) findViewById(R.id.tv_status);

                // Passes the bound row itself so cancelBorrow can remove that object on success.
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消借贷
                        cancelBorrow(mDataProvider.id, mDataProvider.ispre, mDataProvider);

                    }
                });
            }

            @Override
            public void onResume() {
                String type1 = getResources().getString(R.string.margin_borrow_apply_for);
                String type2 = getResources().getString(R.string.margin_content_borrow_yet);
                String cancel = getResources().getString(R.string.margin_cancel);
                cancelView.setText(cancel);

                // Currency symbol suffix. The ¥ suffix needs code 3 on the default site, and code
                // 3 elsewhere falls to the $ branch. Example: code 1 gives ฿ and code 2 gives Ł.
                if (currencyType == 3 && SiteSettings.isDefaultSite(getContext())) {
                    typeView1.setText(type1 + "（¥）");
                    typeView2.setText(type2 + "（¥）");
                } else if (currencyType == 1) {
                    typeView1.setText(type1 + "（฿）");
                    typeView2.setText(type2 + "（฿）");
                } else if (currencyType == 2) {
                    typeView1.setText(type1 + "（Ł）");
                    typeView2.setText(type2 + "（Ł）");
                } else {
                    typeView1.setText(type1 + "（$）");
                    typeView2.setText(type2 + "（$）");
                }

                //status
                if (mDataProvider.status == 1) {
                    // Status 1 shows the partly-traded text. Any other value shows the not-traded
                    // text.
                    statusView.setText(getResources().getString(R.string.margin_borrow_trade_part));
                } else {
                    statusView.setText(getResources().getString(R.string.margin_borrow_trade_have_not));
                }

                // Amounts are shown as raw double text, unlike the fixed-decimal amounts in the
                // waiting tab.
                amountView1.setText(String.valueOf(mDataProvider.amount));
                amountView2.setText(String.valueOf(mDataProvider.dealAmount));
                // The rate is a fraction shown as a percentage, formatted as the borrow detail does.
                amountView3.setText(NumberFormats.formatNumber(mDataProvider.rate * 100.0) + "%");
                timeView.setText(dateFormat.format(mDataProvider.createdDate));
            }
        }
    }

    /**
     * Adapter for the waiting-repayment tab. It reuses the open-orders row layout. The status view
     * becomes the repay-all action and the cancel view becomes a link to the borrow detail.
     */
    protected final class MarginWaitAdapter extends ItemAdapter<MarginNotesRequest.LendOrdersListEntity> {

        @Override
        public final OItemView<MarginNotesRequest.LendOrdersListEntity> createItemView() {
            return new MarginWaitItemView(getParentContext());
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        public class MarginWaitItemView extends OItemView<MarginNotesRequest.LendOrdersListEntity> {
            TextView typeView1;
            TextView amountView1;
            TextView typeView2;
            TextView amountView2;
            TextView typeView3;
            TextView amountView3;
            TextView timeView;
            TextView cancelView;
            TextView statusView;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

            public MarginWaitItemView(Context context) {
                super(context);
            }

            @Override
            public void onCreate() {
                setContentView(R.layout.list_item_margin_have_not);

                typeView1 = (TextView) findViewById(R.id.type_1);
                amountView1 = (TextView) findViewById(R.id.amount_1);

                typeView2 = (TextView) findViewById(R.id.type_2);
                amountView2 = (TextView) findViewById(R.id.amount_2);

                typeView3 = (TextView) findViewById(R.id.type_3);
                amountView3 = (TextView) findViewById(R.id.amount_3);

                timeView = (TextView) findViewById(R.id.tv_time);

                cancelView = (TextView) findViewById(R.id.tv_cancel);

                statusView = (TextView) findViewById(R.id.tv_status);
                // Set once at creation because it does not depend on the row. The trailing spaces
                // pad the tappable text.
                String repayAll = getResources().getString(R.string.margin_borrow_repay_all) + "   ";
                statusView.setText(repayAll);

                // Starts repayment for the row bound at tap time: it fetches repay info, opens the
                // dialog, then submits.
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //全部还款
                        loadRepayInfo(mDataProvider.id, mDataProvider);
                    }
                });

                statusView.setTextColor(getResources().getColor(R.color.trading_blue));
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //借贷详情
                        MarginBorrowDetailActivity.start(MarginNotesActivity.this, mDataProvider.id, 0,currencyType);
                    }
                });
            }

            @Override
            public void onResume() {
                String detailStr = getResources().getString(R.string.margin_borrow_detail);
                cancelView.setText(detailStr);
                String type1 = getResources().getString(R.string.margin_borrow_debt);
                String type2 = getResources().getString(R.string.margin_borrow_interest);
                String type3 = getResources().getString(R.string.margin_borrow_not_repay);

                // The same symbol rule as the open-orders rows, applied to three labels here.
                if (currencyType == 3 && SiteSettings.isDefaultSite(getContext())) {
                    typeView1.setText(type1 + "（¥）");
                    typeView2.setText(type2 + "（¥）");
                    typeView3.setText(type3 + "（¥）");
                } else if (currencyType == 1) {
                    typeView1.setText(type1 + "（฿）");
                    typeView2.setText(type2 + "（฿）");
                    typeView3.setText(type3 + "（฿）");
                } else if (currencyType == 2) {
                    typeView1.setText(type1 + "（Ł）");
                    typeView2.setText(type2 + "（Ł）");
                    typeView3.setText(type3 + "（Ł）");
                } else {
                    typeView1.setText(type1 + "（$）");
                    typeView2.setText(type2 + "（$）");
                    typeView3.setText(type3 + "（$）");
                }

                // Debt is the dealt amount plus interest, added through DisplayUtil.add.
                amountView1.setText(NumberFormats.formatFourDecimalsFixed(DisplayUtil.add(mDataProvider.dealAmount , mDataProvider.interest)));
                amountView2.setText(NumberFormats.formatFourDecimalsFixed(mDataProvider.interest));

                // Example: dealAmount 10 and interest 0.5 give needRepay 10.5. repayAmount 4 and
                // repayInterest 0.1 give haveRepay 4.1, so notRepay is 6.4, which is passed to the
                // four-decimal formatter.
                double needRepay = DisplayUtil.add(mDataProvider.dealAmount,mDataProvider.interest);
                double haveRepay = DisplayUtil.add(mDataProvider.repayAmount,mDataProvider.repayInterest);

                double notRepay = DisplayUtil.subtract(needRepay, haveRepay);

                amountView3.setText(NumberFormats.formatFourDecimalsFixed(notRepay));
                timeView.setText(dateFormat.format(mDataProvider.createdDate));
            }
        }
    }

    /**
     * Stops the list, cancel and repay-info requests still held and clears those fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (haveNotRequest != null) {
            haveNotRequest.stop();
            haveNotRequest = null;
        }
        if (waitRequest != null) {
            waitRequest.stop();
            waitRequest = null;
        }
        if (allRequest != null) {
            allRequest.stop();
            allRequest = null;
        }
        if (cancelRequest != null) {
            cancelRequest.stop();
            cancelRequest = null;
        }
        if (repayInfoRequest != null) {
            repayInfoRequest.stop();
            repayInfoRequest = null;
        }
    }
}
