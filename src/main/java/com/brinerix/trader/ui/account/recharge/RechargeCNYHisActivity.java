/*
 * Shows the user's recharge history in two tabs, each a paged ListView with its own
 * RechargeAdapter, request and page counter. Switching tabs reloads page 1 of the selected list,
 * and resuming the screen reloads page 1 of the first list. Scrolling to the bottom requests the
 * next page. Each list's loading flag blocks duplicate requests and, once the last page arrives,
 * further ones. Tapping a row in the first tab opens a detail screen chosen by its companyType,
 * and rows still in state 2 after half an hour offer a dialog with a call button.
 */
package com.brinerix.trader.ui.account.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.RechargeCNYHis;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.widget.TabLLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RechargeCNYHisActivity extends LoginRequiredActivity {

    private TabLLayout tabBar;
    private ListView     listView;
    private ListView     compListView;
    private RechargeAdapter listAdapter;
    private RechargeAdapter compAdapter;
    private RechargeCNYHis     listRequest;
    private RechargeCNYHis     compRequest;
    /**
     * Filled only by the response callbacks. The adapters were given these lists in onCreate, and
     * notifyDataSetChanged follows each change.
     */
    private List<RechargeCNYHis.Fin> finList;
    private List<RechargeCNYHis.Fin> finOrderList;
    /**
     * Last page requested for each tab. A failed load rolls it back by one so the next scroll
     * retries the same page.
     */
    private int                      listPage;
    private int                      compPage;
    /**
     * loadingMore and loadingComp are true while a page request is pending or once the last page
     * has arrived. The scroll listeners only fetch when their flag is false.
     */
    private boolean                  loadingMore;
    private boolean loadingComp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_cny_his);

        tabBar = (TabLLayout) findViewById(R.id.tab_bar);
        tabBar.setmOnSelectedIndexChangedListener(new TabLLayout.OnTabSelectedListener() {

            @Override
            public void onIndexChanged(int index) {
                // Switching tabs shows only the selected list and restarts its paging at page 1.
                // Its loading flag is cleared so an earlier end-of-list state cannot block the
                // reload.
                if (index == 0) {
                    listView.setVisibility(View.VISIBLE);
                    compListView.setVisibility(View.GONE);
                    loadingMore = false;
                    listPage = 1;
                    loadFinList(listPage);
                } else {
                    listView.setVisibility(View.GONE);
                    compListView.setVisibility(View.VISIBLE);
                    loadingComp = false;
                    compPage = 1;
                    loadFinOrders(compPage);
                }
            }
        });
        // The lists must exist before setItems hands them to the adapters below.
        finList = new ArrayList<RechargeCNYHis.Fin>();
        finOrderList = new ArrayList<RechargeCNYHis.Fin>();

        listAdapter = new RechargeAdapter();
        // The byte overload builds the second tab's adapter in companyOnly mode, which changes how
        // its rows are drawn.
        compAdapter = new RechargeAdapter((byte) 0);
        listAdapter.setItems(finList);
        compAdapter.setItems(finOrderList);

        listView = (ListView) findViewById(R.id.list_view);
        compListView = (ListView) findViewById(R.id.list_view_comp);
        listView.setAdapter(listAdapter);
        compListView.setAdapter(compAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's companyType picks the screen: 102 opens RechargeCNYHisDetailActivity,
                // 114 opens RechargeAlipayHisDetailActivity, and any other value does nothing.
                // Both screens receive finTransactionId.
                switch (finList.get(position).companyType) {
                case 102:
                    RechargeCNYHisDetailActivity.start(RechargeCNYHisActivity.this,
                            finList.get(position).finTransactionId);

                    break;
                case 114:
                    RechargeAlipayHisDetailActivity.start(RechargeCNYHisActivity.this,
                            finList.get(position).finTransactionId);
                    break;
                default:
                    break;
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Fetches only when scrolling stops with the last row visible and no load pending.
                // For example, with 20 rows, last visible position 19 equals count - 1, so page 2
                // follows page 1. Setting the flag first stops a second idle event from requesting
                // the same page.
                if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                        && (view.getLastVisiblePosition() == (view.getCount() - 1)) && (!loadingMore)) {
                    loadingMore = true;
                    listPage++;
                    loadFinList(listPage);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                    final int visibleItemCount, final int totalItemCount) {

            }
        });

        compListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Same rule for the second tab, using compPage and loadingComp.
                if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                        && (view.getLastVisiblePosition() == (view.getCount() - 1)) && (!loadingComp)) {
                    loadingComp = true;
                    compPage++;
                    loadFinOrders(compPage);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                    final int visibleItemCount, final int totalItemCount) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads page 1 of the first tab, which replaces finList on success. The
        // loading flag is left as it is.
        listPage = 1;
        loadFinList(listPage);
    }


    /**
     * Requests one page of the first tab's history. Page 0 or 1 replaces finList, and any higher
     * page is appended.
     */
    protected final void loadFinList(final int page) {
        // Any earlier request is stopped and replaced, so listRequest only holds the latest page
        // request.
        if (listRequest != null) {
            listRequest.stop();
        }
        listRequest = new RechargeCNYHis();
        listRequest.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(final NetTask task, final Object data) {
                final RechargeCNYHis.Resp resp = (RechargeCNYHis.Resp) data;
                // A null or empty page returns early and changes nothing: the list, the adapter
                // and loadingMore keep their current values.
                if (resp == null || resp.finList == null || resp.finList.isEmpty()) {
                    return;
                }
                // Clears the flag so scrolling can fetch again, unless the paging check below sets
                // it back.
                loadingMore = false;
                // no paging info or last page reached: stop loading more
                if (resp.pageBean == null
                        || resp.pageBean.currentPage == resp.pageBean.totalPages) {
                    // For example, currentPage 3 of totalPages 3 leaves the flag true, so the
                    // scroll listener never asks for page 4.
                    loadingMore = true;
                }
                // Page 0 or 1 is a fresh load, so old rows are dropped before the new ones are
                // appended.
                if (page == 0 || page == 1) {
                    finList.clear();
                }
                finList.addAll(resp.finList);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onException(final QueueItem QueueItem, final Exception exception) {
                exception.printStackTrace();
                // Rolls the counter back so the next bottom scroll asks for the failed page again.
                // If page 3 fails, listPage becomes 2, and the next increment requests 3.
                listPage = page - 1;
                loadingMore = false;
            }
        });
        // The second argument is 0 here and 1 in loadFinOrders. The same request class serves both
        // tabs, and the field read from the response differs (finList versus finListOrders).
        final RechargeCNYHis.Req req = new RechargeCNYHis.Req(page, 0, 1);

        listRequest.setRequest(req);
        sendRequest(listRequest);
    }


    /**
     * Mirrors loadFinList for the second tab, reading finListOrders and using compRequest,
     * compPage, loadingComp and finOrderList.
     */
    protected final void loadFinOrders(final int page) {
        if (compRequest != null) {
            compRequest.stop();
        }
        compRequest = new RechargeCNYHis();
        compRequest.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(final NetTask task, final Object data) {
                final RechargeCNYHis.Resp resp = (RechargeCNYHis.Resp) data;
                if (resp == null || resp.finListOrders == null || resp.finListOrders.isEmpty()) {
                    return;
                }
                loadingComp = false;
                // no paging info or last page reached: stop loading more
                if (resp.pageBean == null
                        || resp.pageBean.currentPage == resp.pageBean.totalPages) {
                    loadingComp = true;
                }
                if (page == 0 || page == 1) {
                    finOrderList.clear();
                }
                finOrderList.addAll(resp.finListOrders);
                compAdapter.notifyDataSetChanged();
            }

            @Override
            public void onException(final QueueItem QueueItem, final Exception exception) {
                exception.printStackTrace();
                // Same rollback as the first tab: the next bottom scroll retries this page.
                compPage = page - 1;
                loadingComp = false;
            }
        });
        final RechargeCNYHis.Req req = new RechargeCNYHis.Req(page, 1, 1);

        compRequest.setRequest(req);
        sendRequest(compRequest);
    }

    @Override
    public void onDestroy() {
        // Stops both requests and drops the references before the superclass teardown.
        if (listRequest != null) {
            listRequest.stop();
            listRequest = null;
        }
        if (compRequest != null) {
            compRequest.stop();
            compRequest = null;
        }
        super.onDestroy();
    }

    protected final class RechargeAdapter extends ItemAdapter<RechargeCNYHis.Fin> {

        /**
         * Set only by the byte constructor. In this mode rows get a white background and always
         * show the company name.
         */
        public boolean companyOnly = false;

        public RechargeAdapter() {

        }

        public RechargeAdapter(byte a) {
            companyOnly = true;
        }

        @Override
        public final OItemView<RechargeCNYHis.Fin> createItemView() {
            return this.new RechargeHisItemView(getParentContext());
        }


        public class RechargeHisItemView extends OItemView<RechargeCNYHis.Fin> {

            TextView timeView;
            TextView amountView;
            TextView statusView;
            TextView bankView;
            /**
             * Formats createdDate, which holds epoch milliseconds as the age check below shows, as
             * a full date and time.
             */
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

            public RechargeHisItemView(Context context) {
                super(context);
            }

            @Override
            public void onCreate() {
                setContentView(R.layout.list_item_recharge_his);
                timeView = (TextView) getViewById(R.id.time);
                amountView = (TextView) getViewById(R.id.amount);
                statusView = (TextView) getViewById(R.id.status);
                bankView = (TextView) getViewById(R.id.bank);
            }

            @Override
            public void onResume() {
                if (companyOnly) {
                    setClickable(false);
                    setEnabled(false);
                    setBackgroundDrawable(getResources().getDrawable(R.color.futures_white));
                    bankView.setText(mDataProvider.company);

                } else {
                    setEnabled(false);
                    setClickable(false);
                    setBackgroundDrawable(getResources().getDrawable(R.drawable.quotes_list_item));

                    // Outside companyOnly mode, companyType 102 shows the source bank and every
                    // other type shows the company name.
                    if (mDataProvider.companyType == 102) {
                        bankView.setText(mDataProvider.fromBank);
                    } else {
                        bankView.setText(mDataProvider.company);
                    }
                }
                timeView.setText(dateFormat.format(mDataProvider.createdDate));
                // The amount is shown as stored, prefixed with the yuan sign, with no number
                // formatting.
                amountView.setText("￥" + mDataProvider.transactionValue);
                // Passing null does not undo clickability, so setClickable(false) follows. The
                // status becomes tappable again only when the branch below attaches
                // callClickListener, which makes it clickable.
                statusView.setOnClickListener(null);
                statusView.setClickable(false);
                if (mDataProvider.transactionState == 2) {
                    // still pending after 30 minutes: offer to call support
                    if (System.currentTimeMillis() - mDataProvider.createdDate > 1000 * 60 * 30) {
                        // 1000 * 60 * 30 is 1,800,000 ms. A row created 31 minutes ago shows the
                        // contact text and opens the call dialog, while one created 10 minutes ago
                        // shows the waiting text.
                        statusView.setText(R.string.recharge_his_connection);
                        statusView.setTextColor(Color.parseColor("#2f82c7"));
                        statusView.setOnClickListener(callClickListener);
                    } else {
                        statusView.setText(R.string.recharge_his_status_wait);
                        statusView.setTextColor(Color.parseColor("#8f8f94"));
                    }
                }
                // State 1 shows the success text in grey. The two checks are independent, so each
                // state sets the text at most once.
                if (mDataProvider.transactionState == 1) {
                    statusView.setText(R.string.recharge_his_status_success);
                    statusView.setTextColor(Color.parseColor("#8f8f94"));
                }
            }

        }
    }

    /**
     * Shared by the status views of both adapters. It opens a dialog anchored to the bottom of the
     * screen that offers a support call or cancel.
     */
    View.OnClickListener callClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final AlertDialog dlg = new AlertDialog.Builder(RechargeCNYHisActivity.this).create();
            // The dialog is shown before its window is configured. The custom layout then replaces
            // the window content, and the lookups below find views in that layout.
            dlg.show();
            final Window window = dlg.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DlgBottom);
            window.setContentView(R.layout.dlg_del_bank_card);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The layout's delete view is relabelled and recoloured to act as the call button.
            final TextView del = (TextView) dlg.findViewById(R.id.delete);

            del.setText(R.string.recharge_his_call);
            del.setTextColor(Color.parseColor("#2f82c7"));
            del.setOnClickListener(new DialCallListener(RechargeCNYHisActivity.this,dlg));

            final View cancel = dlg.findViewById(R.id.cancel);

            cancel.setOnClickListener(new DismissDialogListener(RechargeCNYHisActivity.this,dlg));
        }
    };
}
