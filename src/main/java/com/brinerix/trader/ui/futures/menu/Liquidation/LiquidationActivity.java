/*
 * Shows two paged lists of liquidation orders for one futures contract, one list per tab, and lets
 * the user switch contract from a popup menu. Tab changes, resume, pull-to-refresh, load-more and
 * contract picks all lead into loadFirstPage or loadSecondPage. Each of these stops its tab's
 * previous request and sends a new one for the given page. Replies fill the order list that the
 * matching adapter holds, so the activity changes that list and then notifies the adapter. The
 * static fields selectedTab, activeContractId and priceFormat carry state into the adapter's row
 * binding and keep their values between instances.
 */
package com.brinerix.trader.ui.futures.menu.Liquidation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.BlastOrdersRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;
import com.brinerix.trader.ui.futures.widget.ContractsMenu;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabLLayout;
import com.brinerix.trader.widget.recycler.HYQLoadMoreView;
import com.brinerix.trader.widget.recycler.HYQRefreshView;
import com.brinerix.trader.widget.recycler.MaoRecyclerView;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @description:今日爆仓、爆仓单
 */

public class LiquidationActivity extends BaseActivity {
    protected TabLLayout tabBar;
    MaoRecyclerView firstListView;
    MaoRecyclerView secondListView;


    /**
     * Static, so the tab choice outlives this activity and is read by LiquidationAdapter to decide
     * which amount a row shows; 0 is the first list, 1 the second.
     */
    public static int selectedTab = 0;

    /**
     * Backing list shared with firstAdapter; it is cleared on page 0 or 1 and appended to on later
     * pages.
     */
    private List<BlastOrdersRequest.FutureContractOrder> firstOrders;
    private LiquidationAdapter firstAdapter;
    private List<BlastOrdersRequest.FutureContractOrder> secondOrders;
    private LiquidationAdapter secondAdapter;

    /**
     * Latest request per tab, kept so that a new load or onDestroy can stop the one still held.
     */
    private BlastOrdersRequest firstRequest;
    private BlastOrdersRequest secondRequest;

    /**
     * Last page requested per tab; it is reset to 1 on refresh, tab change, resume or contract
     * change, and incremented on load more.
     */
    int firstPage;
    int secondPage;
    private int marketType;
    protected String usdSymbol;
    protected String cnySymbol;
    /**
     * Static price format that the adapter uses for every row; it is rebuilt in onCreate and on
     * contract change, each time with RoundingMode.UP.
     */
    public static NumberFormat priceFormat;

    /** 请求接口的 contractId 参数 */
    private long contractId;
    /** 当前合约的 contract_id */
    public static long activeContractId;

