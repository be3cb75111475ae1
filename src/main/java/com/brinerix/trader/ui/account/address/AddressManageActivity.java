/*
 * Shows the signed-in user's withdrawal addresses for one of two coin types, chosen with a tab
 * bar, and lets each row be deleted or have its confirmation email sent again. loadAddresses
 * fetches the list for the current coinType, rebuilds the shared addresses list and notifies the
 * adapter. It runs on every resume, on every tab change, after each successful delete and after
 * the email-verify dialog finishes. The adapter wraps each row in a SlideView and stores that view
 * on the row's AddressItem, so ListViewCompat can find and drive the swipe for the touched row.
 * The add button opens the add screen only after the last successful load reported a verified
 * email; otherwise a dialog offers the security center.
 */
package com.brinerix.trader.ui.account.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester.ApiUnknownErrorException;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.request.DeleteAddressRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.ResendAddrEmailRequest;
import com.brinerix.trader.request.WithdrawalBtcPre;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabLLayout;

import java.util.ArrayList;
import java.util.List;

public class AddressManageActivity extends LoginRequiredActivity implements View.OnClickListener {
    public static void start(Context context) {
        context.startActivity(new Intent(context, AddressManageActivity.class));
    }

    private ListViewCompat listView;
    private SlideView     openSlide; // 用于跟踪已经划开的菜单
    private AddressAdapter adapter;
    private RelativeLayout addButton;
    private TabLLayout tabLayout;

    /**
     * Holds 0 or 1, taken from the tab index. It is sent with every request and also picks the
     * coin icon for address type -1.
     */
    private int coinType;
    /**
     * Set only by a successful list response. Until one arrives it stays false, so the add button
     * shows the verify-email dialog.
     */
    private boolean emailVerified;

    /**
     * Reads the activity's addresses list directly, so every change to that list must be followed
     * by notifyDataSetChanged. The item id is simply the position.
     */
    private final class AddressAdapter extends BaseAdapter {
        private LayoutInflater inflater = getLayoutInflater();
        /**
         * Created together with the adapter in onCreate. It schedules the per-row countdown
         * runnables, so they run on the thread that binds the rows.
         */
        private final Handler handler = new Handler();

