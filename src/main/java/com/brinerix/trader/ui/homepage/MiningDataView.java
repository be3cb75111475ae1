/*
 * Wires the mining section's views once in the constructor, then fills them only when
 * loadMiningData is called, which nothing in this class does itself. The reply reaches
 * PoolShareTask. It shows or hides the pool area, orders the shares for PieCharView, and gives the
 * entries ranked 1 to 5 to MiningPoolAdapter, which builds one MiningPoolItemView per entry inside
 * listViewMiningPool. onResume rereads QuotesShowingSettings each time, so the section visibility
 * follows the current saved choice. Taps on the pool area, the pool text and the block text open
 * the matching full-list activities, and the last two log an analytics event first.
 */
package com.brinerix.trader.ui.homepage;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.adapter.LinearItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OStateView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetMinePoolShareDataRequest;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.block.BlockListActivity;
import com.brinerix.trader.ui.block.BlockListView;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.QuotesShowingSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Home section showing the mining pool shares as a pie chart and a top-pool list, plus the latest
 * blocks. Pool data is filled in by PoolShareTask.
 */
public class MiningDataView extends OStateView {
    LinearLayout llMiningPool;
    LinearLayout llMining;

    PieCharView pieCharView;

    MiningPoolAdapter miningPoolAdapter;
    private LinearLayout listViewMiningPool;
    private LinearLayout miningPoolLayout;
    private LinearLayout latestBlocksLayout;
    private TextView llMiningData;
    private TextView tvMiningPool;
    private BlockListView blockListView;

