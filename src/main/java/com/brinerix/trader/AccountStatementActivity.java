/*
 * Shows the account's record history as a list. onCreate sets up an adapter that renders each
 * AccountRecord with AccountRecordItemView, and labels the list with the current currency. Every
 * onResume sends a GetAccountRecordRequest whose AccountRecordCallback holds this activity, and
 * onPause dismisses the toast. The item view binds one record per row. It uses the selected state
 * to highlight the balance that changed and to mark negative change values.
 */
package com.brinerix.trader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.o.android.adapter.ItemViewAdapter;
import com.o.android.adapter.OItemViewX;
import com.brinerix.trader.request.AccountRecord;
import com.brinerix.trader.request.GetAccountRecordRequest;
import com.brinerix.trader.ui.PrivateActivity;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.widget.OToast;

public class AccountStatementActivity extends PrivateActivity {
    ItemViewAdapter<AccountRecord> recordAdapter;
    private ListView recordListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_account_statement);

        // The adapter is given the item view class rather than instances, so it creates the row
        // views itself.
        recordAdapter = new ItemViewAdapter<>();
        recordAdapter.setItemViewClass(AccountRecordItemView.class);

        recordListView = (ListView) findView(R.id.record_list);
        recordListView.setAdapter(recordAdapter);

        toast = (OToast) findView(R.id.toast_view);
        TextView tv = (TextView) findView(R.id.record_currency_flag);
        // The flag is set once per onCreate, so a currency mode change while the activity lives is
        // not reflected until it is recreated.
        tv.setText(FuturesModeUtil.isCny(this) ? "CNY" : "USD");
    }

    @Override
    public void onPause() {
        super.onPause();
        // toast is assigned in onCreate, which always precedes onPause, so it is set here.
        toast.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records reload on every resume, including the first one after onCreate, so returning to
        // the screen refetches them.
        loadAccountRecords();
    }

    private void loadAccountRecords() {
        GetAccountRecordRequest request = new GetAccountRecordRequest();
        request.setCallback(new AccountRecordCallback(this));
        sendRequest(request);
    }

    /**
     * onCreate inflates and caches the row's views once. onResume fills them from the inherited
     * mDataProvider and mPosition each time a record is bound.
     */
    public static class AccountRecordItemView extends OItemViewX<AccountRecord> {
        TextView mType;
        TextView mDate;
        TextView mBTCBalance, mLTCBalance, mCNYBalance;
        TextView mBTCChange, mLTCChange, mCNYChange;
        View mHeadLine;

        public AccountRecordItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.item_account_record);

            mType = (TextView) getViewById(R.id.record_type);
            mDate = (TextView) getViewById(R.id.record_date);

            mBTCBalance = (TextView) getViewById(R.id.btc_value);
            mLTCBalance = (TextView) getViewById(R.id.ltc_value);
            mCNYBalance = (TextView) getViewById(R.id.cny_value);

            mBTCChange = (TextView) getViewById(R.id.btc_change_value);
            mLTCChange = (TextView) getViewById(R.id.ltc_change_value);
            mCNYChange = (TextView) getViewById(R.id.cny_change_value);

            mHeadLine = getViewById(R.id.separate_line);
        }

        @Override
        public void onResume() {
            // The separator line is hidden only above the first row.
            mHeadLine.setVisibility(mPosition == 0 ? GONE : VISIBLE);

            mType.setText(mDataProvider.type);
            mDate.setText(mDataProvider.date);

            mBTCBalance.setText(mDataProvider.btcBalance);
            mLTCBalance.setText(mDataProvider.ltcBalance);
            mCNYBalance.setText(mDataProvider.cnyBalance);

            // All three highlights are reset first, so a previous binding's selection cannot
            // remain on a balance this record did not change.
            mBTCBalance.setSelected(false);
            mLTCBalance.setSelected(false);
            mCNYBalance.setSelected(false);

            // Only "btc" and "ltc" set a change value; any other coin clears both change texts.
            // coinChange must be non-empty here, because charAt(0) throws on "".
            if ("btc".equals(mDataProvider.coin)) {
                // The change is marked selected when it starts with '-'. For example, "-0.5" is
                // marked and "+0.5" is not. The LTC change text is blanked.
                mBTCBalance.setSelected(true);
                mBTCChange.setText(mDataProvider.coinChange);
                mBTCChange.setSelected(mDataProvider.coinChange.charAt(0) == '-');
                mLTCChange.setText("");
            } else if ("ltc".equals(mDataProvider.coin)) {
                // Mirrors the BTC branch: the LTC balance is highlighted and the BTC change text
                // is blanked.
                mLTCBalance.setSelected(true);
                mLTCChange.setText(mDataProvider.coinChange);
                mLTCChange.setSelected(mDataProvider.coinChange.charAt(0) == '-');
                mBTCChange.setText("");
            } else {
                mBTCChange.setText("");
                mBTCChange.setSelected(false);
                mLTCChange.setText("");
                mLTCChange.setSelected(false);
            }

            // cnyChange must be non-empty, because charAt(0) throws on "". Without a leading sign,
            // the CNY change text is cleared.
            char char0 = mDataProvider.cnyChange.charAt(0);

            // a leading sign means the CNY balance changed in this record
            if (char0 == '+' || char0 == '-') {
                // Example: "+100" highlights the CNY balance and shows the change unselected.
                // "-100" also marks the change selected. "0" clears the change.
                mCNYBalance.setSelected(true);
                mCNYChange.setText(mDataProvider.cnyChange);
                mCNYChange.setSelected(char0 == '-');
            } else {
                mCNYChange.setText("");
                mCNYChange.setSelected(false);
            }
        }
    }
}
