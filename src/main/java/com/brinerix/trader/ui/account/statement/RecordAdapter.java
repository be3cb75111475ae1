/*
 * Binds each AccountRecord from the list shared with the activity to a RecordViewHolder row. The
 * crypto lines are chosen by mSymbol: "btc" shows the BTC change and balance, "ltc" shows the LTC
 * ones, and any other value hides both. The fiat lines appear only when mTurnover is non-empty.
 */
package com.brinerix.trader.ui.account.statement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.trader.R;
import com.brinerix.trader.request.GetAccountRecordRequest.AccountRecord;
import com.brinerix.trader.util.StringUtil;

import java.util.List;

public final class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<AccountRecord> records;

    /**
     * Keeps the caller's list by reference, so records the activity adds show up once it calls
     * notifyDataSetChanged.
     */
    public RecordAdapter(Context context, List<AccountRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecordViewHolder.create(context, parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every branch sets the visibility of each view it touches, because recycled holders keep
        // the state of their previous record.
        RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
        AccountRecord record = records.get(position);
        recordViewHolder.typeView.setText(record.mType);
        recordViewHolder.dateView.setText(record.mDate);
        if ("btc".equals(record.mSymbol)) {
            recordViewHolder.btcChangeView.setVisibility(View.VISIBLE);
            recordViewHolder.btcBalanceView.setVisibility(View.VISIBLE);
            recordViewHolder.ltcChangeView.setVisibility(View.GONE);
            recordViewHolder.ltcBalanceView.setVisibility(View.GONE);
            // mAmount must be non-empty here because charAt(0) is read. For example, "-0.25" shows
            // "BTC-0.25" and sets the view selected.
            recordViewHolder.btcChangeView.setText("BTC" + record.mAmount);
            recordViewHolder.btcChangeView.setSelected(record.mAmount.charAt(0) == '-');
            recordViewHolder.btcBalanceView.setText(recordViewHolder.context.getResources().getString(R.string.account_statement_btc_balance) + record.mBTCBalance);
        } else if ("ltc".equals(record.mSymbol)) {
            recordViewHolder.btcChangeView.setVisibility(View.GONE);
            recordViewHolder.btcBalanceView.setVisibility(View.GONE);
            recordViewHolder.ltcChangeView.setVisibility(View.VISIBLE);
            recordViewHolder.ltcBalanceView.setVisibility(View.VISIBLE);
            recordViewHolder.ltcChangeView.setText("LTC" + record.mAmount);
            recordViewHolder.ltcChangeView.setSelected(record.mAmount.charAt(0) == '-');
            recordViewHolder.ltcBalanceView.setText(recordViewHolder.context.getResources().getString(R.string.account_statement_ltc_balance) + record.mLTCBalance);
        } else {
            recordViewHolder.btcChangeView.setVisibility(View.GONE);
            recordViewHolder.btcBalanceView.setVisibility(View.GONE);
            recordViewHolder.ltcChangeView.setVisibility(View.GONE);
            recordViewHolder.ltcBalanceView.setVisibility(View.GONE);
        }
        // Turnover also decides the fiat balance line. With empty turnover neither fiat line is
        // shown, even when mCNYBalance has a value.
        if (StringUtil.isEmpty(record.mTurnover)) {
            recordViewHolder.cnyBalanceView.setVisibility(View.GONE);
            recordViewHolder.cnyChangeView.setVisibility(View.GONE);
        } else {
            recordViewHolder.cnyBalanceView.setVisibility(View.VISIBLE);
            recordViewHolder.cnyChangeView.setVisibility(View.VISIBLE);
            recordViewHolder.cnyBalanceView.setText(recordViewHolder.cnyBalanceLabel + record.mCNYBalance);
            // The change text and its selected state are set when turnover starts with '+' or '-'.
            // Otherwise the view is cleared.
            char changeSymbol = record.mTurnover.charAt(0);
            if (changeSymbol == '+' || changeSymbol == '-') {
                // E.g. turnover "+120.00" shows the currency label followed by "+120.00" and is
                // not selected, while "-120.00" is shown selected.
                recordViewHolder.cnyChangeView.setText(recordViewHolder.currencyLabel + record.mTurnover);
                recordViewHolder.cnyChangeView.setSelected(changeSymbol == '-');
            } else {
                recordViewHolder.cnyChangeView.setText("");
                recordViewHolder.cnyChangeView.setSelected(false);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return records == null ? 0 : records.size();
    }
}
