/*
 * Shows the details of one block. startDetail passes the height as the "HEIGHT" string extra, and
 * onCreate sends a BlockHeightRequest for it. On completion, buildDetail turns the response into
 * display strings bound to the layout. Request failures are ignored, so the bindings stay unset.
 * BTC amounts arrive as integers scaled by 10^-8 and are shown with eight decimals.
 */
package com.brinerix.trader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.binding.BlockDetailBinding;
import com.brinerix.trader.request.block.BlockHeightRequest;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.NumberFormats;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class BlockDetailActivity extends BaseActivity {

    BlockDetailBinding binding;

    public static void startDetail(Context context, String height) {
        Intent intent = new Intent(context, BlockDetailActivity.class);
        intent.putExtra("HEIGHT", height);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_block_detail);

        Intent intent = getIntent();
        // This is null if the activity was not started through startDetail; the value is sent
        // unchanged.
        String height = intent.getStringExtra("HEIGHT");

        BlockHeightRequest.BlockHeightReq req = new BlockHeightRequest.BlockHeightReq();
        req.block_height = height;
        BlockHeightRequest request = new BlockHeightRequest();
        request.setRequest(req);
        request.addListener(new AbstractNetTask() {
            @Override
            public final void onComplete(NetTask task, Object data) {
                BlockHeightRequest.BlockHeightRes res = (BlockHeightRequest.BlockHeightRes) data;
                // The cast assumes the completion data is a BlockHeightRes.
                binding.setBlock(buildDetail(res));
            }

            @Override
            public final void onException(QueueItem task, Exception e) {

            }
        });
        request.setRunInBackground(false);
        this.sendRequest(request);
    }

    /**
     * Package-private static helper that only reads the response, so it can be called without an
     * activity.
     */
    static BlockDetailData buildDetail(BlockHeightRequest.BlockHeightRes res) {
        BlockDetailData detail = new BlockDetailData();
        detail.transactionCount = String.valueOf(res.tranNum);
        detail.height = res.height;
        detail.time = NumberFormats.formatDateTime(res.time);
        detail.timeFormatted = NumberFormats.formatDateTime(res.time);
        detail.relayedBy = res.relayed_by;
        detail.bits = res.bits;
        // For example, 1024 becomes "1024 Bytes".
        detail.size = res.size + " Bytes";
        detail.nonce = res.nonce;
        detail.version = res.version;
        detail.hash = res.hash;
        detail.merkleRoot = res.merkleroot;

        // create formatter
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        // HALF_DOWN rounds exact halves toward zero, so a difficulty of 1234567.125 is shown as
        // "1,234,567.12".
        format.setRoundingMode(RoundingMode.HALF_DOWN);
        format.setGroupingUsed(true);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        detail.difficulty = format.format(res.difficulty);

        // The same formatter is reused for the BTC amounts, so difficulty must be formatted before
        // this switch to eight fixed decimals.
        format.setMaximumFractionDigits(8);
        format.setMinimumFractionDigits(8);

        // A totalOut of 150000000 becomes 1.5 and is shown as "1.50000000 BTC".
        detail.totalOutput = format.format(BigDecimal.valueOf(res.totalOut, 8).doubleValue()) + " BTC";
        // Net value is totalOut minus totalIn in the same units, so it is negative when inputs
        // exceed outputs.
        detail.netValue = format.format(BigDecimal.valueOf(res.totalOut - res.totalIn, 8).doubleValue()) + " BTC";
        detail.fee = format.format(BigDecimal.valueOf(res.fee, 8).doubleValue()) + " BTC";

        return detail;
    }

    /**
     * Holder of preformatted strings for the data-binding layout; every field is text, numbers
     * included.
     */
    public static final class BlockDetailData {
        public String transactionCount;
        public String totalOutput;
        public String fee;
        public String height;
        public String time;
        public String timeFormatted;
        public String relayedBy;
        public String difficulty;
        public String bits;
        public String size;
        public String version;
        public String nonce;
        public String netValue;
        public String hash;
        public String merkleRoot;
    }


}
