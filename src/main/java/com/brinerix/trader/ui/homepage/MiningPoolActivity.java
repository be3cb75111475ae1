/*
 * Shows how mining pools split the market for a chosen time range, as a ring chart plus a ranked
 * list. Selecting a tab maps its index to a range key in timeRanges and calls loadPoolShareData,
 * which sends a background request. On success, the ranked entries become both the chart's slice
 * values and the adapter's rows, in the same order. Each row colors its rank from the chart's
 * palette, so the row with rank n matches the nth slice when entries are ranked 1, 2, 3 and so on.
 */
package com.brinerix.trader.ui.homepage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.adapter.LinearItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetMinePoolShareDataRequest;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.widget.TabLLayout;

import java.util.ArrayList;

public class MiningPoolActivity extends BaseActivity {

    private TabLLayout tabBar;
    private LinearLayout listView;
    private PieCharView pieChart;
    private MiningPoolAdapter adapter;
    /**
     * Range keys sent with the request. A key's position in this list is the tab index passed to
     * onIndexChanged, so tab order and this order must stay aligned.
     */
    ArrayList<String> timeRanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mining_pool);

        timeRanges = new ArrayList<>();
        timeRanges.add(0,"day3");
        timeRanges.add(1,"week");
        timeRanges.add(2, "month");
        timeRanges.add(3, "month3");
        timeRanges.add(4, "year");
        timeRanges.add(5, "all");

        tabBar = (TabLLayout) findViewById(R.id.tab_bar);
        pieChart = (PieCharView) findViewById(R.id.view_pie_char);
        listView = (LinearLayout) findViewById(R.id.list_view);

        // Each tab change sends a fresh request for that tab's range key.
        tabBar.setmOnSelectedIndexChangedListener(new TabLLayout.OnTabSelectedListener() {
            @Override
            public void onIndexChanged(int index) {
                if (null != timeRanges) {
                    loadPoolShareData(timeRanges.get(index));
                }
            }
        });
        tabBar.setSelectedIndex(0);

        // The adapter builds one MiningPoolItemView per entry inside listView.
        this.adapter = new MiningPoolAdapter();
        adapter.setContainer(listView);
        // Loads the first range key ("day3") when the screen opens.
        loadPoolShareData(timeRanges.get(0));
    }

    /**
     * Builds a share-data request for one range key and runs it in the background. On success the
     * listener refills the chart and list; on failure it passes the error to ExceptionHandler.
     */
    public final void loadPoolShareData(String poolMode){
        GetMinePoolShareDataRequest getMinePoolShareDataRequest = new GetMinePoolShareDataRequest();
        GetMinePoolShareDataRequest.GetMinePoolShareDataReq getMinePoolShareDataReq = new GetMinePoolShareDataRequest.GetMinePoolShareDataReq();
        getMinePoolShareDataReq.poolMode = poolMode;
        getMinePoolShareDataRequest.setRequest(getMinePoolShareDataReq);
        getMinePoolShareDataRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object response) {
                GetMinePoolShareDataRequest.GetMinePoolShareDataRes getMinePoolShareDataRes = (GetMinePoolShareDataRequest.GetMinePoolShareDataRes) response;
                // When result is false, the chart and list keep whatever they showed before.
                if (getMinePoolShareDataRes.result) {
                    ArrayList<GetMinePoolShareDataRequest.MinePoolListEntity> minePoolList = getMinePoolShareDataRes.minePoolList;
                    // An empty list hides both the chart and the list rather than drawing a bare
                    // ring, and the next non-empty response shows them again.
                    if (minePoolList.size() == 0){
                        pieChart.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        return;
                    }
                    pieChart.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    ArrayList<Double> values = new ArrayList<>();
                    ArrayList<GetMinePoolShareDataRequest.MinePoolListEntity> minePoolListResult = new ArrayList<>();
                    // Entries with rank 0 or below are dropped. An entry whose rank is lower than
                    // the previous entry's goes to the front; any other entry is appended, so
                    // values and minePoolListResult always hold the same entities in the same
                    // order. Ranks 3, 2, 1 give [3], then [2, 3], then [1, 2, 3]. Ranks 2, 1, 3
                    // give [2], then [1, 2], then [1, 2, 3].
                    int lastRank = 0;
                    for (GetMinePoolShareDataRequest.MinePoolListEntity entity : minePoolList){
                        if (entity.rank > 0){
                            if (lastRank > entity.rank){
                                values.add(0, entity.marketShareOfPool);
                                minePoolListResult.add(0, entity);
                            } else {
                                values.add(entity.marketShareOfPool);
                                minePoolListResult.add(entity);
                            }
                            lastRank = entity.rank;
                        }
                    }
                    // Each share is read as a percentage of the chart's default max of 100, so a
                    // share of 25 becomes a 90-degree slice.
                    pieChart.setProgress(values);

                    // Sets a ring thickness of 50 dp in pixels. setProgress only posts a redraw,
                    // so this width is already in place when the ring is drawn.
                    int round = 50;
                    pieChart.setRoundWidth(DensityUtil.dpToPx(MiningPoolActivity.this, round));
                    adapter.setItems(minePoolListResult);
                }
            }

            @Override
            public void onException(QueueItem item, Exception error) {
                ExceptionHandler.handle(error, MiningPoolActivity.this);
            }
        });
        getMinePoolShareDataRequest.setRunInBackground(true);
        sendRequest(getMinePoolShareDataRequest);

    }

    /**
     * Adapter whose rows are MiningPoolItemView instances built on the adapter's parent context.
     */
    protected final class MiningPoolAdapter extends LinearItemAdapter<GetMinePoolShareDataRequest.MinePoolListEntity> {

        @Override
        public final OItemView<GetMinePoolShareDataRequest.MinePoolListEntity> createItemView() {
            return new MiningPoolItemView(this.getParentContext());
        }

    }

    /**
     * One list row showing the bound entity (mDataProvider): rank, color mark, icon, name,
     * computing power and share.
     */
    public class MiningPoolItemView extends OItemView<GetMinePoolShareDataRequest.MinePoolListEntity> {

        private TextView rankText;
        private TextView iconText;
        private TextView nameText;
        private TextView computingPowerText;//算力
        private TextView proportionText;//占比
        private View markColorView;

        public MiningPoolItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.list_item_mining_pool_detail);
            markColorView = findViewById(R.id.mark_color);
            rankText = (TextView) findViewById(R.id.tv_rank);
            iconText = (TextView) findViewById(R.id.icon);
            nameText = (TextView) findViewById(R.id.tv_name);
            computingPowerText = (TextView) findViewById(R.id.tv_computingPower);
            proportionText = (TextView) findViewById(R.id.tv_proportion);
        }

        @Override
        public void onResume() {
            // Ranks below 10 get a leading zero so the column lines up: 7 shows "07" and 12 shows
            // "12".
            if (mDataProvider.rank < 10){
                rankText.setText("0"+mDataProvider.rank);
            } else {
                rankText.setText("" +mDataProvider.rank);
            }

            nameText.setText(mDataProvider.name);
            // The share is shown as received with a percent sign, so 25.5 becomes "25.5%".
            proportionText.setText(mDataProvider.marketShareOfPool + "%");
            // The computing power line is hidden when the entity has none.
            if (StringUtil.isEmpty(mDataProvider.computingPower)){
                computingPowerText.setVisibility(View.GONE);
            } else {
                computingPowerText.setVisibility(View.VISIBLE);
                computingPowerText.setText(mDataProvider.computingPower);
            }

            // The rank text and the color mark use the palette entry for this rank, the same color
            // as the chart slice at that list position.
            rankText.setTextColor(getResources().getColor(getRankColor(mDataProvider.rank)));
            markColorView.setBackgroundResource(getRankColor(mDataProvider.rank));
            // The icon's text, background and drawable are reset first, so only the branch below
            // decides how the icon looks for this entity.
            iconText.setText("");
            iconText.setBackgroundResource(R.color.bg_content);
            iconText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // A few pool names have bundled logos drawn to the right of the icon text. Any other
            // name shows its first letter in upper case on the main tab background color.
            switch (mDataProvider.name){
                case "BTCC":
                    iconText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mining_btcc, 0);
                    break;
                case "GHash.IO":
                    iconText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mining_ghash_fav, 0);
                    break;
                case "21 Inc.":
                    iconText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mining_inc21, 0);
                    break;
                case "Telco 214":
                    iconText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mining_telco214, 0);
                    break;
                case "F2Pool":
                    iconText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mining_f2pool, 0);
                    break;
                default:
                    iconText.setText(mDataProvider.name.substring(0, 1).toUpperCase());
                    iconText.setBackgroundResource(R.color.main_tab_view_bg);
                    break;
            }
        }

        /**
         * Maps ranks 1 to 9 onto palette positions 0 to 8, so rank 3 gives index 2. Rank 10 and
         * above share the last entry, which is also the chart's base ring color.
         */
        private int getRankColor(int rank) {
            if (rank < 10) {
                return PieCharView.pieColors.get(rank - 1);
            } else {
                return PieCharView.pieColors.get(9);
            }
        }
    }
}
