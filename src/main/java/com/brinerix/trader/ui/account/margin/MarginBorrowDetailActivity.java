/*
 * Shows the lend-order records of one margin borrow in a pull-to-refresh list and lets the user
 * repay an order from its row. The borrow id, type and symbol come from the launching intent and
 * are read again each time a request or row needs them. loadBorrowDetails runs on every resume and
 * every pull, and refills the shared orders list that the adapter renders. An empty or missing
 * result closes the screen. Tapping a row's button fetches repay info, opens a
 * MarginRepaymentDialog, and on confirmation submits the repayment, showing a toast for each known
 * result code and reloading after code 0.
 */
package com.brinerix.trader.ui.account.margin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.MarginBorrowDetailRequest;
import com.brinerix.trader.request.MarginRepayInfoRequest;
import com.brinerix.trader.request.MarginRepaySubmitRequest;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.OToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MarginBorrowDetailActivity extends LoginRequiredActivity {
    /**
     * Raw list shared with the adapter: loadBorrowDetails clears and refills this same instance,
     * so the adapter sees new records only after notifyDataSetChanged.
     */
    private List orders;
    private OPullRefreshList listView;
    private MarginDetailAdapter adapter;
    /**
     * At most one borrow-detail load is kept here; a new load stops the previous one before
     * replacing it.
     */
    private MarginBorrowDetailRequest borrowDetailRequest;
    private MarginRepayInfoRequest repayInfoRequest;
    /**
     * Written by every row as it binds, so it holds the symbol extra (default 3) rather than
     * anything per record.
     */
    private int symbolType;
    /**
     * Package-private and reused across confirmations; each new submit stops the previous one
     * first.
     */
    MarginRepaySubmitRequest repaySubmitRequest;

    /**
     * onCreate does not read these extras; later reads default to 0 for id and type and to 3 for
     * symbol when an extra is missing.
     */
    public static void start(Context context, int id, int type, int symbol) {
        Intent intent = new Intent(context, MarginBorrowDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("symbol", symbol);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_borrow_detail);
        this.listView = (OPullRefreshList) this.findViewById(R.id.list_view_first);
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A pull gesture runs the same load that onResume runs, so both paths share one request
        // slot.
        this.listView.setOnRefreshListener(new OPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBorrowDetails();
            }
        });
        this.orders = new ArrayList();
        this.adapter = new MarginDetailAdapter();
        // The adapter is given the same list that the load callback mutates, so the list must not
        // be reassigned later.
        this.adapter.setItems(this.orders);
        this.listView.setAdapter(this.adapter);
        // Assigns the toast field declared outside this class, which the repay callbacks use for
        // their messages.
        this.toast = (OToast) this.findViewById(R.id.toast);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means each return to the foreground fetches fresh
        // records.
        this.loadBorrowDetails();
    }
    final void loadBorrowDetails() {
        if (this.borrowDetailRequest != null) {
            this.borrowDetailRequest.stop();
        }
        this.borrowDetailRequest = new MarginBorrowDetailRequest();
        this.borrowDetailRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask request, Object result) {
                MarginBorrowDetailRequest.Resp response = (MarginBorrowDetailRequest.Resp) result;
                // Clears before checking the result, so an empty reply leaves nothing behind. For
                // example, if a reload after the last repayment returns zero records, the else
                // branch finishes the activity.
                orders.clear();
                if(response != null && response.lendOrdersRecordList != null && response.lendOrdersRecordList.size() > 0){
                    orders.addAll(response.lendOrdersRecordList);
                    adapter.notifyDataSetChanged();
                    // The refresh indicator is stopped only on success; in the empty case the
                    // screen closes instead.
                    listView.completeRefresh();
                }else{
                    finish();
                }
            }
            @Override
            public void onException(QueueItem qi, Exception e) {
                e.printStackTrace();
                // Stops the pull indicator on failure so the list can be pulled again; the old
                // records stay shown because clear() only runs in onComplete.
                listView.completeRefresh();
                ExceptionHandler.handle(e, MarginBorrowDetailActivity.this);
            }
        });
        // Builds the request from the extras, using id 0 and type 0 if they are absent.
        MarginBorrowDetailRequest.Req req = new MarginBorrowDetailRequest.Req(getIntent().getIntExtra("id", 0),getIntent().getIntExtra("type", 0));
        this.borrowDetailRequest.setRequest(req);
        this.sendRequest(this.borrowDetailRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders LendOrdersRecordListEntity records; rows are not clickable, and each row's button is
     * its only action.
     */
    protected final class MarginDetailAdapter extends ItemAdapter<MarginBorrowDetailRequest.LendOrdersRecordListEntity> {

        @Override
        public OItemView<MarginBorrowDetailRequest.LendOrdersRecordListEntity> createItemView() {
            return new MarginDetailItemView(getParentContext());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int pos) {
            return false;
        }

        public class MarginDetailItemView extends OItemView<MarginBorrowDetailRequest.LendOrdersRecordListEntity> {
            TextView borrowTypeView;
            TextView amountView;
            TextView rateTypeView;
            TextView rateView;
            TextView repayTypeView;
            TextView repayAmountView;
            TextView timeView;
            TextView cancelButton;
            TextView statusView;
            /**
             * Each item view holds its own formatter for createdDate, using a fixed pattern and
             * Locale.CHINESE.
             */
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

            public MarginDetailItemView(Context context) {
                super(context);
            }

            @Override
            public void onCreate() {
                // Views are looked up once per item view; onResume then fills them from the
                // current mDataProvider record.
                this.setContentView(R.layout.list_item_margin_have_not);
                borrowTypeView = (TextView) this.findViewById(R.id.type_1);
                amountView = (TextView) this.findViewById(R.id.amount_1);
                rateTypeView = (TextView) this.findViewById(R.id.type_2);
                rateView = (TextView) this.findViewById(R.id.amount_2);
                repayTypeView = (TextView) this.findViewById(R.id.type_3);
                repayAmountView = (TextView) this.findViewById(R.id.amount_3);
                // The outstanding-balance figure gets its own text color, set once here rather
                // than on each bind.
                repayAmountView.setTextColor(getResources().getColor(R.color.txt_margin_amount));
                timeView = (TextView) this.findViewById(R.id.tv_time);
                cancelButton = (TextView) this.findViewById(R.id.tv_cancel);
                statusView = (TextView) this.findViewById(R.id.tv_status);
                // Despite its name, this button is labeled with the repay string in onResume and
                // starts the repay flow.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record id is captured at tap time, so the info request and the later
                        // submit both target the tapped row even if this view is rebound to
                        // another record.
                        final int id = mDataProvider.id;
                        // Only one repay-info fetch is tracked; a second tap stops the first
                        // before starting a new one.
                        if(repayInfoRequest != null){
                            repayInfoRequest.stop();
                        }
                        repayInfoRequest = new MarginRepayInfoRequest();
                        repayInfoRequest.addListener(new AbstractNetTask() {
                            @Override
                            public void onComplete(final NetTask request, Object result) {
                                final MarginRepayInfoRequest.Resp response = (MarginRepayInfoRequest.Resp) result;
                                final MarginRepaymentDialog repaymentDialog = new MarginRepaymentDialog();
                                if(!repaymentDialog.isAdded()){
                                    // The dialog gets the available money and backMoney from the
                                    // info response, plus the symbol extra, which defaults to 3.
                                    repaymentDialog.setData(MarginBorrowDetailActivity.this, 1, response.money, response.backMoney, getIntent().getIntExtra("symbol",3));
                                    repaymentDialog.listener = new MarginRepaymentDialog.RepayCallback() {
                                        @Override
                                        public void onRepay(double money) {
                                            // Rejects amounts above the available money locally.
                                            // For example, with response.money 50, entering 60
                                            // shows the insufficient-fund toast and sends no
                                            // request.
                                            if(money > response.money){
                                                toast.showResource(R.string.margin_repay_dialog_insufficient_fund, 3000);
                                                return;
                                            }
                                            if(repaySubmitRequest != null){
                                                repaySubmitRequest.stop();
                                            }
                                            repaySubmitRequest = new MarginRepaySubmitRequest();
                                            repaySubmitRequest.addListener(new AbstractNetTask() {
                                                @Override
                                                public void onComplete(NetTask request, Object result) {
                                                    MarginRepaySubmitRequest.Resp submitResponse = (MarginRepaySubmitRequest.Resp) result;
                                                    // server result codes
                                                    switch (submitResponse.resultCode) {
                                                        case 0:
                                                            toast.showResource(R.string.margin_repay_all_success, 3000);
                                                            // Reloading after success refreshes the balances; if
                                                            // no records remain, loadBorrowDetails closes the
                                                            // screen.
                                                            loadBorrowDetails();
                                                            break;
                                                        case 100:
                                                            toast.showResource(R.string.request_fail, 3000);
                                                            break;
                                                        case 181:
                                                            toast.showResource(R.string.margin_cancel_error_181, 3000);
                                                            break;
                                                        case 401:
                                                            toast.showResource(R.string.margin_cancel_error_401, 3000);
                                                            break;
                                                        case 410:
                                                            toast.showResource(R.string.margin_repay_error_410, 3000);
                                                            break;
                                                        case 10008:
                                                            toast.showResource(R.string.referer_error, 3000);
                                                            break;
                                                        case 10216:
                                                            toast.showResource(R.string.request_error, 3000);
                                                            break;
                                                    }
                                                }

                                                @Override
                                                public void onException(QueueItem qi, Exception e) {
                                                    // Submit failures go only to the shared handler; no
                                                    // toast is shown and the list is not reloaded.
                                                    ExceptionHandler.handle(e, MarginBorrowDetailActivity.this);
                                                }
                                            });
                                            // The submit carries the captured record id, a fixed 0
                                            // and the amount entered in the dialog.
                                            MarginRepaySubmitRequest.Req req = new MarginRepaySubmitRequest.Req(id,0, money);
                                            repaySubmitRequest.setRequest(req);
                                            sendRequest(repaySubmitRequest);
                                        }
                                    };
                                    repaymentDialog.show(getSupportFragmentManager(), "MarginNotesActivity");
                                }
                            }

                            @Override
                            public void onException(QueueItem qi, Exception e) {
                                ExceptionHandler.handle(e, MarginBorrowDetailActivity.this);
                            }
                        });
                        // The info request carries the captured id, the symbol extra (default 3)
                        // and a fixed 0.
                        MarginRepayInfoRequest.Req req = new MarginRepayInfoRequest.Req(id, getIntent().getIntExtra("symbol",3), 0);
                        repayInfoRequest.setRequest(req);
                        // The fetch is marked as foreground and UI-blocking, because its reply
                        // directly opens the dialog.
                        repayInfoRequest.setRunInBackground(false);
                        repayInfoRequest.setBlockUI(true);
                        sendRequest(repayInfoRequest);
                    }
                });
            }

            @Override
            public void onResume() {
                String borrowType;
                // Borrow type 0 uses the debt label, and any other type uses the borrowed-amount
                // label; the amount shown below follows the same split.
                if (getIntent().getIntExtra("type", 0) == 0)
                    borrowType = getResources().getString(R.string.margin_borrow_debt);
                else
                    borrowType = getResources().getString(R.string.margin_content_borrow_amount);
                String borrowRate = getResources().getString(R.string.margin_borrow_rate_detail);
                String repayDetail = getResources().getString(R.string.margin_borrow_not_repay);

                // Checks run in order, so status -1 wins over any repayStatus. A record with
                // status -1 and repayStatus 2 shows the cancelled text. INVISIBLE rather than GONE
                // keeps the row layout the same size in every state.
                if(mDataProvider.status == -1){
                    cancelButton.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getResources().getString(R.string.margin_borrow_cancle_yet));
                }else if(mDataProvider.repayStatus == 2 || mDataProvider.repayStatus == 4){
                    cancelButton.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getResources().getString(R.string.margin_borrow_repay_yet));
                }else if(mDataProvider.repayStatus == 3){
                    cancelButton.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getResources().getString(R.string.margin_borrow_repay_system));
                }else{
                    cancelButton.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.INVISIBLE);
                    cancelButton.setText(getResources().getString(R.string.margin_borrow_repay));
                }

                symbolType = getIntent().getIntExtra("symbol", 3);
                // The first suffix is used only when symbol is 3 and the default site is active.
                // Symbol 3 on any other site falls through to the last branch, as does any symbol
                // other than 1 or 2.
                if (symbolType == 3 && SiteSettings.isDefaultSite(getContext())) {
                    borrowTypeView.setText(borrowType + "\uff08\u00a5\uff09");
                    rateTypeView.setText(borrowRate);
                    repayTypeView.setText(repayDetail + "\uff08\u00a5\uff09");
                }else if (symbolType == 1){
                    borrowTypeView.setText(borrowType + "\uff08\u0e3f\uff09");
                    rateTypeView.setText(borrowRate);
                    repayTypeView.setText(repayDetail + "\uff08\u0e3f\uff09");
                } else if (symbolType == 2){
                    borrowTypeView.setText(borrowType + "\uff08\u0141\uff09");
                    rateTypeView.setText(borrowRate);
                    repayTypeView.setText(repayDetail + "\uff08\u0141\uff09");
                } else {
                    borrowTypeView.setText(borrowType + "\uff08$\uff09");
                    rateTypeView.setText(borrowRate);
                    repayTypeView.setText(repayDetail + "\uff08$\uff09");
                }

                // For type 0 the amount shown includes interest, for example amount 100 and
                // interest 2.5 give 102.5 before formatting. Other types show the bare amount.
                if (getIntent().getIntExtra("type", 0) == 0) {
                    amountView.setText(NumberFormats.formatFourDecimalsFixed(DisplayUtil.add(mDataProvider.amount, mDataProvider.interest)));
                } else {
                    amountView.setText(NumberFormats.formatFourDecimalsFixed(mDataProvider.amount));
                }
                // The rate is stored as a fraction and scaled to a percent, for example 0.0005
                // becomes 0.05 before formatting and gets a "%" appended.
                rateView.setText(NumberFormats.formatNumber(mDataProvider.rate * 100.0) + "%");
                // The outstanding balance is principal plus interest minus what has been repaid.
                // For example, 100 + 2.5 − (40 + 1) gives 61.5. This total includes interest even
                // when the amount view above omits it.
                double repayTotal = DisplayUtil.add(mDataProvider.amount, mDataProvider.interest) ;
                double repayed = DisplayUtil.add(mDataProvider.repayAmount, mDataProvider.repayInterest);
                repayAmountView.setText(
                        NumberFormats.formatFourDecimalsFixed(DisplayUtil.subtract(repayTotal, repayed)));
                // The created date is formatted with the pattern yyyy-MM-dd HH:mm:ss on each bind.
                timeView.setText(dateFormat.format(mDataProvider.createdDate));
            }
        }
    }
}
