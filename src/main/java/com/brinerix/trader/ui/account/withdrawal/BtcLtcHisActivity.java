/*
 * Shows the withdrawal history for one coin symbol, given in the "symbol" extra, in a
 * pull-to-refresh list. loadHistory sends a WithdrawalBtcHis request for that symbol. On success
 * it refills the shared orders list, which OrderAdapter reads directly, and notifies the adapter;
 * each pull calls loadHistory again. Rows whose status allows it show a cancel control that calls
 * cancelOrder, which sends WithdrawalBtcCancel and reloads the history whether the cancel
 * completes or throws. Starting either request stops the previous one of its kind, and onDestroy
 * stops both.
 */
package com.brinerix.trader.ui.account.withdrawal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.WithdrawalBtcCancel;
import com.brinerix.trader.request.WithdrawalBtcHis;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;

public class BtcLtcHisActivity extends LoginRequiredActivity {

    protected OPullRefreshList pullRefreshList;
    protected WithdrawalBtcHis historyRequest;
    protected WithdrawalBtcCancel cancelRequest;
    /**
     * The same list instance the adapter reads, so it is refilled in place rather than replaced.
     */
    protected ArrayList<WithdrawalBtcHis.Order> orders;
    protected OrderAdapter orderAdapter;

    // 0 is BTC, any other value LTC
    protected int symbol = 0;

    /**
     * Opens this screen for the given symbol; the symbol ends up in the request and in the amount
     * prefix.
     */
    public static void start(Context context, int symbol) {
        Intent intent = new Intent(context, BtcLtcHisActivity.class);
        intent.putExtra("symbol", symbol);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_his);

        // Without the extra, the symbol stays 0.
        symbol = getIntent().getIntExtra("symbol", 0);

        pullRefreshList = (OPullRefreshList) findViewById(R.id.list_view);
        pullRefreshList.setOnRefreshListener(new OPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        pullRefreshList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Assigns the toast used in loadHistory to show server error messages.
        toast = (OToast) findViewById(R.id.toast);

        orders = new ArrayList<>();
        orderAdapter = new OrderAdapter(orders);
        pullRefreshList.setAdapter(orderAdapter);

        // The first load runs right away, without waiting for a pull.
        loadHistory();
    }

