/*
 * Shows the futures bill history as a pull-to-refresh list and lets the user narrow it by
 * transaction type through a popup menu. Every fetch goes through loadBills. It sends the current
 * filterType to the server and, on completion, keeps only the records whose symbol equals the
 * inherited contractType, unless contractType is -1. Fetches start on each resume, on a
 * pull-to-refresh and on each pick in the filter menu. The menu rows write filterType on the
 * activity before reloading, so that field is the state shared between the menu and the request.
 * TransactionItemView draws each record, turning its numeric symbol and type codes into labels,
 * amounts and colors.
 */
package com.brinerix.trader.ui.futures.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.o.android.adapter.OItemViewX;
import com.o.android.adapter.PopupMenuAdapter;
import com.o.android.adapter.ReflectItemAdapter;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPopupMenu;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureBillRequest;
import com.brinerix.trader.request.FutureNetHelper;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;
import java.util.List;

public class FuturesTransactionsActivity extends FuturesActionBaseActivity {

	/**
	 * Holds the records shown in listView; each row is built by TransactionItemView, which
	 * onCreate sets as the item view class.
	 */
	protected ReflectItemAdapter<FutureBillRequest.Record> transactionAdapter;
    protected OPullRefreshList listView;

    /**
     * Transaction type code sent with each bill request; -1 asks for all types, and the other
     * values follow the codes listed in the filter menu, for example 5 for fees.
     */
    protected int filterType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_futures_transactions);

        toast = (OToast) findViewById(R.id.toast);

        listView = (OPullRefreshList) findViewById(R.id.list_view);
        // A pull-to-refresh drops any toast still showing and refetches with the current filter;
        // loadBills calls completeRefresh on both success and failure, so the pull indicator is
        // ended either way.
        listView.setOnRefreshListener(new OPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toast.cancel();
                loadBills(true);
            }
        });

        transactionAdapter = new ReflectItemAdapter<FutureBillRequest.Record>();
        transactionAdapter.setItemViewClass(TransactionItemView.class);
        listView.setAdapter(transactionAdapter);

        ((ImageView) findViewById(R.id.filter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<FilterItem> list = new ArrayList<FilterItem>();
                list.add(new FilterItem(-1, R.string.futures_transactions_type_all));
                list.add(new FilterItem(1, R.string.futures_transactions_type_long));
                list.add(new FilterItem(2, R.string.futures_transactions_type_short));
                list.add(new FilterItem(3, R.string.futures_transactions_type_close_long));
                list.add(new FilterItem(4, R.string.futures_transactions_type_close_short));
                list.add(new FilterItem(5, R.string.futures_transactions_type_fee));
                list.add(new FilterItem(6, R.string.futures_transactions_type_transfer_into));
                list.add(new FilterItem(7, R.string.futures_transactions_type_transfer_out));
                list.add(new FilterItem(8, R.string.futures_transactions_type_clear));
                list.add(new FilterItem(9, R.string.futures_transactions_type_proportion_share));
                list.add(new FilterItem(11, R.string.futures_transactions_type_forced_close_balance));
                list.add(new FilterItem(13, R.string.futures_transactions_type_forced_liquidation_long));
                list.add(new FilterItem(14, R.string.futures_transactions_type_forced_liquidation_short));
                list.add(new FilterItem(15, R.string.futures_transactions_type_settle_close_long));
                list.add(new FilterItem(16, R.string.futures_transactions_type_settle_close_short));

                PopupMenuAdapter<FilterItem> adapter = new FilterMenuAdapter();
                adapter.setItems(list);
                OPopupMenu<FilterItem> menu = new OPopupMenu<FilterItem>(view);
                menu.setAdapter(adapter);
                menu.setBackgroundResource(R.drawable.popup_menu);
                menu.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means coming back to this screen refetches with the filter
        // last chosen.
        loadBills(false);
    }

    /**
     * Builds a bill request for filterType and sends it through the inherited sendRequest;
     * showProgress is passed to setRunInBackground, true from pull-to-refresh and false from
     * resume and from menu picks.
     */
    protected final void loadBills(boolean showProgress) {
        FutureBillRequest.FutureBillReq req = new FutureBillRequest.FutureBillReq();
        req.type = filterType;

        FutureBillRequest request = new FutureBillRequest();
        request.setRequest(req);

        request.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                FutureBillRequest.FutureBillRes res = (FutureBillRequest.FutureBillRes) result;
                toast.hideDelayed(500);
                listView.completeRefresh();

                // -1 means records of all contracts are shown
                if (contractType == -1) {
                    transactionAdapter.setItems(res.record);
                } else {
                    // Filtering by contract happens on the client: with contractType 0 only
                    // records whose symbol is 0 are kept, so a response of five records, three
                    // with symbol 0, shows three rows.
                    ArrayList<FutureBillRequest.Record> list = new ArrayList<FutureBillRequest.Record>();
                    for (FutureBillRequest.Record record : res.record) {
                        if (record.symbol == contractType) {
                            list.add(record);
                        }
                    }
                    transactionAdapter.setItems(list);
                }
            }

            @Override
            public void onException(QueueItem item, Exception ex) {
                listView.completeRefresh();
                // A no-data response empties the list by passing null, so rows from an earlier
                // filter disappear; any other failure leaves the current rows in place. Both cases
                // still go to ExceptionHandler.
                if (ex instanceof FutureNetHelper.NoDataException) {
                    transactionAdapter.setItems((List) null);
                }
                ExceptionHandler.handle(ex, FuturesTransactionsActivity.this);
            }
        });

        request.setRunInBackground(showProgress);
        sendRequest(request);
    }


    /**
     * One popup menu entry, a type code plus its title; the title is resolved from the string
     * resource when the entry is built, through the enclosing activity's getString.
     */
    final class FilterItem {
    	public int type;
        public String title;

        public FilterItem(int type, int resourceId) {
            this.type = type;
            this.title = getString(resourceId);
        }
    }

    /**
     * Supplies FilterMenuItemView rows to the popup, each built with the adapter's parent context.
     */
    final class FilterMenuAdapter extends PopupMenuAdapter<FilterItem> {
        @Override
        public OItemView<FilterItem> createItemView() {
            return new FilterMenuItemView(getParentContext());
        }
    }

    /**
     * An inner class, so a click can write the activity's filterType and call loadBills directly.
     */
    class FilterMenuItemView extends OItemView<FilterItem> {
        protected TextView title;
        protected View gap;
        protected View menuItem;

        public FilterMenuItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.menu_item_futures_main);

            title = (TextView) getViewById(R.id.title);
            gap = getViewById(R.id.gap);
            menuItem = getViewById(R.id.menu_item);
        }

        @Override
        public void onResume() {
            // The separator under an entry is hidden only at the last position; with the fifteen
            // entries built in the filter click handler, position 14 has no gap.
            if (getPosition() == getAdapter().getCount() - 1) {
                gap.setVisibility(View.GONE);
            } else {
                gap.setVisibility(View.VISIBLE);
            }
            title.setText(mDataProvider.title);
            // Choosing an entry stores its code, reloads without the pull-to-refresh flag, then
            // tells the owning menu that its data changed.
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterType = mDataProvider.type;
                    loadBills(false);
                    ((PopupMenuAdapter) getAdapter()).getMenu().notifyChanged();
                }
            });
        }
    }

    /**
     * A static row view with no reach into the activity. Its strings and colors are read from
     * resources by field initializers, which run after the superclass constructor has given the
     * view its context.
     */
    public static class TransactionItemView extends OItemViewX<FutureBillRequest.Record> {

    	final String contract=getResources().getString(R.string.contract);
        final String btcSymbol = getResources().getString(R.string.btc_symbol);
        final String ltcSymbol = getResources().getString(R.string.ltc_symbol);
        final int green = getResources().getColor(R.color.futures_green);
        final int red = getResources().getColor(R.color.futures_red);
        final int black = getResources().getColor(R.color.futures_black);

        TextView mDate;
        TextView mContract;
        TextView mEquityLabel;
        TextView mEquity;
        TextView mContractNumber;
        TextView mType;

        public TransactionItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.list_item_futures_transactions_v2);
            mDate = (TextView) getViewById(R.id.date);
            mContract = (TextView) getViewById(R.id.contract);
            mType = (TextView) getViewById(R.id.type);
            mEquityLabel = (TextView) getViewById(R.id.equity_label);
            mContractNumber = (TextView) getViewById(R.id.contract_number);
            mEquity = (TextView) getViewById(R.id.equity);
        }

        @Override
        public void onResume() {
            mDate.setText(NumberFormats.formatDateTime(mDataProvider.createDate));

            // Rows without a contract name hide both the contract and its amount; with a name, the
            // amount is still hidden for type 5, which the filter menu labels as fee.
            if (StringUtil.isEmpty(mDataProvider.contractName)) {
                mContract.setVisibility(View.GONE);
                mContractNumber.setVisibility(View.GONE);
            } else {
                mContract.setVisibility(View.VISIBLE);
                mContractNumber.setVisibility(mDataProvider.type == 5 ? View.GONE
                                : View.VISIBLE);
                mContract.setText(mDataProvider.contractName);
            }

            // Symbol 0 uses the BTC fields and symbol 1 the LTC fields; any other symbol leaves
            // the equity label, contract amount and equity text untouched. A profit of zero counts
            // as a gain: 0 gets a leading "+" and green, while -0.25 gets no "+" and red.
            switch (mDataProvider.symbol) {
                case 0:
                    mEquityLabel.setText(R.string.futures_transactions_btc_equity);
                    // The amount text is the contract count joined directly to the contract string
                    // read from resources.
                    mContractNumber.setText(mDataProvider.btcContractAmount + contract);
                    if(mDataProvider.btcProfit<0d)
                    {
                        mEquity.setText(btcSymbol + NumberFormats.formatEightDecimals(mDataProvider.btcProfit));
                        mEquity.setTextColor(red);
                    }
                    else
                    {
                        mEquity.setText("+"+btcSymbol + NumberFormats.formatEightDecimals(mDataProvider.btcProfit));
                        mEquity.setTextColor(green);
                    }

                    break;
                case 1:
                    mEquityLabel.setText(R.string.futures_transactions_ltc_equity);
                    mContractNumber.setText(mDataProvider.ltcContractAmount + contract);
                    if(mDataProvider.ltcProfit<0d)
                    {
                        mEquity.setText(ltcSymbol + NumberFormats.formatEightDecimals(mDataProvider.ltcProfit));
                        mEquity.setTextColor(red);
                    }
                    else
                    {
                        mEquity.setText("+"+ltcSymbol + NumberFormats.formatEightDecimals(mDataProvider.ltcProfit));
                        mEquity.setTextColor(green);
                    }
                    break;
            }

            // The type text color is set on every bind, regardless of which type follows.
            mType.setTextColor(black);

            // Maps each type code to its label; an unknown code sets an empty string, so no
            // earlier label remains.
            switch (mDataProvider.type) {
                case -1:
                    mType.setText(R.string.futures_transactions_type_all);
                    break;
                case 1:
                    mType.setText(R.string.futures_transactions_type_long);
                    break;
                case 2:
                    mType.setText(R.string.futures_transactions_type_short);
                    break;
                case 3:
                    mType.setText(R.string.futures_transactions_type_close_long);
                    break;
                case 4:
                    mType.setText(R.string.futures_transactions_type_close_short);
                    break;
                case 9:
                    mType.setText(R.string.futures_transactions_type_proportion_share);
                    break;
                case 12:
                    mType.setText(R.string.futures_transactions_type_remaining_funds);
                    break;
                case 5:
                    mType.setText(R.string.futures_transactions_type_fee);
                    break;
                case 8:
                    mType.setText(R.string.futures_transactions_type_clear);
                    break;
                case 6:
                    // Transfer rows put the coin name in front of the label; symbol 0 gives BTC,
                    // and any other symbol, not only 1, gives LTC.
                    if (mDataProvider.symbol == 0) {
                        mType.setText("BTC"
                                + getResources().getString(
                                R.string.futures_transactions_type_transfer_into_future));
                    } else {
                        mType.setText("LTC"
                                + getResources().getString(
                                R.string.futures_transactions_type_transfer_into_future));
                    }
                    break;
                case 7:
                    if (mDataProvider.symbol == 0) {
                        mType.setText("BTC"
                                + getResources().getString(
                                R.string.futures_transactions_type_transfer_out_future));
                    } else {
                        mType.setText("LTC"
                                + getResources().getString(
                                R.string.futures_transactions_type_transfer_out_future));
                    }

                    break;
                case 10:
                    mType.setText(R.string.futures_transactions_type_compensation);
                    break;

                case 11:
                    mType.setText(R.string.futures_transactions_type_forced_close_balance);
                    break;
                case 13:
                    mType.setText(R.string.futures_transactions_type_forced_liquidation_long);
                    break;
                case 14:
                    mType.setText(R.string.futures_transactions_type_forced_liquidation_short);
                    break;

                case 15:
                    mType.setText(R.string.futures_transactions_type_settle_close_long);
                    break;
                case 16:
                    mType.setText(R.string.futures_transactions_type_settle_close_short);
                    break;
                default:
                    mType.setText("");
                    break;
            }

        }
    }
}
