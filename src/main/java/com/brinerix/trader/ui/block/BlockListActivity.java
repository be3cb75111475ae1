/*
 * Hosts the block list screen. It binds activity_block_list and limits the embedded BlockListView
 * to six rows. Its binding is exposed so BlockListView can push the summary and header holders
 * declared here through setListItem and setListHeader.
 */
package com.brinerix.trader.ui.block;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.brinerix.trader.R;
import com.brinerix.trader.binding.BlockListBinding;
import com.brinerix.trader.ui.base.BaseActivity;

public class BlockListActivity extends BaseActivity {

    BlockListBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_block_list);

        binding.blockListView.setListSize(6);
    }


    /**
     * Filled by BlockListView from LastBlockStatRequest.
     */
    public static final class BlockStatsSummary {
        public String unconfirmedTx;
        public String hashRate;
        public String difficulty;
        public String totalValue;
    }

    public static final class BlockStatsDetail {
        public String blocksMined;
        public String timeBetweenBlocks;
        public String bitcoinsMined;
        public String numOfTransactions;
        public String estimatedVolume;
        public String estimatedVolumeUsd;
    }
}
