/*
 * Alipay deposit view in two stages. part1 takes an Alipay account and an amount; part2 shows the
 * deposit details with a QR image and a button that hands off to the Alipay app. Hosting
 * activities set amountUnit and boundAccount directly, and onResume then either prompts for an
 * account or locks in the bound one. Submitting validates the inputs and sends one pre-recharge
 * request at a time. On success it switches to part2 and fills it through showInfo, which the
 * history detail screen also calls directly. The go button later opens the URL scheme taken from
 * the response or from setAlipayURLScheme.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.RechargeAlipayPre;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.squareup.picasso.Picasso;

public class RechargeAliPayContent extends MultiStateView {

    private EditText accountInput;
    private EditText amountInput;
    private TextView tailView;
    private TextView promptView;
    private TextView accountPromptView;
    private Button commitButton;
    private Button goButton;

    LinearLayout part1Layout;
    LinearLayout part2Layout;
    private TextView amountView;
    private ImageView qrImage;
    private TextView accountView;
    private TextView nameView;

    /**
     * Account text captured at the last submit.
     */
    private String account;
    /**
     * Amount last passed to showInfo, quoted later in the go button's confirmation dialog.
     */
    private String shownAmount;
    String amountValue;
    /**
     * Only the text after its first character is used: as the tail shown beside the amount input,
     * and appended to the submitted amount.
     */
    String amountUnit;
    /**
     * A response without a scheme leaves this unchanged, so an earlier value survives.
     */
    String alipayUrlScheme;
    /**
     * When non-empty, the account input is prefilled with it and disabled.
     */
    String boundAccount;
    /**
     * Only the latest request is kept; a new submit stops the previous one first.
     */
    private RechargeAlipayPre alipayRequest;

    public RechargeAliPayContent(Context context) {
        super(context);
    }

    public RechargeAliPayContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        setContentView(R.layout.recharge_alipay_content);
        accountInput = (EditText) findViewById(R.id.et_alipay);
        amountInput = (EditText) findViewById(R.id.et_alipay_amount);
        tailView = (TextView) findView(R.id.recharge_amount_tail);
        commitButton = (Button) findViewById(R.id.alipay_commit);
        goButton = (Button) findViewById(R.id.alipay_go);
        amountView = (TextView) findViewById(R.id.alipay_recharge_amount);
        part1Layout = (LinearLayout) findViewById(R.id.part_1);
        part2Layout = (LinearLayout) findViewById(R.id.part_2);
        toast = (OToast) findView(R.id.toast);
        promptView = (TextView) findView(R.id.prompt);
        accountPromptView = (TextView) findView(R.id.account_prompt);
        qrImage = (ImageView) findView(R.id.iv_alipay_picture);
        accountView = (TextView) findView(R.id.alipay_account);
        nameView = (TextView) findView(R.id.alipay_name);
        commitButton.setOnClickListener(clickListener);
        goButton.setOnClickListener(clickListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no bound account, both prompts are shown and the message embeds the user's real
        // name as HTML. Otherwise the prompts are hidden and the bound account is shown read-only.
        if (TextUtils.isEmpty(boundAccount)) {
            promptView.setVisibility(View.VISIBLE);
            accountPromptView.setVisibility(View.VISIBLE);
            String realName = UserInfoManager.getRealName(getContext());
            promptView.setText(Html.fromHtml(getResources().getString(R.string.recharge_alipay_prompt, realName)));
        } else {
            promptView.setVisibility(View.GONE);
            accountPromptView.setVisibility(View.GONE);
            accountInput.setText(boundAccount);
            accountInput.setEnabled(false);
        }
        // For example, a unit of "#05" shows "05" as the tail after the amount input.
        if (!TextUtils.isEmpty(amountUnit)) {
            tailView.setText(amountUnit.substring(1));
        }
    }

    @Override
    public final void onDestroy() {
        // Stops any request still pending and drops the reference before the view is torn down.
        if (alipayRequest != null) {
            alipayRequest.stop();
            alipayRequest = null;
        }
        super.onDestroy();
    }

    /**
     * qrPath is appended to HttpRequester.URL_OKCOIN, so it must be a path on that host.
     */
    public final void showInfo(String amount, String account, String beneficiary, String qrPath) {
        // Kept so the go button's dialog can quote the same amount shown here.
        shownAmount = amount;
        amountView.setText(amount);
        accountView.setText(getContext().getString(R.string.recharge_alipay_account, account));
        nameView.setText(getContext().getString(R.string.recharge_alipay_name, beneficiary));
        // The image loads asynchronously through Picasso, using HttpRequester's base URL plus the
        // given path.
        Picasso.with(getContext()).load(HttpRequester.URL_OKCOIN + qrPath).into(qrImage);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.alipay_commit:
                    // Both values go into fields because the response listener reads amountValue
                    // later to build the displayed amount.
                    account = accountInput.getText().toString();
                    amountValue = amountInput.getText().toString();

                    // Checks run in order, and the first failure shows its toast and stops: empty
                    // account, an account that is neither an email nor a phone number, empty
                    // amount, then an amount that is not a number or is below 100.
                    if (TextUtils.isEmpty(account)) {
                        toast.showResource(R.string.alipay_account_null, 3000);
                    } else if (!DisplayUtil.isEmail(account) && !DisplayUtil.isPhoneNumber(account)) {
                        toast.showResource(R.string.recharge_alipay_account_error, 3000);
                    } else if (TextUtils.isEmpty(amountValue)) {
                        toast.showResource(R.string.alipay_amount_null, 3000);
                    } else if (isBelowMinimum(amountValue)) {
                        toast.showResource(R.string.recharge_alipay_volume_hint, 3000);
                    } else {
                        DisplayUtil.hideKeyboard(getContext(), commitButton);
                        // Stopping the earlier request leaves only this submission's request
                        // active.
                        if (alipayRequest != null) {
                            alipayRequest.stop();
                        }
                        alipayRequest = new RechargeAlipayPre();
                        alipayRequest.addListener(new AbstractNetTask() {
                            @Override
                            public final void onComplete(NetTask task, Object result) {
                                RechargeAlipayPre.Resp resp = (RechargeAlipayPre.Resp) result;
                                // A false result leaves part1 on screen and shows no message.
                                if (resp.result) {
                                    part1Layout.setVisibility(View.GONE);
                                    part2Layout.setVisibility(View.VISIBLE);
                                    // The shown amount is the typed amount with the unit suffix
                                    // appended. For example, "200" with a unit of "#05" gives
                                    // "20005", the same string sent as money.
                                    showInfo(amountValue + amountUnit.substring(1), resp.alipay_qr_account, resp.alipay_qr_account_name, resp.alipay_qr_path);
                                    if (resp.alipayURLScheme != null) {
                                        alipayUrlScheme = resp.alipayURLScheme;
                                    }
                                }
                            }

                            @Override
                            public final void onException(QueueItem item, Exception e) {
                                // Each known API error code gets its own message, and any other
                                // API code gets a generic one. Exceptions of other types get no
                                // toast here. ExceptionHandler still runs afterwards in every
                                // case.
                                if (e instanceof HttpRequester.ApiUnknownErrorException) {
                                    int errorCode = ((HttpRequester.ApiUnknownErrorException) e).errorCode;
                                    switch (errorCode) {
                                        case 701:
                                            toast.showResource(R.string.recharge_alipay_error_701, 3000);
                                            break;
                                        case 702:
                                            toast.showResource(R.string.recharge_alipay_error_702, 3000);
                                            break;
                                        case 703:
                                            toast.showResource(R.string.recharge_alipay_error_703, 3000);
                                            break;
                                        case 704:
                                            toast.showResource(R.string.recharge_alipay_error_704, 3000);
                                            break;
                                        case 705:
                                            toast.showResource(R.string.recharge_alipay_error_705, 3000);
                                            break;
                                        case 151:
                                            toast.showResource(R.string.recharge_alipay_error_151, 3000);
                                            break;
                                        case 152:
                                            toast.showResource(R.string.recharge_alipay_error_152, 3000);
                                            break;
                                        default:
                                            toast.showResource(R.string.bind_phone_error_100, 3000);
                                            break;
                                    }
                                }
                                ExceptionHandler.handle(e, RechargeAliPayContent.this);
                            }
                        });
                        RechargeAlipayPre.Req req = new RechargeAlipayPre.Req();
                        // Sent as one string: the typed amount followed by the unit without its
                        // first character.
                        req.money = amountValue + amountUnit.substring(1);
                        req.account = account;
                        alipayRequest.setRequest(req);
                        alipayRequest.setRunInBackground(false);
                        alipayRequest.setBlockUI(true);
                        sendRequest(alipayRequest);
                    }
                    break;

                case R.id.alipay_go:
                    DialogBuilder diaglog = new DialogBuilder(getContext());
                    diaglog.setNegativeText(R.string.cancel);
                    diaglog.setPositiveText(R.string.recharge_alipay_dialog_ok);
                    // The message quotes shownAmount, which is null until showInfo has run.
                    diaglog.setMessage(getResources().getString(R.string.recharge_alipay_dialog_message, shownAmount));
                    diaglog.setListener(new DialogBuilder.DialogListener() {
                        @Override
                        public final boolean onPositive(DialogBuilder dialog) {
                            // Opens the Alipay app through its URL scheme
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(alipayUrlScheme));
                                startIntent(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                toast.showResource(R.string.recharge_alipay_cmmit_error, 3000);
                            }
                            return false;
                        }

                        @Override
                        public final boolean onNegative() {
                            return false;
                        }
                    });
                    diaglog.show();
                    break;
            }
        }
    };

    /**
     * Lets the detail screen supply a scheme from its own reply, since it never goes through a
     * submit.
     */
    public void setAlipayURLScheme(String alipayURLSceme) {
        alipayUrlScheme = alipayURLSceme;
    }

    /**
     * Text that is not a number counts as below the minimum: "99.5" and "abc" both return true,
     * and "100" returns false.
     */
    private static boolean isBelowMinimum(String value) {
        try {
            return Double.valueOf(value) < 100;
        } catch (NumberFormatException e) {
            return true;
        }
    }

}
