/*
 * Lets the user add a withdrawal target, which is either an external address or another account
 * named by email or phone, and submits it with an AddressAddRequest. onCreate builds the form and
 * shows the SMS and TOTP code rows according to the user's authTrade setting. The shared
 * textWatcher re-checks every visible field after each edit, account-type pick or confirm toggle,
 * and enables the submit button only when all required inputs are filled. Clicks go through one
 * onClick switch: it toggles password confirmation, opens the account-type picker, requests an SMS
 * code, or builds and sends the add request, whose result handleResultCode turns into a toast or
 * success.
 */
package com.brinerix.trader.ui.account.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.AddressAddRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.SendMsgCodeRequest;
import com.brinerix.trader.request.trade.ErrorCodeUtil;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.PickerDialog;
import com.brinerix.trader.widget.SecretCodeView;

import java.util.ArrayList;

/**
 * One activity serves both symbol types and every target kind; symbolType, targetType and the
 * confirm button's selected state together decide which fields are sent.
 */
public class AddressAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key shared by start() and onCreate, so the two must stay in step.
     */
    private static final String PARAM_SYMBOL = "symbol_type";

    private TextView titleView;
    TextView accountTypeView;
    EditText labelInput;
    TextView addressLabelView;
    EditText addressInput;
    LinearLayout smsCodeLayout;
    EditText smsCodeInput;
    SecretCodeView sendCodeView;
    private View lineView;
    LinearLayout googleCodeLayout;
    EditText googleCodeInput;
    private View pwdLineView;
    private TextView confirmTextView;
    Button confirmButton;
    LinearLayout passwordLayout;
    EditText passwordInput;
    Button submitButton;

    private int symbolType;
    /**
     * Starts at 2, which no picker choice can produce, so the watcher keeps submit disabled until
     * an account type has been picked.
     */
    int targetType = 2;
    private ArrayList<String> accountTypeLabels;
    /**
     * Parallel to accountTypeLabels; the picker returns a label string and its index in this list
     * becomes the target type.
     */
    ArrayList<Object> accountTypeValues;

    private SendMsgCodeRequest sendCodeRequest;
    private AddressAddRequest addRequest;

    /**
     * Launches the screen; symbolType 0 selects the first title, address string and SMS type, and
     * any other value the second.
     */
    public static void start(Context context, int symbolType) {
        Intent intent = new Intent(context, AddressAddActivity.class);
        intent.putExtra(PARAM_SYMBOL, symbolType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        // Resizing with the soft keyboard keeps the lower inputs and the submit button reachable
        // while typing.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A missing extra defaults to 0, so the screen then behaves as symbol type 0.
        symbolType = getIntent().getIntExtra(PARAM_SYMBOL, 0);

        titleView = (TextView) findViewById(R.id.tv_title);

        accountTypeView = (TextView) findViewById(R.id.tv_account_type);
        labelInput = (EditText) findViewById(R.id.et_label);
        addressLabelView = (TextView) findViewById(R.id.tv_address);
        addressInput = (EditText) findViewById(R.id.et_address);
        smsCodeLayout = (LinearLayout) findViewById(R.id.ll_sms_code);
        smsCodeInput = (EditText) findViewById(R.id.et_authcode);
        sendCodeView = (SecretCodeView) findViewById(R.id.view_send_authcode);
        lineView = findViewById(R.id.line);
        pwdLineView = findViewById(R.id.pwd_line);
        googleCodeLayout = (LinearLayout) findViewById(R.id.ll_google_code);
        googleCodeInput = (EditText) findViewById(R.id.withdrawal_google);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_pwd);

        confirmTextView = (TextView) findViewById(R.id.tv_confirm);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        passwordInput = (EditText) findViewById(R.id.withdrawal_password);

        submitButton = (Button) findViewById(R.id.btn_commit);
        toast = (OToast) findViewById(R.id.toast);

        confirmButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        accountTypeView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);

        labelInput.addTextChangedListener(textWatcher);
        addressInput.addTextChangedListener(textWatcher);
        smsCodeInput.addTextChangedListener(textWatcher);
        googleCodeInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        // Only 0 is checked here, so any nonzero symbolType gets the second title.
        if (symbolType == 0) {
            titleView.setText(getString(R.string.withdraw_btc_address));
        } else {
            titleView.setText(getString(R.string.withdraw_ltc_address));
        }

        // 1: Google code, 2: SMS code, 3: both
        switch (UserInfoManager.getUserInfo(this).authTrade) {
            case 1: {
                googleCodeLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
                smsCodeLayout.setVisibility(View.GONE);
                break;
            }
            case 2: {
                googleCodeLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                smsCodeLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                googleCodeLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                smsCodeLayout.setVisibility(View.VISIBLE);
                break;
            }
            default:
                googleCodeLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                smsCodeLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Single watcher attached to all five inputs and also called directly with null after picker
     * and confirm changes; it never reads its argument, so null is harmless.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The unpicked sentinel is checked first, so filling every field still leaves submit
            // disabled until a type is chosen.
            if (targetType == 2) {
                submitButton.setEnabled(false);
                return;
            }
            if (TextUtils.isEmpty(labelInput.getText())) {
                submitButton.setEnabled(false);
                return;
            }
            if (TextUtils.isEmpty(addressInput.getText())) {
                submitButton.setEnabled(false);
                return;
            }
            // Code rows count only when visible, so hidden rows never block submission; a visible
            // code needs at least 6 characters, so 5 digits keeps submit off.
            if (smsCodeLayout.getVisibility() == View.VISIBLE && smsCodeInput.getText().length() < 6) {
                submitButton.setEnabled(false);
                return;
            }
            if (googleCodeLayout.getVisibility() == View.VISIBLE && googleCodeInput.getText().length() < 6) {
                submitButton.setEnabled(false);
                return;
            }
            // The password row is visible only while the confirm button is selected, so the
            // password is required only for the authorized variant.
            if (passwordLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(passwordInput.getText())) {
                submitButton.setEnabled(false);
                return;
            }
            // Reached only when every earlier check passed.
            submitButton.setEnabled(true);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles password confirmation: the selected state drives the password row here,
            // authFlag and tradePwd in the request, and the success branch in the add listener.
            case R.id.btn_confirm: {
                DisplayUtil.hideKeyboard(this, confirmButton);
                // Flipping the selected state makes each tap alternate between showing and hiding
                // the password row.
                confirmButton.setSelected(!confirmButton.isSelected());
                if (confirmButton.isSelected()) {
                    passwordLayout.setVisibility(View.VISIBLE);
                    pwdLineView.setVisibility(View.VISIBLE);
                } else {
                    passwordLayout.setVisibility(View.GONE);
                    pwdLineView.setVisibility(View.GONE);
                }
                // Rerun validation because showing the password row adds a required field and
                // hiding it removes one.
                textWatcher.afterTextChanged(null);
                break;
            }
            case R.id.btn_commit: {
                // Any earlier add request is stopped before the field is replaced, so only the
                // latest one is tracked.
                if (addRequest != null) {
                    addRequest.stop();
                }
                addRequest = new AddressAddRequest();
                addRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object result) {
                        AddressAddRequest.Resp resp = (AddressAddRequest.Resp)result;
                        // handleResultCode already showed a toast for every nonzero code, so a
                        // failure needs no further handling here.
                        boolean failed = handleResultCode(resp.resultCode);
                        if (!failed && !confirmButton.isSelected()) {
                            //地址添加成功
                            AddressAddActivity.this.finish();
                        } else if (!failed && confirmButton.isSelected()) {
                            //添加邮箱验证提示框
                            EmailVerifyDialog emailVerifyDialog = new EmailVerifyDialog();
                            // After a confirmed add the screen stays open until the email dialog
                            // reports verification, and only then finishes.
                            emailVerifyDialog.callback = new EmailVerifyDialog.EmailVerifyCallback() {
                                @Override
                                public void onVerified() {
                                    AddressAddActivity.this.finish();
                                }
                            };
                            emailVerifyDialog.show(getSupportFragmentManager(), "EmailVerifyDialog");
                        }
                    }

                    @Override
                    public void onException(QueueItem item, Exception e) {
                        ExceptionHandler.handle(e, AddressAddActivity.this);
                    }
                });

                AddressAddRequest.Req req = new AddressAddRequest.Req();
                req.symbol = symbolType;
                req.targetType = targetType;
                req.withdrawName = labelInput.getText().toString();

                // authFlag is 1 and tradePwd is sent only when confirmation is selected; otherwise
                // the password field is ignored even if it holds text.
                req.authFlag = confirmButton.isSelected() ? 1 : 0;
                if (confirmButton.isSelected()) {
                    req.tradePwd = passwordInput.getText().toString();
                }
                // -1 means an external address, sent as withdrawAddr; types 0 and 1 send the same
                // text as loginName instead.
                if (targetType == -1) {
                    req.withdrawAddr = addressInput.getText().toString();
                } else {
                    req.loginName = addressInput.getText().toString();
                    if (!addressInput.getText().toString().contains("@")) {
                        req.loginType = 0;
                    } else {
                        req.loginType = 1;
                    }
                }
                // Codes are attached only for visible rows, matching what the watcher required.
                if (smsCodeLayout.getVisibility() == View.VISIBLE) {
                    req.phoneCode = smsCodeInput.getText().toString();
                }
                if (googleCodeLayout.getVisibility() == View.VISIBLE) {
                    req.totpCode = googleCodeInput.getText().toString();
                }

                addRequest.setRequest(req);
                addRequest.setRunInBackground(false);
                addRequest.setBlockUI(true);
                sendRequest(addRequest);
                break;
            }
            // Rebuilds both lists on every open, so they always hold exactly three entries: two
            // account entries and one address entry chosen by symbolType.
            case R.id.tv_account_type: {
                // Lists are created lazily on the first open and then cleared and reused.
                if (accountTypeLabels == null || accountTypeValues == null) {
                    accountTypeLabels = new ArrayList<>();
                    accountTypeValues = new ArrayList<>();
                }
                accountTypeLabels.clear();
                accountTypeValues.clear();
                accountTypeLabels.add(getString(R.string.withdraw_okcoin_cn));
                accountTypeLabels.add(getString(R.string.withdraw_okcoin_com));
                accountTypeValues.add(getString(R.string.withdraw_okcoin_cn));
                accountTypeValues.add(getString(R.string.withdraw_okcoin_com));
                // Same symbolType test as the title, so the third entry matches the title shown.
                if (symbolType == 0) {
                    accountTypeLabels.add(getString(R.string.withdraw_btc_address));
                    accountTypeValues.add(getString(R.string.withdraw_btc_address));
                } else {
                    accountTypeLabels.add(getString(R.string.withdraw_ltc_address));
                    accountTypeValues.add(getString(R.string.withdraw_ltc_address));
                }
                //选择账号类型
                PickerDialog pickerDialog = new PickerDialog(this, new PickerDialog.OnValuePickedListener() {
                    @Override
                    public void onValuePicked(String value) {
                        accountTypeView.setText(value);
                        // Labels and values are filled with the same strings in the same order, so
                        // indexOf finds the picked entry's position.
                        int type = accountTypeValues.indexOf(value);
                        // Position 2 is the address entry and becomes -1; positions 0 and 1 are
                        // used as the target type unchanged, and the address label changes to
                        // match the kind of input expected.
                        if (type == 2) {
                            targetType = -1;
                            addressLabelView.setText(getString(R.string.withdraw_address));
                        } else {
                            targetType = type;
                            addressLabelView.setText(getString(R.string.withdraw_email_or_pbone));
                        }
                        // Rerun validation, since picking a type can lift the unpicked block on
                        // submit.
                        textWatcher.afterTextChanged(null);
                    }
                }, accountTypeLabels);
                pickerDialog.show();
                break;
            }
            case R.id.view_send_authcode: {
                // Disabled at once so repeated taps cannot send duplicate code requests while this
                // one is in flight.
                sendCodeView.setEnabled(false);
                SendMsgCodeRequest.SendMsgCodeReq sendMsgCodeReq = new SendMsgCodeRequest.SendMsgCodeReq();
                // The code type depends on symbolType in the same way as the title: 0 maps to one
                // value and every other symbol to the other.
                sendMsgCodeReq.type = symbolType == 0 ? 2 : 7;
                sendMsgCodeReq.msgType = 0;
                sendCodeRequest = new SendMsgCodeRequest();
                sendCodeRequest.setRequest(sendMsgCodeReq);
                sendCodeRequest.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object result) {
                        SendMsgCodeRequest.SendMsgCodeRes res = (SendMsgCodeRequest.SendMsgCodeRes)result;
                        // On success the view is left disabled and its countdown is started; on
                        // any failure it is re-enabled so the user can retry.
                        if (res.resultCode == 0) {
                            toast.showResource(R.string.Register_send_message_success, 3000);
                            sendCodeView.startCountdown();
                        } else {
                            // Failure codes are turned into messages by ErrorCodeUtil, not by
                            // handleResultCode, which serves only the add request.
                            sendCodeView.setEnabled(true);
                            toast.show(ErrorCodeUtil.getMsgBySendMsgCode(res.resultCode), 3000);
                        }
                    }

                    @Override
                    public void onException(QueueItem item, Exception e) {
                        ExceptionHandler.handle(e, AddressAddActivity.this);
                        // Exceptions also re-enable the view so the user is not left without a way
                        // to request a code.
                        sendCodeView.setEnabled(true);
                    }
                });
                sendCodeRequest.setRunInBackground(false);
                sendCodeRequest.setBlockUI(true);
                sendRequest(sendCodeRequest);
                break;
            }
        }
    }

    /**
     * Returns false only for 0. Every other code shows a toast for 3000 ms and returns true, so
     * callers treat any nonzero code as a failure.
     */
    public final boolean handleResultCode(int resultCode) {
        switch (resultCode) {
            case 0: {
                return false;
            }
            case 168: {
                toast.show(getString(R.string.add_address_err_168), 3000);
                break;
            }
            case 169: {
                toast.show(getString(R.string.add_address_err_169), 3000);
                break;
            }
            case 170: {
                toast.show(getString(R.string.add_address_err_170), 3000);
                break;
            }
            case 171: {
                toast.show(getString(R.string.add_address_err_171), 3000);
                break;
            }
            case 172: {
                toast.show(getString(R.string.add_address_err_172), 3000);
                break;
            }
            case 173: {
                toast.show(getString(R.string.add_address_err_173), 3000);
                break;
            }
            case 174: {
                toast.show(getString(R.string.add_address_err_174), 3000);
                break;
            }
            case 178: {
                toast.show(getString(R.string.add_address_err_178), 3000);
                break;
            }
            case 182: {
                toast.show(getString(R.string.add_address_err_182), 3000);
                break;
            }
            case 185: {
                toast.show(getString(R.string.add_address_err_185), 3000);
                break;
            }
            case 249: {
                toast.show(getString(R.string.add_address_err_249), 3000);
                break;
            }
            case 254: {
                toast.show(getString(R.string.add_address_err_254), 3000);
                break;
            }
            case 255: {
                toast.show(getString(R.string.add_address_err_255), 3000);
                break;
            }
            case 256: {
                toast.show(getString(R.string.add_address_err_256), 3000);
                break;
            }
            case 257: {
                toast.show(getString(R.string.add_address_err_257), 3000);
                break;
            }
            case 258: {
                toast.show(getString(R.string.add_address_err_258), 3000);
                break;
            }
            case 259: {
                toast.show(getString(R.string.add_address_err_259), 3000);
                break;
            }
            case 260: {
                toast.show(getString(R.string.add_address_err_260), 3000);
                break;
            }
            case 261: {
                toast.show(getString(R.string.add_address_err_261), 3000);
                break;
            }
            case 100: {
                toast.show(getString(R.string.withdrawal_btc_err_100), 3000);
                break;
            }
            case 10008: {
                toast.show(getString(R.string.withdrawal_btc_err_10008), 3000);
                break;
            }
            case 10216: {
                toast.show(getString(R.string.withdrawal_btc_err_10216), 3000);
                break;
            }
            // Codes without their own message, for example 175, fall back to the common error
            // string.
            default:
                toast.showResource(R.string.bankcard_err_common, 3000);
                break;
        }
        // Reached by every case that breaks, so every nonzero code reports failure.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addRequest != null) {
            addRequest.stop();
            addRequest = null;
        }
        if (sendCodeRequest != null) {
            sendCodeRequest.stop();
            sendCodeRequest = null;
        }
    }
}