    protected void loadHistory() {
        // Any earlier history request is stopped before the field is replaced, so at most one is
        // tracked at a time.
        if(historyRequest!=null) {
            historyRequest.stop();
        }
        historyRequest = new WithdrawalBtcHis();
        historyRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                WithdrawalBtcHis.Resp resp = (WithdrawalBtcHis.Resp) result;
                // The refresh indicator is ended on every completion, including a null response.
                pullRefreshList.completeRefresh();
                if (resp != null) {
                    // On a server error the message is shown for 3000 ms and the orders already
                    // listed stay as they are.
                    if(!resp.isSuccess()) {
                        toast.show(resp.getErrMsg(BtcLtcHisActivity.this), 3000);
                    }
                    else if(resp.recentOutBtcList==null ||
                            resp.recentOutBtcList.isEmpty()) {
                        // An empty result shows the empty view only when nothing has been loaded
                        // yet; previously shown orders are not cleared.
                        if(orders.isEmpty()) {
                            findViewById(R.id.withdrawal_btc_his_empty).setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        findViewById(R.id.withdrawal_btc_his_empty).setVisibility(View.GONE);
                        // Cleared and refilled in place because the adapter holds a reference to
                        // this list object.
                        orders.clear();
                        orders.addAll(resp.recentOutBtcList);
                        orderAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onException(QueueItem item, Exception error) {
                error.printStackTrace();
                pullRefreshList.completeRefresh();
                ExceptionHandler.handle(error, BtcLtcHisActivity.this);
            }
        });
        // The request carries this screen's symbol, so history and cancellation use the same coin.
        WithdrawalBtcHis.Req req = new WithdrawalBtcHis.Req(symbol);
        historyRequest.setRequest(req);
        historyRequest.setRunInBackground(false);
        historyRequest.setBlockUI(true);
        sendRequest(historyRequest);
    }

    /**
     * The cancel result is not inspected: both the completion and the exception path reload the
     * history so the list reflects the server's state.
     */
    protected void cancelOrder(long id) {
        if(cancelRequest!=null) {
            cancelRequest.stop();
        }
        cancelRequest = new WithdrawalBtcCancel();
        cancelRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                loadHistory();
            }

            @Override
            public void onException(QueueItem item, Exception error) {
                error.printStackTrace();
                loadHistory();
            }
        });
        // Combines this screen's symbol with the order id taken from the tapped row.
        WithdrawalBtcCancel.Req req = new WithdrawalBtcCancel.Req(symbol, id);
        cancelRequest.setRequest(req);
        cancelRequest.setRunInBackground(false);
        cancelRequest.setBlockUI(true);
        sendRequest(cancelRequest);
    }

    /**
     * Rows come from the activity's orders list, and each row id is the order's id.
     */
    public final class OrderAdapter extends BaseAdapter {
        private LayoutInflater inflater= LayoutInflater.from(BtcLtcHisActivity.this);
        private ArrayList<WithdrawalBtcHis.Order> orders;

        public OrderAdapter(@NonNull ArrayList<WithdrawalBtcHis.Order> orders) {
            this.orders = orders;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int i) {
            return getOrder(i);
        }

        private WithdrawalBtcHis.Order getOrder(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int i) {
            return getOrder(i).id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OrderViewHolder viewHolder;

            if(convertView == null) {
                viewHolder = new OrderViewHolder();
                convertView = inflater.inflate(R.layout.list_item_withdrawal_his,
                        null);

                viewHolder.amountView = (TextView) convertView.findViewById(R.id.count);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.status);
                viewHolder.cancelView = (TextView) convertView.findViewById(R.id.cancel);
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.address);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
                viewHolder.promptView = (TextView) convertView.findViewById(R.id.prompt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (OrderViewHolder) convertView.getTag();
            }
            final WithdrawalBtcHis.Order order = getOrder(position);
            // A symbol of 0 gets the "฿ " prefix and any other value gets "Ł ", followed by the
            // amount as received.
            viewHolder.amountView.setText((symbol ==0?"฿ ":"Ł ")+order.btcAmount);
            viewHolder.addressView.setText(order.btcAddrStr);
            viewHolder.dateView.setText(order.getDate());
            // The status text is chosen by locale: CN uses statusCN, TW uses statusHK, and any
            // other locale uses statusEN.
            if(DisplayUtil.isLocale(BtcLtcHisActivity.this, "CN")) {
                viewHolder.statusView.setText(order.statusCN);
            }
            else if(DisplayUtil.isLocale(BtcLtcHisActivity.this, "TW")) {
                viewHolder.statusView.setText(order.statusHK);
            }
            else {
                viewHolder.statusView.setText(order.statusEN);
            }

            // Cancel is offered only for statuses 0, 3, 4 and 6. The click listener is set again
            // on each bind and captures this row's order, so a recycled row cancels the order it
            // now shows.
            if(order.status==0 || order.status==3 || order.status==4 || order.status==6) {
                viewHolder.cancelView.setVisibility(View.VISIBLE);
                viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelOrder(order.id);
                    }
                });
            }
            else {
                // Hiding the control here stops a recycled row from keeping a cancel button that
                // belonged to another order.
                viewHolder.cancelView.setVisibility(View.GONE);
            }

            // Status 3 shows the first prompt alongside the cancel control, status 5 shows the
            // second prompt, and every other status hides the prompt.
            if(order.status==3) {
                viewHolder.promptView.setText(getResources().getString(R.string.withdrawal_btc_his_prompt_1));
                viewHolder.promptView.setVisibility(View.VISIBLE);
            }
            else if(order.status==5){
                viewHolder.promptView.setText(getResources().getString(R.string.withdrawal_btc_his_prompt_2));
                viewHolder.promptView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.promptView.setVisibility(View.GONE);
            }

            return convertView;

        }

        /**
         * Holds the six child views so each recycled row skips the findViewById lookups.
         */
        public final class OrderViewHolder {
            public TextView amountView;
            public TextView statusView;
            public TextView cancelView;
            public TextView addressView;
            public TextView dateView;
            public TextView promptView;
        }
    }

    /**
     * Both requests are stopped and released before the base class tears the activity down.
     */
    @Override
    public void onDestroy() {
        if(historyRequest!=null) {
            historyRequest.stop();
            historyRequest = null;
        }
        if(cancelRequest!=null) {
            cancelRequest.stop();
            cancelRequest = null;
        }
        super.onDestroy();
    }
}
