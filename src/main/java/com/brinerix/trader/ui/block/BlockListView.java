/*
 * Multi-state view that lists recent blocks. When hosted by BlockListActivity, it also fills that
 * activity's summary and header bindings from the same LastBlockStatRequest. refreshBlocks sends a
 * request only when elapsed realtime has reached nextRefreshTime, and only a successful response
 * pushes that time five minutes ahead, so failures allow an immediate retry. Attaching to the
 * window sets attached and triggers the first load; after that, each onPause asks again. Rows flow
 * through BlockAdapter into the list_view container, and each row is drawn by a BlockItemView
 * bound to a BlockRow.
 */
package com.brinerix.trader.ui.block;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.o.android.adapter.LinearItemAdapter;
import com.o.android.adapter.OItemView;
import com.brinerix.trader.util.DensityUtil;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.binding.ListItemBlockBinding;
import com.brinerix.trader.request.block.LastBlockStatRequest;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.MultiStateView;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlockListView extends MultiStateView {

    /**
     * Five minutes in milliseconds, compared against SystemClock.elapsedRealtime, which counts
     * through sleep and ignores wall-clock changes.
     */
    final long refreshInterval = 300000L;
    final int itemHeightDp = 48;

    BlockAdapter adapter;
    /**
     * Set by setListSize. It is zero until then, which gives no minimum height and makes buildRows
     * keep no rows.
     */
    int rowLimit;
    long nextRefreshTime;
    /**
     * Only ever set to true in this class, so every later onPause may refresh.
     */
    boolean attached;


// -------------------------- Constructor >> -------------------------------
    public BlockListView(Context context) {
        super(context);
    }

    public BlockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

// -------------------------- << Constructor -------------------------------

    @Override
    public final void onCreate() {
        super.onCreate();
        setContentView(R.layout.view_block_list);

        LinearLayout listView = (LinearLayout) findView(R.id.list_view);

        int itemHeight = DensityUtil.dpToPx(getContext(), itemHeightDp);

        // resize to fix row count
        listView.setMinimumHeight(itemHeight * rowLimit);

        adapter = new BlockAdapter();
        adapter.setContainer(listView);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (attached) {
            refreshBlocks();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        refreshBlocks();
    }


    public void setListSize(int count) {
        this.rowLimit = count;
    }


    private void refreshBlocks() {
        // nextRefreshTime starts at 0, so the first call always sends.
        if (SystemClock.elapsedRealtime() >= nextRefreshTime) {
            LastBlockStatRequest request = new LastBlockStatRequest();
            request.addListener(new AbstractNetTask() {
                @Override
                public final void onComplete(NetTask task, Object data) {

                    LastBlockStatRequest.LastBlockStatRes res = (LastBlockStatRequest.LastBlockStatRes) data;

                    // add rows
                    adapter.setItems(buildRows(res.blockBaseList));

                    // update stats
                    if (getContext() instanceof BlockListActivity) {
                        BlockListActivity activity = (BlockListActivity) getContext();
                        NumberFormat fmt = NumberFormat.getNumberInstance(Locale.US);
                        fmt.setRoundingMode(RoundingMode.HALF_DOWN);
                        fmt.setGroupingUsed(true);

                        // update top items
                        BlockListActivity.BlockStatsSummary summary = new BlockListActivity.BlockStatsSummary();
                        // This runs before fraction digits are set, so it uses NumberFormat's
                        // default of zero to three fraction digits.
                        summary.unconfirmedTx = fmt.format(res.unconfirmTx);
                        fmt.setMaximumFractionDigits(2);
                        fmt.setMinimumFractionDigits(2);
                        // For example, a hashRate of 1234.5 becomes "1,234.50 GH/S".
                        summary.hashRate = fmt.format(res.hashRate) + " GH/S";
                        summary.difficulty = fmt.format(res.difficulty);
                        summary.totalValue = "$" + fmt.format(res.totalValue);

                        activity.binding.setListItem(summary);


                        // update detail list
                        BlockListActivity.BlockStatsDetail detail = new BlockListActivity.BlockStatsDetail();

                        detail.blocksMined = String.valueOf(res.blocksMined);
                        detail.timeBetweenBlocks = res.timeBetweenBlocks + activity.getString(R.string.Block_time_between_blocks_suffix);
                        detail.bitcoinsMined = res.bitcoinsMined + " BTC";
                        detail.numOfTransactions = res.numOfTransactions;
                        detail.estimatedVolume = res.estimatedVolume + " BTC";
                        detail.estimatedVolumeUsd = res.uestimatedVolume + " USD";

                        activity.binding.setListHeader(detail);
                    }

                    // The deadline is measured from when the response arrives, not from when the
                    // request was sent.
                    nextRefreshTime = SystemClock.elapsedRealtime() + refreshInterval;
                }

                @Override
                public final void onException(QueueItem task, Exception e) {

                }
            });
            sendRequest(request);
        }
    }

    private List<BlockRow> buildRows(List<LastBlockStatRequest.BlockBase> blocks) {
        List<BlockRow> rows = new ArrayList<>();

        int len = blocks.size();
        // Keeps the first rowLimit blocks in response order: with 10 blocks and a rowLimit of 6,
        // indices 0 to 5 are shown.
        len = rowLimit < len ? rowLimit : len;

        for (int i = 0; i < len; i++) {
            LastBlockStatRequest.BlockBase b = blocks.get(i);
            BlockRow row = new BlockRow();
            row.height = b.height;
            row.relayedBy = b.relayed_by;
            // Whole minutes between createTime and time, truncated toward zero by long division,
            // so 125000 ms gives "2".
            row.minutesBetween = "" + (b.createTime - b.time) / 60000L;
            row.txCount = String.valueOf(b.txcount);
            // Passes bytes / 1024 as a double, so 2048 bytes becomes 2.0 before formatting.
            row.size = NumberFormats.formatFixedTwo(((double) b.size / 1024));

            rows.add(row);
        }
        return rows;
    }


// -------------------------- Value Objects >> -------------------------------

    public static final class BlockRow {
        public String height;
        public String relayedBy;
        public String minutesBetween;
        public String txCount;
        public String size;
    }

    public final class BlockItemClickHandler {
        /**
         * Gives the item layout's presenter a reference to the enclosing list view.
         */
        public final BlockListView blockListView = BlockListView.this;
    }

// -------------------------- << Value Objects -------------------------------


// -------------------------- Adapters >> -------------------------------

    final class BlockAdapter extends LinearItemAdapter<BlockRow> {
        @Override
        public final OItemView<BlockRow> createItemView() {
            return new BlockItemView(getParentContext());
        }
    }

    class BlockItemView extends OItemView<BlockRow> {

        ListItemBlockBinding binding;


        public BlockItemView(Context context) {
            super(context);
        }


        @Override
        public void onCreate() {
            binding = ListItemBlockBinding.inflate(LayoutInflater.from(getContext()), this);
            binding.setPresenter(new BlockItemClickHandler());
        }

        @Override
        public void onResume() {
            // Row data comes from the inherited mDataProvider and is bound again on every
            // onResume.
            binding.setItem(mDataProvider);
        }
    }

// -------------------------- << Adapters -------------------------------
}