    // 快速切换合约菜单
    private ContractsMenu contractsMenu;
    // 顶部菜单的点击
    private ImageButton screenButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liquidation_new);
        //获取选中合约的ID
        if (FuturesTickerHolder.getInstance().getSelectedTicker() != null) {
            // If no ticker is selected, contractId keeps its default of 0 and requests go out with
            // contract 0.
            contractId = FuturesTickerHolder.getInstance().getSelectedTicker().contractId;
        }
        // activeContractId is read separately from the holder's selected id; it marks the menu's
        // checked item and picks the adapter's coin symbol.
        activeContractId = FuturesTickerHolder.getInstance().getSelectedContractId();
        marketType = FuturesTickerHolder.getInstance().getCachedIndex();
        usdSymbol = "$";
        cnySymbol = "￥";
        tabBar = (TabLLayout) findViewById(R.id.tab_bar);
        firstListView = (MaoRecyclerView) findViewById(R.id.list_view_first);
        firstListView.setLayoutManager(new LinearLayoutManager(this));
        firstListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        secondListView = (MaoRecyclerView) findViewById(R.id.list_view_second);
        secondListView.setLayoutManager(new LinearLayoutManager(this));
        secondListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        toast = (OToast) findViewById(R.id.toast);
        //筛选图片的点击事件
        screenButton = (ImageButton) findViewById(R.id.iv_blast_screen);
        screenButton.setOnClickListener(menuClickListener);
        //改变TabBar的状态
        tabBar.setSelectedIndex(selectedTab);
        //TabBar点击的回调
        tabBar.setmOnSelectedIndexChangedListener(new TabLLayout.OnTabSelectedListener() {
            @Override
            public void onIndexChanged(int index) {
                // The index is stored statically before loading, so the adapter binds rows for the
                // tab now shown.
                LiquidationActivity.selectedTab = index;
                if (index == 0) {
                    //加载数据的动画   隐藏
                    toast.hide();
                    firstListView.setVisibility(View.VISIBLE);
                    secondListView.setVisibility(View.GONE);

                    // Switching tabs always reloads from page 1 instead of reusing that tab's
                    // earlier rows.
                    firstPage = 1;
                    loadFirstPage(firstPage);
                } else if (index == 1) {
                    toast.hide();
                    firstListView.setVisibility(View.GONE);
                    secondListView.setVisibility(View.VISIBLE);
                    secondPage = 1;
                    loadSecondPage(secondPage);
                }
            }
        });

        // Each adapter gets the same list instance that the activity later fills, so every clear
        // or addAll on it must be followed by notifyDataSetChanged.
        firstOrders = new ArrayList<BlastOrdersRequest.FutureContractOrder>();
        firstAdapter = new LiquidationAdapter(this, firstOrders);
        firstListView.setRefreshView(new HYQRefreshView(this));
        firstListView.setLoadMoreView(new HYQLoadMoreView(this));
        firstListView.setAdapter(firstAdapter);

        secondOrders = new ArrayList<BlastOrdersRequest.FutureContractOrder>();
        secondAdapter = new LiquidationAdapter(this, secondOrders);
        secondListView.setRefreshView(new HYQRefreshView(this));
        secondListView.setLoadMoreView(new HYQLoadMoreView(this));
        secondListView.setAdapter(secondAdapter);

        secondListView.setRecyclerListener(new MaoRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                secondPage = 1;
                loadSecondPage(secondPage);
            }

            @Override
            public void onLoadMore() {
                // The counter advances before the reply arrives and is not rolled back if that
                // page comes back empty or fails.
                secondPage++;
                loadSecondPage(secondPage);
            }
        });
        firstListView.setRecyclerListener(new MaoRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                firstPage = 1;
                loadFirstPage(firstPage);
            }

            @Override
            public void onLoadMore() {
                firstPage++;
                loadFirstPage(firstPage);
            }
        });

        // The first format uses the cached market index; RoundingMode.UP rounds away from zero, so
        // with two fraction digits 1.231 shows as 1.24.
        priceFormat = FuturesSettings.getNumberFormat(this, this.marketType);
        priceFormat.setRoundingMode(RoundingMode.UP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads page 1 of the stored tab, so coming back to the screen refreshes the
        // visible list.
        if (selectedTab == 0) {
            firstListView.setVisibility(View.VISIBLE);
            secondListView.setVisibility(View.GONE);
            firstPage = 1;
            loadFirstPage(firstPage);
        }
        if (selectedTab == 1) {
            firstListView.setVisibility(View.GONE);
            secondListView.setVisibility(View.VISIBLE);
            secondPage = 1;
            loadSecondPage(secondPage);
        }
    }


    /**
     * 请求第一个标签的数据
     *
     * @param page 页码
     */
    private void loadFirstPage(final int page) {
        // The held request is stopped before the field is replaced, so the old one is not left
        // running unreferenced.
        if (firstRequest != null) {
            firstRequest.stop();
        }
        firstRequest = new BlastOrdersRequest();
        firstRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask request, Object rawResp) {
                BlastOrdersRequest.Resp resp = (BlastOrdersRequest.Resp) rawResp;
                firstListView.stopRefresh();
                // On a non-empty reply, page 0 or 1 replaces the rows and any later page is
                // appended.
                if (resp != null && resp.FutureContractOrdersList != null && !resp.FutureContractOrdersList.isEmpty()) {
                    //刷新还是加载更多
                    if (page == 0 || page == 1) {
                        firstOrders.clear();
                    }
                    firstOrders.addAll(resp.FutureContractOrdersList);
                    firstAdapter.notifyDataSetChanged();
                    // Paging ends when no page info comes back or the current page equals the
                    // total; for example, currentPage 3 of totalPages 3 turns load more off, while
                    // 2 of 3 keeps it on.
                    if (resp.pageBean == null || resp.pageBean.currentPage == resp.pageBean.totalPages) {
                        firstListView.setNoMoreData(true);
                    } else {
                        firstListView.setNoMoreData(false);
                    }
                } else {
                    // An empty first page clears stale rows and shows the none message for 2000;
                    // an empty later page changes nothing beyond stopping the refresh.
                    if (page == 0 || page == 1) {
                        firstOrders.clear();
                        firstAdapter.notifyDataSetChanged();
                        toast.showResource(R.string.futures_open_position_none, 2000);
                    }
                }
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                ExceptionHandler.handle(e, LiquidationActivity.this);
                firstListView.stopRefresh();
                // After a failure, load more stays off until a later successful reply that is not
                // the last page turns it back on.
                firstListView.setNoMoreData(true);
            }


        });
        // The second argument selects the list: 0 here and 1 in loadSecondPage.
        BlastOrdersRequest.Req req = new BlastOrdersRequest.Req(contractId, 0, page);
        firstRequest.setRequest(req);
        sendRequest(firstRequest);
    }


    /**
     * 请求第二个标签的数据
     *
     * @param page 页码
     */
    final void loadSecondPage(final int page) {
        // Works like loadFirstPage, but for the second list; only the views, the order list, the
        // request field and request type 1 differ.
        if (secondRequest != null) {
            secondRequest.stop();
        }
        secondRequest = new BlastOrdersRequest();
        secondRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask request, Object rawResp) {
                BlastOrdersRequest.Resp resp = (BlastOrdersRequest.Resp) rawResp;
                secondListView.stopRefresh();
                if (resp != null && resp.FutureContractOrdersList != null && !resp.FutureContractOrdersList.isEmpty()) {
                    if (page == 0 || page == 1) {
                        secondOrders.clear();
                    }
                    secondOrders.addAll(resp.FutureContractOrdersList);
                    secondAdapter.notifyDataSetChanged();
                    if (resp.pageBean == null || resp.pageBean.currentPage == resp.pageBean.totalPages) {
                        secondListView.setNoMoreData(true);
                    } else {
                        secondListView.setNoMoreData(false);
                    }
                } else {
                    if (page == 0 || page == 1) {
                        secondOrders.clear();
                        secondAdapter.notifyDataSetChanged();
                        toast.showResource(R.string.futures_open_position_none, 2000);
                    }
                }
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                ExceptionHandler.handle(e, LiquidationActivity.this);
                secondListView.stopRefresh();
                secondListView.setNoMoreData(true);
            }


        });
        BlastOrdersRequest.Req req = new BlastOrdersRequest.Req(contractId, 1, page);
        secondRequest.setRequest(req);
        sendRequest(secondRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases any request still held for either tab when the activity is destroyed.
        if (firstRequest != null) {
            firstRequest.stop();
            firstRequest = null;
        }
        if (secondRequest != null) {
            secondRequest.stop();
            secondRequest = null;
        }
    }

    /**
     * 顶部菜单的点击事件
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View anchor) {
            // 切换合约
            if (FuturesTickerHolder.getInstance().tickers.size() == 0) return;
            // A new menu is built on each click and marked with the active contract; the return
            // above keeps it closed while the ticker list is empty.
            contractsMenu = new ContractsMenu(anchor);
            contractsMenu.selectedContractId = activeContractId;
            contractsMenu.setBackgroundResource(R.drawable.popup_menu);
            contractsMenu.selectListener = new ContractsMenu.OnContractSelectedListener() {
                @Override
                public void onContractSelected(ContractsMenu.ContractItem contractItem) {
                    // Both ids follow the pick: contractId feeds the requests, and
                    // activeContractId feeds the adapter and the next menu. The format is rebuilt
                    // from that contract's digit setting before page 1 of the current tab is
                    // reloaded.
                    activeContractId = contractItem.ticker.contractId;
                    contractId = contractItem.ticker.contractId;
                    priceFormat = FuturesSettings.getNumberFormat(LiquidationActivity.this,
                            FuturesTickerHolder.getInstance().parseContractDigit(activeContractId));
                    priceFormat.setRoundingMode(RoundingMode.UP);
                    if (selectedTab == 0) {
                        firstPage = 1;
                        loadFirstPage(firstPage);
                    } else {
                        secondPage = 1;
                        loadSecondPage(secondPage);
                    }
                    // The menu reference is dropped once a contract has been picked.
                    contractsMenu = null;
                }
            };
            contractsMenu.show();
        }
    };
}