    public MiningDataView(Context context) {
        // The layout is inflated and every child is looked up here, so all fields are set before
        // any lifecycle callback uses them.
        super(context, null, 0);

        setContentView(R.layout.view_mining_data);
        tvMiningPool = (TextView)findViewById(R.id.tv_mining_pool);
        llMiningPool = (LinearLayout)findViewById(R.id.ll_mining_pool);
        miningPoolLayout = (LinearLayout)findViewById(R.id.mining_pool);
        latestBlocksLayout = (LinearLayout)findViewById(R.id.latest_blocks);
        llMining = (LinearLayout)findViewById(R.id.ll_mining);
        llMiningData = (TextView)findViewById(R.id.ll_mining_data);
        listViewMiningPool = (LinearLayout)findViewById(R.id.list_view_mining_pool);
        pieCharView = (PieCharView)findViewById(R.id.view_pie_char);
        // The pie's ring thickness is 40 dp, converted to pixels.
        pieCharView.setRoundWidth(DensityUtil.dpToPx(getContext(),40.0F));

        // Tapping the pool area and tapping the pool text both open MiningPoolActivity, but only
        // the text logs an event.
        llMining.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.start(getContext(),MiningPoolActivity.class);
            }
        });
        findViewById(R.id.tv_mining_pool).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "F_Market_Mining_MoreData");
                BaseActivity.start(getContext(),MiningPoolActivity.class);
            }
        });
        llMiningData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "F_Market_Block_MoreData");
                BaseActivity.start(getContext(),BlockListActivity.class);
            }
        });

        // The adapter renders its item views directly into listViewMiningPool.
        miningPoolAdapter = new MiningPoolAdapter();
        miningPoolAdapter.setContainer(listViewMiningPool);

        blockListView = (BlockListView)findViewById(R.id.blockListView);
        // The embedded block list shows three entries.
        blockListView.setListSize(3);


    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only setting types 1 (pool section) and 2 (latest blocks) are acted on; other types are
        // ignored. A section with no setting keeps its current visibility.
        QuotesShowingSettings.ShowSettings showingSettings = QuotesShowingSettings.getShowSettings(getContext());
        for (QuotesShowingSettings.ShowSetting showSetting : showingSettings.settings) {
            switch (showSetting.type) {
                case 1:
                    miningPoolLayout.setVisibility(showSetting.isChecked? View.VISIBLE:View.GONE);
                    break;
                case 2:
                    latestBlocksLayout.setVisibility(showSetting.isChecked? View.VISIBLE:View.GONE);
                    break;
            }
        }
    }

    /**
     * Requests the pool shares of the last three days, the range MiningPoolActivity opens on.
     * PoolShareTask fills the chart and the top-pool list from the reply.
     */
    public final void loadMiningData() {
        GetMinePoolShareDataRequest request = new GetMinePoolShareDataRequest();
        GetMinePoolShareDataRequest.GetMinePoolShareDataReq req = new GetMinePoolShareDataRequest.GetMinePoolShareDataReq();
        req.poolMode = "day3";
        request.setRequest(req);
        request.addListener(new PoolShareTask(this));
        request.setRunInBackground(true);
        sendRequest(request);
    }

    /**
     * A static class that holds an explicit view reference and writes directly into that view's
     * fields, so each task is tied to one MiningDataView.
     */
    static final class PoolShareTask extends AbstractNetTask {
        final MiningDataView view;

        PoolShareTask(MiningDataView view) {
            this.view = view;
        }

        @Override
        public void onComplete(NetTask pTask, Object pResult) {
            GetMinePoolShareDataRequest.GetMinePoolShareDataRes res = (GetMinePoolShareDataRequest.GetMinePoolShareDataRes) pResult;
            // A reply whose result flag is false changes nothing on screen.
            if(res.result){
                ArrayList<GetMinePoolShareDataRequest.MinePoolListEntity> items = res.minePoolList;
                // An empty pool list hides both the pool chart area and the header row.
                if (items.size() == 0){
                    view.llMiningPool.setVisibility(View.GONE);
                    view.llMining.setVisibility(View.GONE);
                }else{
                    view.llMiningPool.setVisibility(View.VISIBLE);
                    view.llMining.setVisibility(View.VISIBLE);
                    ArrayList<Double> list = new ArrayList<>();
                    ArrayList<GetMinePoolShareDataRequest.MinePoolListEntity> minePoolList = new ArrayList<>();
                    // Pie values come from every entry with a positive rank, in reply order,
                    // except that an entry ranked below the one before it moves to the front.
                    // Example: ranks 3 then 1 give [share of 1, share of 3], while ranks 1, 2, 3
                    // stay in order. Entries ranked 0 or less are left out.
                    int prevRank = 0;
                    for(GetMinePoolShareDataRequest.MinePoolListEntity s: items){
                        if(s.rank > 0){
                            if(prevRank > s.rank){
                                list.add(0,s.marketShareOfPool);
                            }else{
                                list.add(s.marketShareOfPool);
                            }
                            prevRank = s.rank;
                        }
                    }

                    // only the top five pools are listed
                    int prev = 0;
                    // Uses the same ordering rule as the pie values but only for ranks 1 to 5. For
                    // example, ranks 1, 2, 3, 6 give three list rows.
                    for(GetMinePoolShareDataRequest.MinePoolListEntity s: items){
                        if(s.rank > 0 && s.rank < 6){
                            if(prev > s.rank){
                                minePoolList.add(0,s);
                            }else{
                                minePoolList.add(s);
                            }

                            prev = s.rank;
                        }
                    }
                    // The chart and the list get their data only after both passes, from lists
                    // built fresh for this reply.
                    view.pieCharView.setProgress(list);
                    view.miningPoolAdapter.setItems(minePoolList);
                }
            }


        }

        @Override
        public void onException(QueueItem pTask, Exception e) {
            // Errors go to the shared ExceptionHandler, with this view as the target.
            ExceptionHandler.handle(e, this.view);
        }

    }

    /**
     * Makes one MiningPoolItemView per pool entry; as an inner class it takes its context from the
     * enclosing view.
     */
    protected final class MiningPoolAdapter extends LinearItemAdapter<GetMinePoolShareDataRequest.MinePoolListEntity> {

        @Override
        public OItemView<GetMinePoolShareDataRequest.MinePoolListEntity> createItemView() {
            return new MiningPoolItemView(getContext());
        }
    }

    public class MiningPoolItemView extends OItemView<GetMinePoolShareDataRequest.MinePoolListEntity> {
        private TextView rankView;
        private TextView nameView;
        private TextView proportionView;

        public MiningPoolItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            // Inflates the row and keeps its three text views for onResume.
            setContentView(R.layout.list_item_mining_pool);

            rankView = (TextView) findViewById(R.id.tv_rank);
            nameView = (TextView) findViewById(R.id.tv_name);
            proportionView = (TextView) findViewById(R.id.tv_proportion);
        }

        @Override
        public void onResume() {
            // Fills the row from the bound entry, and the share gets a percent sign: 23.5 shows as
            // "23.5%".
            rankView.setText(String.valueOf(mDataProvider.rank));
            nameView.setText(mDataProvider.name);
            proportionView.setText(mDataProvider.marketShareOfPool + "%");
            // Ranks 1 to 5 each get their own badge background; other ranks set no background
            // here.
            switch (mDataProvider.rank){
                case 1:
                    rankView.setBackgroundResource(R.drawable.bg_mining_pool_1);
                    break;
                case 2:
                    rankView.setBackgroundResource(R.drawable.bg_mining_pool_2);
                    break;
                case 3:
                    rankView.setBackgroundResource(R.drawable.bg_mining_pool_3);
                    break;
                case 4:
                    rankView.setBackgroundResource(R.drawable.bg_mining_pool_4);
                    break;
                case 5:
                    rankView.setBackgroundResource(R.drawable.bg_mining_pool_5);
                    break;

            }
        }
    }
}