        @Override
        public int getCount() {
            return AddressManageActivity.this.addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return AddressManageActivity.this.addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views can be cast to SlideView because getView only ever returns
            // SlideViews, and each one carries its ViewHolder as its tag.
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder;

            if (slideView == null) {
                View itemView = inflater.inflate(R.layout.list_item_address_manager, null);

                slideView = new SlideView(AddressManageActivity.this);
                slideView.setContentView(itemView);

                holder = new ViewHolder(slideView);
                // ListViewCompat reports status 1 on touch down, 0 when a row is released closed
                // and 2 when it is released open. Any report from a different row closes the row
                // recorded as open. Only status 2 makes this row the recorded one.
                slideView.setOnSlideListener(new SlideView.OnSlideListener() {
                    @Override
                    public void onSlideChanged(View view, int height) {
                        // 关闭其他已经划开的菜单
                        if (AddressManageActivity.this.openSlide != null && AddressManageActivity.this.openSlide != view) {
                            AddressManageActivity.this.openSlide.close();
                        }
                        
                        if (height == 2) {
                            AddressManageActivity.this.openSlide = (SlideView) view;
                        }
                    }
                });

                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }

            // Binding stores the current SlideView on the item so ListViewCompat can reach the row
            // under a touch through getItemAtPosition. A recycled view may still be scrolled open
            // from the item it showed before, so it is closed first.
            AddressItem item = AddressManageActivity.this.addresses.get(position);
            item.slideView = slideView;
            item.slideView.close();

            // Type -1 takes a coin-specific icon for coinType 0 or 1. Type 0 gets its own icon.
            // Every other case, including type -1 with any other coinType, falls to the last icon.
            if (item.type == -1 && coinType == 0) {
                holder.icon.setImageResource(R.drawable.icon_address_btc);
            } else if (item.type == -1 && coinType == 1) {
                holder.icon.setImageResource(R.drawable.icon_address_ltc);
            } else if (item.type == 0) {
                holder.icon.setImageResource(R.drawable.icon_address_cn);
            } else {
                holder.icon.setImageResource(R.drawable.icon_address_com);
            }

            // 地址状态
            if (item.status == 1) { // 已确认
                holder.state.setText(R.string.withdrawal_address_status_ok);
                holder.retryButton.setVisibility(View.GONE);
            } else if (item.status == 2) { // 等待邮件确认，可重新发送
                holder.state.setText(R.string.withdrawal_address_status_wait);
                holder.retryButton.setVisibility(View.VISIBLE);
                // Stops any earlier resend before creating a new one, so each click leaves a
                // single outstanding resend that blocks the UI while it runs. On success an
                // EmailVerifyDialog opens, and finishing it reloads the list. A failed response
                // shows its error message; an API error code is mapped to a message before the
                // generic exception handler runs.
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (resendRequest != null) {
                            resendRequest.stop();
                        }
                        resendRequest = new ResendAddrEmailRequest();
                        resendRequest.addListener(new AbstractNetTask() {
                            @Override
                            public void onComplete(NetTask nettask, Object data) {
                                ResendAddrEmailRequest.Resp resp = (ResendAddrEmailRequest.Resp) data;
                                if (!resp.isSuccess()) {
                                    toast.show(resp.getErrMsg(AddressManageActivity.this), 3000);
                                } else {
                                    EmailVerifyDialog dialog = new EmailVerifyDialog();
                                    dialog.callback = new EmailVerifyDialog.EmailVerifyCallback() {
                                        @Override
                                        public void onFinish() {
                                            loadAddresses();
                                        }
                                    };
                                    dialog.show(AddressManageActivity.this.getSupportFragmentManager(), "EmailVerifyDialog");
                                }
                            }
                            @Override
                            public void onException(QueueItem item, Exception ex) {
                                if (ex instanceof ApiUnknownErrorException) {
                                    ApiUnknownErrorException ave = (ApiUnknownErrorException) ex;
                                    showErrorToast(ave.errorCode);
                                }
                                ExceptionHandler.handle(ex, AddressManageActivity.this);
                            }
                        });
                        ResendAddrEmailRequest.Req req = new ResendAddrEmailRequest.Req();
                        // The item is looked up at click time through the position captured when
                        // this row was bound.
                        req.id = addresses.get(position).id;
                        req.type = addresses.get(position).type;
                        req.symbol = coinType;
                        resendRequest.setRequest(req);
                        resendRequest.setRunInBackground(false);
                        resendRequest.setBlockUI(true);
                        sendRequest(resendRequest);
                    }
                });
            } else {
                holder.state.setText("");
                holder.retryButton.setVisibility(View.GONE);
            }

            holder.title.setText(item.title);
            holder.addressText.setText(item.address);
            // Tapping the holder area, which the swipe reveals, follows the same single-request
            // pattern as resend. It sends a UI-blocking delete for this address and coin, then
            // reloads the whole list on success.
            holder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteRequest != null) {
                        deleteRequest.stop();
                    }
                    deleteRequest = new DeleteAddressRequest();
                    deleteRequest.addListener(new AbstractNetTask() {

                        @Override
                        public void onComplete(NetTask nettask, Object data) {
                            DeleteAddressRequest.Resp resp = (DeleteAddressRequest.Resp) data;

                            if (!resp.isSuccess()) {
                                toast.show(resp.getErrMsg(AddressManageActivity.this), 3000);
                            } else { // 删除成功后刷新地址列表
                                loadAddresses();
                            }
                        }
                        @Override
                        public void onException(QueueItem item, Exception ex) {
                            if (ex instanceof ApiUnknownErrorException) {
                                ApiUnknownErrorException ave = (ApiUnknownErrorException) ex;
                                showErrorToast(ave.errorCode);
                            }
                            ExceptionHandler.handle(ex, AddressManageActivity.this);
                        }
                    });
                    DeleteAddressRequest.Req req = new DeleteAddressRequest.Req();
                    req.addressId = addresses.get(position).id;
                    req.symbol = coinType;
                    deleteRequest.setRequest(req);
                    deleteRequest.setRunInBackground(false);
                    deleteRequest.setBlockUI(true);
                    sendRequest(deleteRequest);
                }
            });
            // A recycled row can still have a timer from the item it showed before. Removing that
            // timer stops it from rewriting this row's button.
            if (holder.countdown != null) {
                handler.removeCallbacks(holder.countdown);
                holder.countdown = null;
            }
            // emailCountdown counts seconds and is decremented on the AddressItem itself, so a row
            // bound again later resumes from the current value. For example, 3 shows 3s, 2s and 1s
            // one second apart; the next tick finds 0, enables the button and restores the retry
            // text.
            if (item.emailCountdown > 0) {
                holder.retryButton.setEnabled(false);
                // The Handler is created with the adapter, so its runnable runs on the same thread
                // that binds the rows. Each row keeps at most one pending runnable.
                final ViewHolder innerHolder = holder; 
                holder.countdown = new Runnable() {
                    @Override
                    public void run() {
                        if (item.emailCountdown > 0) {
                            innerHolder.retryButton.setText((item.emailCountdown--) + "s");
                            innerHolder.retryButton.setTextColor(getResources().getColor(R.color.txt_black));
                            handler.postDelayed(this, 1000);
                        } else {
                            innerHolder.retryButton.setEnabled(true);
                            innerHolder.retryButton.setText(getString(R.string.retry_email));
                            innerHolder.retryButton.setTextColor(getResources().getColor(R.color.separ_blue));
                        }
                    }
                };
                handler.post(holder.countdown);
            } else {
                holder.retryButton.setEnabled(true);
                holder.retryButton.setText(getString(R.string.retry_email));
                holder.retryButton.setTextColor(getResources().getColor(R.color.separ_blue));
            }
            return slideView;
        }
    }

    /**
     * countdown holds the row's pending timer runnable so the next bind can cancel it.
     */
    private static final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView state;
        public Button retryButton;
        public TextView addressText;
        public ViewGroup holder;
        public Runnable countdown;

        ViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.address_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            state = (TextView) itemView.findViewById(R.id.tv_addr_state);
            retryButton = (Button) itemView.findViewById(R.id.btn_retry);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            holder = (ViewGroup) itemView.findViewById(R.id.holder);
        }
    }

    /**
     * Built from one server address entry. slideView does not come from the response: binding sets
     * it to whichever row view last showed this item.
     */
    public final class AddressItem {
        public int type;
        public String title;
        public String address;
        public int status;
        public SlideView slideView;
        public int emailCountdown;
        public int id;
    }

    /**
     * Each request field keeps the latest instance of its kind, so a new call can stop the
     * previous one and onDestroy can stop all three.
     */
    private WithdrawalBtcPre addressListRequest;
    private ResendAddrEmailRequest resendRequest;
    private DeleteAddressRequest deleteRequest;
    private List<AddressItem> addresses = new ArrayList<AddressItem>();
    private DialogBuilder verifyDialog;

    /**
     * Maps API error codes to string resources and shows the text for 3 seconds. Code 100 and any
     * code not listed share the same message.
     */
    public void showErrorToast(int err) {
        switch (err) {
        case 100:
            toast.showResource(R.string.withdrawal_btc_err_100, 3000);
            break;
        case 249:
            toast.showResource(R.string.retry_email_error_249, 3000);
            break;
        case 255:
            toast.showResource(R.string.retry_email_error_255, 3000);
            break;
        case 606:
            toast.showResource(R.string.retry_email_error_606, 3000);
            break;
        case 10008:
            toast.showResource(R.string.withdrawal_btc_err_10008, 3000);
            break;
        case 10216:
            toast.showResource(R.string.withdrawal_btc_err_10216, 3000);
            break;
        default:
            toast.showResource(R.string.withdrawal_btc_err_100, 3000);
            break;
        }
    }

    /**
     * Replaces any list request still running. A failed response leaves the list as it was and
     * only shows a message. An unverified email clears the list without changing the add button. A
     * verified email rebuilds the list from outMultiAddressList, where null means no addresses and
     * shows the add button.
     */
    final void loadAddresses() {
        if (addressListRequest != null) {
            addressListRequest.stop();
        }
        addressListRequest = new WithdrawalBtcPre();
        addressListRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask nettask, Object data) {
                WithdrawalBtcPre.Resp resp = (WithdrawalBtcPre.Resp) data;

                if (!resp.isSuccess()) {
                    toast.show(resp.getErrMsg(AddressManageActivity.this), 3000);
                } else if (!resp.isVerifyEmail) {
                    // 邮箱没有验证
                    emailVerified = resp.isVerifyEmail;
                    addresses.clear();
                    adapter.notifyDataSetChanged();
                } else if (resp.isVerifyEmail) {
                    // 邮箱已经验证
                    emailVerified = resp.isVerifyEmail;
                    addresses.clear();
                    if (resp.outMultiAddressList == null) {
                        adapter.notifyDataSetChanged();
                        addButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The add button hides only when there are more than 20 addresses; with
                    // exactly 20 it stays visible.
                    if (resp.outMultiAddressList.size() > 20) {
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE); 
                    }
                    // Copies each server entry into a new AddressItem. emailTime seeds the row's
                    // resend countdown.
                    for (int i = 0; i < resp.outMultiAddressList.size(); i++) {
                        WithdrawalBtcPre.Address address = resp.outMultiAddressList.get(i);
                        AddressItem item = new AddressItem();
                        item.type = address.targetType;
                        item.title = address.title;
                        item.address = address.address;
                        item.status = address.status;
                        item.emailCountdown = address.emailTime;
                        item.id = address.id;
                        addresses.add(item);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onException(QueueItem item, Exception ex) {
                ExceptionHandler.handle(ex, AddressManageActivity.this);
            }
        });
        // The request carries the current coinType, so callers must set coinType before calling
        // this, as the tab listener does.
        WithdrawalBtcPre.Req req = new WithdrawalBtcPre.Req(coinType);
        addressListRequest.setRequest(req);
        addressListRequest.setRunInBackground(false);
        addressListRequest.setBlockUI(true);
        sendRequest(addressListRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addressListRequest != null) {
            addressListRequest.stop();
            addressListRequest = null;
        }
        if (resendRequest != null) {
            resendRequest.stop();
            resendRequest = null;
        }
        if (deleteRequest != null) {
            deleteRequest.stop();
            deleteRequest = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_manage);
        tabLayout = (TabLLayout) findViewById(R.id.tab_bar);
        tabLayout.setmOnSelectedIndexChangedListener(tabSelectListener);
        listView = (ListViewCompat) findViewById(R.id.list_view);
        addButton = (RelativeLayout) findViewById(R.id.rl_add_address);
        toast = (OToast) findViewById(R.id.toast);
        listView.setOverScrollMode(listView.OVER_SCROLL_NEVER);

        adapter = new AddressAdapter();
        listView.setAdapter(adapter);

        addButton.setOnClickListener(this);
        tabLayout.setSelectedIndex(0);
        coinType = 0;
    }

    /**
     * Index 0 selects coinType 0 and any other index selects 1. In both cases the list reloads for
     * the chosen coin.
     */
    private TabLLayout.OnTabSelectedListener tabSelectListener = new TabLLayout.OnTabSelectedListener() {
        @Override
        public void onIndexChanged(int index) {
            if (index == 0) {
                coinType = 0;
                loadAddresses();
            } else {
                coinType = 1;
                loadAddresses();
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.holder) {
            Toast.makeText(this, "delete", Toast.LENGTH_SHORT).show();
        }

        if (view.getId() == R.id.rl_add_address) {
            // Depends on emailVerified from the latest successful load. When the email is
            // unverified, the dialog's positive button opens the security center.
            if (emailVerified) {
                AddressAddActivity.start(this, coinType);
            } else {
                verifyDialog = new DialogBuilder(this);
                verifyDialog.setTitle(R.string.SetBindEmailDialog_msg);
                verifyDialog.setPositiveText(R.string.SetAdminPwdDialog_ok);
                verifyDialog.setNegativeText(R.string.SetAdminPwdDialog_cancel);
                verifyDialog.setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public boolean onPositive(DialogBuilder dialogBuilder) {
                        Intent intent = new Intent(AddressManageActivity.this, SecurityCenterActivity.class);
                        startActivity(intent);
                        return false;
                    }
                    @Override
                    public boolean onNegative() {
                        return false;
                    }
                });
                verifyDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAddresses();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (verifyDialog != null) {
            verifyDialog.dismiss();
        }
    }
}
