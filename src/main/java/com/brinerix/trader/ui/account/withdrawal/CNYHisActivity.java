/*
 * Shows the user's CNY withdrawal history in a pull-to-refresh list and lets pending entries be
 * cancelled. onCreate builds the list, binds an adapter to outCnyList and calls loadWithdrawals,
 * and a pull gesture calls it again. loadWithdrawals sends a list request. On completion it shows
 * an error toast for three result codes, or otherwise replaces the list contents and notifies the
 * adapter. Each row's cancel link sends a cancel request for that row's id, and on a non-error
 * result it reloads the whole list through loadWithdrawals. onDestroy stops the latest list
 * request.
 */
package com.brinerix.trader.ui.account.withdrawal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.CancelWithdrawCnyRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.WithdrawCNYListRequest;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.BankResources;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.OToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CNYHisActivity extends LoginRequiredActivity {

    private OPullRefreshList listView;
    /**
     * The same instance is passed to adapter.setItems in onCreate and is afterwards only cleared
     * and refilled, never reassigned, so rows and this list stay one object.
     */
    private ArrayList<WithdrawCNYListRequest.RecentOutCny> outCnyList;
    private CNYHisAdapter adapter;
    /**
     * Latest cancel request sent from any row; each click on a cancel link replaces it.
     */
    CancelWithdrawCnyRequest cancelRequest;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_withdrawal_cny_his);
        this.listView = (OPullRefreshList) findViewById(R.id.list_view);
        this.listView.setOnRefreshListener(new OPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWithdrawals();
            }
        });
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        toast = (OToast) findViewById(R.id.toast);
        emptyView = (TextView) findViewById(R.id.withdrawal_cny_his_empty);
        // The list must exist and be handed to the adapter before the first loadWithdrawals,
        // because the completion listener adds into outCnyList.
        outCnyList = new ArrayList<WithdrawCNYListRequest.RecentOutCny>();
        adapter = new CNYHisAdapter();
        adapter.setItems(outCnyList);
        listView.setAdapter(adapter);
        // Initial load; the same method also serves pull-to-refresh and the reload after a cancel.
        loadWithdrawals();
    }

    /**
     * Replaced on every load; only the latest request can be stopped by onDestroy.
     */
    private WithdrawCNYListRequest withdrawListRequest;

    /**
     * Builds a new request object on each call and stores it in withdrawListRequest before sending
     * it.
     */
    final void loadWithdrawals() {
        WithdrawCNYListRequest.WithdrawCNYListReq withdrawCNYListReq = new WithdrawCNYListRequest.WithdrawCNYListReq();
        withdrawListRequest = new WithdrawCNYListRequest();
        withdrawListRequest.setRequest(withdrawCNYListReq);
        withdrawListRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object data) {

                WithdrawCNYListRequest.WithdrawCNYListRes resp = (WithdrawCNYListRequest.WithdrawCNYListRes) data;
                // The refresh indicator is ended before the result is inspected, so it stops on
                // error codes too.
                CNYHisActivity.this.listView.completeRefresh();

                // The empty label is decided from the response list before the result code is
                // checked, so an error response with an empty list still shows it while the old
                // rows stay in place.
                if (resp.recentOutCnyList.size() == 0) {
                    CNYHisActivity.this.emptyView.setVisibility(View.VISIBLE);
                } else {
                    CNYHisActivity.this.emptyView.setVisibility(View.GONE);
                }

                // Codes 100, 10216 and 10008 only show a toast for three seconds and leave the
                // current rows untouched; any other code is treated as success.
                switch (resp.resultCode) {
                    case 100:
                        toast.showResource(R.string.request_fail, 3000);
                        break;

                    case 10216:
                        toast.showResource(R.string.request_error, 3000);
                        break;
                    case 10008:
                        toast.showResource(R.string.referer_error, 3000);
                        break;

                    // Clearing before addAll makes a refresh replace the rows instead of appending
                    // to them. completeRefresh has already run for every code.
                    default:
                        if (outCnyList != null)
                            outCnyList.clear();
                        outCnyList.addAll(resp.recentOutCnyList);
                        adapter.notifyDataSetChanged();
                        break;

                }
            }

            @Override
            public void onException(QueueItem task, Exception e) {
                // On an exception the refresh is ended and the error goes to ExceptionHandler;
                // rows and empty label keep their previous state.
                CNYHisActivity.this.listView.completeRefresh();
                ExceptionHandler.handle(e, CNYHisActivity.this);
            }
        });
        withdrawListRequest.setRunInBackground(false);
        withdrawListRequest.setBlockUI(true);
        sendRequest(withdrawListRequest);
    }

    final class CNYHisAdapter extends ItemAdapter {

        @Override
        public OItemView createItemView() {
            // Each created row view gets the adapter's parent context, which its constructor
            // passes on to OItemView.
            return new CNYHisItemView(CNYHisAdapter.this.getParentContext());
        }

        public class CNYHisItemView extends OItemView<WithdrawCNYListRequest.RecentOutCny> {

            TextView amountView;

            TextView tailNumView;

            TextView timeView;

            TextView cancelView;

            ImageView iconView;

            TextView statusView;

            /**
             * Each row view builds its own BankResources, whose nameToIconMap maps a bank name to
             * a drawable id.
             */
            BankResources bankIconMap = new BankResources();

            /**
             * Formats createdDate as a full date and seconds timestamp; each row view holds its
             * own formatter.
             */
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

            View.OnClickListener cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mDataProvider is read when the link is clicked, not when the listener is
                    // created, so the cancel targets the item the row is showing at that moment.
                    final WithdrawCNYListRequest.RecentOutCny item = mDataProvider;
                    CancelWithdrawCnyRequest.CancelWithdrawCnyReq request = new
                            CancelWithdrawCnyRequest.CancelWithdrawCnyReq();
                    // The withdrawal to cancel is identified by the row item's id.
                    request.transactionId = item.id;
                    cancelRequest = new CancelWithdrawCnyRequest();
                    cancelRequest.setRequest(request);
                    cancelRequest.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask task, Object data) {
                            CancelWithdrawCnyRequest.CancelWithdrawCnyRes response = (CancelWithdrawCnyRequest
                                    .CancelWithdrawCnyRes) data;
                            switch (response.resultCode) {
                                case 100:
                                    toast.showResource(R.string.request_fail, 3000);
                                    break;

                                case 10216:
                                    toast.showResource(R.string.request_error, 3000);
                                    break;
                                case 10008:
                                    toast.showResource(R.string.referer_error, 3000);
                                    break;
                                // Any other code counts as success and reloads the whole history,
                                // so every row is rebound from fresh server data, including the
                                // cancelled one's status and cancel link.
                                default:
                                    loadWithdrawals();
                                    break;
                            }

                        }

                        @Override
                        public void onException(QueueItem task, Exception e) {
                            // Exceptions are only passed to ExceptionHandler; the list is not
                            // reloaded.
                            ExceptionHandler.handle(e, CNYHisActivity.this);
                        }
                    });
                    // Sent with the same foreground and UI-blocking settings as the list request.
                    cancelRequest.setRunInBackground(false);
                    cancelRequest.setBlockUI(true);
                    sendRequest(cancelRequest);
                }
            };

            public CNYHisItemView(Context context) {
                super(context);

            }

            @Override
            public void onCreate() {
                setContentView(R.layout.list_item_withdrawal_cny_his);
                this.iconView = (ImageView) findViewById(R.id.list_item_chy_his_icon);
                this.amountView = (TextView) findViewById(R.id.list_item_chy_his_amount);
                this.tailNumView = (TextView) findViewById(R.id.list_item_chy_his_tail_num);
                this.statusView = (TextView) findViewById(R.id.list_item_chy_his_status);
                this.cancelView = (TextView) findViewById(R.id.list_item_chy_his_cancel);
                this.timeView = (TextView) findViewById(R.id.list_item_chy_his_time);
                cancelView.setOnClickListener(cancelClickListener);

            }

            @Override
            public void onResume() {
                this.timeView.setText(dateFormat.format(mDataProvider.createdDate));
                // The amount goes through NumberFormats.formatTwoDecimalsDown and is inserted into
                // the withdrawal_cny_his_amount string.
                this.amountView.setText(CNYHisActivity.this.getString(R.string.withdrawal_cny_his_amount, NumberFormats
                        .formatTwoDecimalsDown(mDataProvider
                                .transactionValue)));
                Context context = getContext();
                String bankName = mDataProvider.bank;
                // Unknown banks fall back to the default icon
                iconView.setImageDrawable(bankIconMap.nameToIconMap.containsKey(bankName)
                        ? context.getResources().getDrawable(bankIconMap.nameToIconMap.get(bankName).intValue())
                        : context.getResources().getDrawable(R.drawable.icon_bank_default));
                String accountNumber = mDataProvider.account;
                // HTML non-breaking-space entities are stripped before the last four characters
                // are taken. For example, "6222&nbsp;0201&nbsp;1234" becomes "622202011234",
                // giving "1234". An account of four characters or fewer clears tailNumView.
                accountNumber = accountNumber.replace("&nbsp;", "");
                if (accountNumber.length() > 4) {
                    accountNumber = accountNumber.substring(accountNumber.length() - 4);
                    tailNumView.setText(getResources().getString(R.string.tail_number) + " " + accountNumber);
                } else {
                    tailNumView.setText("");
                }
                // Only pending withdrawals can be cancelled
                if (mDataProvider.status == 0) {
                    cancelView.setVisibility(View.VISIBLE);
                } else {
                    cancelView.setVisibility(View.GONE);
                }
                // Status text follows the locale: CN uses statusCN, TW uses statusHK, and any
                // other locale uses statusEN, each trimmed of surrounding spaces.
                if (DisplayUtil.isLocale(getContext(), "CN")) {
                    this.statusView.setText(mDataProvider.statusCN.trim());
                } else if (DisplayUtil.isLocale(getContext(), "TW")) {
                    this.statusView.setText(mDataProvider.statusHK.trim());
                } else {
                    this.statusView.setText(mDataProvider.statusEN.trim());
                }

            }
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the latest list request and clears the reference; the cancel request is not
        // stopped here.
        super.onDestroy();
        if (null != withdrawListRequest) {
            withdrawListRequest.stop();
            withdrawListRequest = null;
        }
    }
}
