/*
 * Runs the phone-number registration screen: the user picks a dialing region, asks for an SMS
 * code, types the code and a password, then submits. Text watchers decide when the send-code and
 * submit buttons are enabled, and one click listener handles the region, send-code, submit and
 * agreement taps. Each tap that needs the server builds a request, attaches a completion listener
 * and passes it to sendRequest. The region label's tag holds the dialing code that both the SMS
 * request and the register request read, so the country picker must update it. A 109 reply to a
 * send-code request opens a captcha dialog, which resends the same request with the typed captcha;
 * a successful registration logs the user in, stores account prefs and opens the next screen
 * before finishing.
 */
package com.brinerix.trader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OEdit;
import com.brinerix.trader.request.CountryAreaCodeRequest;
import com.brinerix.trader.request.CountryInfoRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.RegisterByPhoneRequest;
import com.brinerix.trader.request.SendRegisterValidateCodeRequest;
import com.brinerix.trader.ui.account.approve.SupportStatesFragment;
import com.brinerix.trader.ui.account.usermanager.User;
import com.brinerix.trader.ui.account.usermanager.UserManager;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.common.router.LinkContext;
import com.brinerix.trader.ui.register.NewUserSettingActivity;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.SmsCodeReader;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.CaptchaView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.SecretCodeView;

import java.util.ArrayList;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
    /** 手机号 */
    OEdit phoneInput;

    /** 手机验证码 */
    EditText authCodeInput;

    /** 发送验证码 */
    SecretCodeView sendCodeButton;

    /** 密码 */
    OEdit passwordEdit;

    /** 提交注册 */
    Button okButton;

    /**
     * Set in onCreate only when the link context source is 1; onBackPressed then switches
     * UserManager back to its current user.
     */
    private boolean restoreUserOnBack;

    /**
     * Country most recently chosen in the picker, passed back to the picker as the preselected
     * dialing code; onCreate seeds it with a bare Country whose telephoneCode is 86.
     */
    private CountryInfoRequest.Country selectedCountry;
    /**
     * Filled by the first successful area-code request; while it is non-empty, later region taps
     * reuse it instead of sending another request.
     */
    ArrayList<CountryInfoRequest.Country> countryList;
    /**
     * Its tag, not its text, is the areaCode sent by both the SMS and register requests; onCreate
     * sets it to 86 and each picker selection overwrites it.
     */
    TextView regionText;

    /**
     * Captcha dialog built by showCaptchaDialog; onPause and a successful captcha-backed send
     * dismiss it and set it back to null.
     */
    private DialogBuilder loadingDialog;
    /**
     * This field and the three below belong to the captcha dialog's content; they are null until
     * the first 109 reply and are reassigned each time showCaptchaDialog runs.
     */
    private CaptchaView captchaView;
    private Button captchaOkButton;
    private EditText captchaInput;
    TextView errorText;

    /**
     * Opens this screen for a result with request code 996 and passes the caller's back-activity
     * name under the backActivity extra. A successful registration calls setResult(RESULT_OK)
     * before finishing, so the caller receives that result for 996.
     */
    public static void start(Activity activity, String backActivityName) {

        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("backActivity", backActivityName);

        activity.startActivityForResult(intent, 996);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // A link source of 1 resets the site to the default and marks the screen so that a back
        // press restores the stored current user.
        if (LinkContext.getInstance().source == 1) {
            SiteSettings.setDefaultSite(this);
            restoreUserOnBack = true;
        }

        UserManager.getInstance().clearAllCookies(this);

        toast = findViewById(R.id.toast);
        regionText = findViewById(R.id.txt_region);
        phoneInput = findViewById(R.id.edit_phone);
        authCodeInput = findViewById(R.id.edit_authcode);
        sendCodeButton = findViewById(R.id.view_send_authcode);
        passwordEdit = findViewById(R.id.edit_pwd);
        okButton = findViewById(R.id.btn_ok);

        // The phone field has two watchers: phoneWatcher controls the send-code button and
        // formWatcher controls submit. The code and password fields affect only submit.
        phoneInput.addTextChangedListener(phoneWatcher);
        phoneInput.addTextChangedListener(formWatcher);
        authCodeInput.addTextChangedListener(formWatcher);
        passwordEdit.addTextChangedListener(formWatcher);

        regionText.setOnClickListener(mainClickListener);
        sendCodeButton.setOnClickListener(mainClickListener);
        okButton.setOnClickListener(mainClickListener);

        findViewById(R.id.txt_agreement).setOnClickListener(mainClickListener);

        // The default region 86 goes both into the tag that requests read and into selectedCountry
        // that the picker reads, so the two agree until the user picks another country.
        regionText.setTag("86");
        selectedCountry = new CountryInfoRequest.Country();
        selectedCountry.telephoneCode = "86";
    }

    /**
     * Shows the country picker over the given list, preselects the current dialing code, and
     * routes the user's choice to countrySelectListener.
     */
    private void showCountryPicker(ArrayList<CountryInfoRequest.Country> countryList) {
        SupportStatesFragment fragment = new SupportStatesFragment();
        fragment.setCountries(countryList);
        fragment.dialingCode = selectedCountry.telephoneCode;
        fragment.listener = countrySelectListener;
        fragment.show(getSupportFragmentManager(), "SupportStatesFragment");
    }

    /**
     * Enables send-code only when the phone field is non-empty and no countdown is running.
     * Clearing the field disables the button, even during a countdown.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(phoneInput.getText())) {
                sendCodeButton.setEnabled(false);
            } else {
                // A positive countdownSeconds means a code was just sent, so typing must not
                // re-enable the button early. For example, with 40 seconds left, editing the
                // number leaves the button disabled.
                if (!(sendCodeButton.countdownSeconds > 0)) {
                    sendCodeButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Submit is enabled only when the phone is non-empty and both the SMS code and the password
     * have at least 6 characters. For example, code 12345 keeps submit disabled; a sixth digit
     * enables it if the password is also 6 or more characters long.
     */
    TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(phoneInput.getText())) {
                okButton.setEnabled(false);
            } else if (authCodeInput.getText().length() < 6) {
                okButton.setEnabled(false);
            } else if (passwordEdit.getText().length() < 6) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
        }
    };

    /**
     * Handles taps on the region label, send-code button, submit button and agreement link, and
     * hides the soft keyboard first on every tap.
     */
    View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            switch (v.getId()) {
                case R.id.view_send_authcode:
                    requestValidateCode(false);
                    break;
                case R.id.btn_ok:
                    // The register request sends the phone as regName, the typed password and SMS
                    // code, and the area code taken from the region tag.
                    RegisterByPhoneRequest.RegisterByPhoneReq req = new RegisterByPhoneRequest.RegisterByPhoneReq();
                    req.regName = phoneInput.getText();
                    req.password = passwordEdit.getText();
                    req.msgCode = authCodeInput.getText().toString();
                    req.areaCode = String.valueOf(regionText.getTag());

                    final RegisterByPhoneRequest request = new RegisterByPhoneRequest();
                    request.setRequest(req);
                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask netTask, Object o) {
                            RegisterByPhoneRequest.RegisterByPhoneRes response = (RegisterByPhoneRequest.RegisterByPhoneRes) o;

                            // 0 means success; 101 to 112 show specific messages, 109 opens the
                            // captcha dialog, and any other code falls to the too-many-requests
                            // message.
                            switch (response.resultCode) {
                                case 0:
                                    // 注册成功
                                    String accountEmail = phoneInput.getText();
                                    // The phone number is stored as both the account pref and the
                                    // nickname pref. It is then passed through DensityUtil.encode
                                    // to form the user id used for login, the gesture-password
                                    // check and the user list.
                                    GlobalSettings.setAccountPref(RegisterActivity.this, "accountEmail", accountEmail);
                                    GlobalSettings.setAccountPref(RegisterActivity.this, "nickName", accountEmail); // 注册时默认用账号作为昵称
                                    String userId = DensityUtil.encode(accountEmail);
                                    LoginManager.login(getApplicationContext(), userId);

                                    // 手机已经绑定
                                    UserInfoManager.UserInfo userInfo = new UserInfoManager.UserInfo();
                                    userInfo.isBindPhone = true;
                                    userInfo.authTrade = 2;
                                    UserInfoManager.setUserInfo(RegisterActivity.this, userInfo);

                                    GpStore gpStore = GpStore.getInstance(RegisterActivity.this);
                                    // With no gesture password for this user id, the user goes to
                                    // gesture setup, carrying the back activity name when present
                                    // and an activityFromRegister flag. Otherwise the default site
                                    // opens NewUserSettingActivity and any other site returns to
                                    // the back activity.
                                    if (gpStore.isPasswordBlank(userId)) {
                                        Intent intent = new Intent(RegisterActivity.this, SetupGesturePasswordActivity.class);
                                        String backActivityName = getBackActivity();
                                        if (backActivityName != null) {
                                            intent.putExtra("backActivity", backActivityName);
                                        }
                                        intent.putExtra("activityFromRegister", true);
                                        startActivity(intent);
                                    } else {
                                        if (SiteSettings.isDefaultSite(RegisterActivity.this)) {
                                            BaseActivity.startWithBackActivity(RegisterActivity.this, NewUserSettingActivity.class, null);
                                        } else {
                                            returnToBackActivity();
                                        }
                                    }

                                    // The user is added and the result set before finish,
                                    // whichever screen was started above, so the caller of start
                                    // receives RESULT_OK.
                                    UserManager.getInstance().addUser(accountEmail, userId, RegisterActivity.this);

                                    setResult(RESULT_OK);

                                    finish();
                                    break;
                                case 101:
                                    toast.showResource(R.string.Register_phone_illegal, 3000);
                                    break;
                                case 102:
                                    toast.showResource(R.string.Register_phone_used, 3000);
                                    break;
                                case 103:
                                case 104:
                                case 105:
                                    toast.showResource(R.string.Register_send_message_105, 3000);
                                    break;
                                case 106:
                                    toast.showResource(R.string.Register_send_message_too_frequent, 3000);
                                    break;
                                case 107:
                                    toast.showResource(R.string.Register_captcha_error, 3000);
                                    break;
                                case 108:
                                    toast.showResource(R.string.Register_captcha_invalid, 3000);
                                    break;
                                case 109:
                                    showCaptchaDialog();
                                    break;
                                case 111:
                                    toast.showResource(R.string.Register_message_validation_error, 3000);
                                    break;
                                case 112:
                                    toast.showResource(R.string.Register_request_times_too_many, 3000);
                                    break;
                                default:
                                    toast.showResource(R.string.Register_request_times_too_many, 3000);
                                    break;
                            }
                        }

                        @Override
                        public void onException(QueueItem queueItem, Exception e) {
                            ExceptionHandler.handle(e, RegisterActivity.this);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    sendRequest(request);

                    break;

                case R.id.txt_region:
                    // The country list is requested only while nothing is cached. A reply whose
                    // result is false leaves countryList unchanged and shows no picker, so the
                    // next tap requests it again.
                    if (countryList != null && countryList.size() > 0) {
                        showCountryPicker(countryList);
                    } else {
                        final CountryAreaCodeRequest countryRequest = new CountryAreaCodeRequest();
                        countryRequest.setRequest(new CountryAreaCodeRequest.CountryAreaCodeReq());
                        countryRequest.addListener(new AbstractNetTask() {
                            @Override
                            public void onComplete(NetTask netTask, Object o) {
                                CountryAreaCodeRequest.CountryAreaCodeRes countryRes = (CountryAreaCodeRequest.CountryAreaCodeRes) o;
                                if (countryRes.result) {
                                    // The converted response is cast to the country list and
                                    // cached before the picker opens.
                                    countryList = (ArrayList<CountryInfoRequest.Country>) ((CountryAreaCodeRequest) netTask).getResponseConverted();
                                    showCountryPicker(countryList);
                                }
                            }

                            @Override
                            public void onException(QueueItem queueItem, Exception e) {
                                ExceptionHandler.handle(e, RegisterActivity.this);
                            }
                        });
                        countryRequest.setRunInBackground(false);
                        countryRequest.setBlockUI(true);
                        sendRequest(countryRequest);
                    }

                    break;
                case R.id.txt_agreement:
                    AgreementActivity.start(RegisterActivity.this, 0);
                    break;
            }
        }
    };

    /**
     * Stores the chosen country and shows its name by locale country: the Chinese name for CN, the
     * traditional name for TW, the common name otherwise. It then appends " +" and the dialing
     * code, and writes that code into the region tag read by requests. For example, telephoneCode
     * 1 under an English locale shows the common name followed by " +1".
     */
    SupportStatesFragment.SelectListener countrySelectListener = new SupportStatesFragment.SelectListener() {
        @Override
        public void onStateSelected(CountryInfoRequest.Country option) {
            selectedCountry = option;
            StringBuilder sb = new StringBuilder();

            if (getResources().getConfiguration().locale.getCountry().equals("CN")) { // 简体
                sb.append(option.chineseName);
            } else if (getResources().getConfiguration().locale.getCountry().equals("TW")) { //繁体
                sb.append(option.traditionalName);
            } else { //英文
                sb.append(option.commonName);
            }

            sb.append(" +").append(option.telephoneCode);
            regionText.setText(sb.toString());
            regionText.setTag(option.telephoneCode);
        }
    };

    /**
     * Sends the SMS-code request for the typed phone and region. isCaptchaCode true means the call
     * comes from the captcha dialog: the typed captcha is added and errors appear in the dialog's
     * error text instead of toasts. The send button stays disabled until a failure or an exception
     * re-enables it, or a success starts the countdown.
     */
    final void requestValidateCode(final boolean isCaptchaCode) {
        sendCodeButton.setEnabled(false);

        SendRegisterValidateCodeRequest.SendRegisterValidateCodeReq req = new SendRegisterValidateCodeRequest.SendRegisterValidateCodeReq();
        req.phone = phoneInput.getText();
        req.areaCode = String.valueOf(regionText.getTag());

        // captchaInput exists only after showCaptchaDialog has run, so true is passed only from
        // the dialog's OK button.
        if (isCaptchaCode) {
            req.ranCodeInput = captchaInput.getText().toString();
        }

        final SendRegisterValidateCodeRequest request = new SendRegisterValidateCodeRequest();
        request.setRequest(req);

        request.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask netTask, Object o) {
                SendRegisterValidateCodeRequest.SendRegisterValidateCodeRes result = (SendRegisterValidateCodeRequest.SendRegisterValidateCodeRes) o;
                int resultCode = result.resultCode;

                // The dialog's OK button disabled itself when tapped and is re-enabled on every
                // reply to a captcha send.
                if (isCaptchaCode) {
                    captchaOkButton.setEnabled(true);
                    if (resultCode == 0) {
                        // On success the dialog closes, and focus moves to the SMS-code field with
                        // the keyboard shown after a short delay.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            authCodeInput.setFocusable(true);
                            authCodeInput.requestFocus();
                            showKeyboardDelayed(authCodeInput);
                        }
                        toast.showResource(R.string.Register_send_message_success, 3000);
                        sendCodeButton.startCountdown();
                    } else {
                        sendCodeButton.setEnabled(true);
                        switch (resultCode) {
                            case 101:
                                errorText.setText(R.string.Register_phone_illegal);
                                break;
                            case 102:
                                errorText.setText(R.string.Register_phone_used);
                                break;
                            case 103:
                            case 104:
                            case 105:
                                errorText.setText(R.string.Register_send_message_105);
                                break;
                            case 106:
                                errorText.setText(R.string.Register_send_message_too_frequent);
                                break;
                            case 107:
                                errorText.setText(R.string.Register_captcha_error);
                                break;
                            case 108:
                                errorText.setText(R.string.Register_captcha_invalid);
                                break;
                            // Inside the dialog, a 109 reply shows the captcha-empty message
                            // instead of opening another dialog.
                            case 109:
                                errorText.setText(R.string.Register_captcha_empty);
                                break;
                            default:
                                errorText.setText(R.string.request_fail);
                                break;
                        }
                    }
                } else {
                    if (resultCode == 0) {
                        toast.showResource(R.string.Register_send_message_success, 3000);
                        sendCodeButton.startCountdown();
                    } else {
                        sendCodeButton.setEnabled(true);
                        switch (resultCode) {
                            case 101:
                                toast.showResource(R.string.Register_phone_illegal, 3000);
                                break;
                            case 102:
                                toast.showResource(R.string.Register_phone_used, 3000);
                                break;
                            case 103:
                            case 104:
                            case 105:
                                toast.showResource(R.string.Register_send_message_105, 3000);
                                break;
                            case 106:
                                toast.showResource(R.string.Register_send_message_too_frequent, 3000);
                                break;
                            case 107:
                                toast.showResource(R.string.Register_captcha_error, 3000);
                                break;
                            case 108:
                                toast.showResource(R.string.Register_captcha_invalid, 3000);
                                break;
                            // A 109 reply without a captcha opens the dialog so the user can retry
                            // with one.
                            case 109:
                                showCaptchaDialog();
                                break;
                            default:
                                toast.showResource(R.string.request_fail, 3000);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onException(QueueItem queueItem, Exception e) {
                ExceptionHandler.handle(e, RegisterActivity.this);
                sendCodeButton.setEnabled(true);
            }
        });
        request.setRunInBackground(false);
        request.setBlockUI(true);
        sendRequest(request);

        // 自动获取短信验证码
        SmsCodeReader reader = new SmsCodeReader(this);
        // A new SmsCodeReader starts on each call, right after the request is queued. When it
        // reads a code it fills the SMS field and puts the cursor at the end; that edit also runs
        // formWatcher.
        reader.setListener(new SmsCodeReader.SmsCodeListener() {
            @Override
            public void onCodeReceived(String message) {
                authCodeInput.setText(message); // 输入验证码
                authCodeInput.setSelection(message.length());
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // The parent handles back first; if restoreUserOnBack is set, UserManager then switches to
        // the user it reports as current.
        super.onBackPressed();

        if (restoreUserOnBack) {
            User user = UserManager.getInstance().getCurrentUser(this);
            UserManager.getInstance().switchUser(this, user);
        }
    }

    @Override
    protected void onPause() {
        // Dismisses and drops the captcha dialog whenever the screen pauses; a later 109 reply
        // builds a new one.
        super.onPause();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Builds a non-cancelable dialog without the builder's own buttons, wires its OK, close and
     * refresh views to captchaClickListener, and loads the captcha image. The captcha URL is one
     * of two HttpRequester base URLs, chosen by whether the default site is active, with
     * /user/captcha.do appended. Each call replaces the dialog and the captcha view references.
     */
    final void showCaptchaDialog() {
        loadingDialog = new DialogBuilder(this);
        loadingDialog.disableCancelable();
        loadingDialog.hideButtons();
        View contentView = View.inflate(this, R.layout.dialog_capture, null);
        captchaView = contentView.findViewById(R.id.dialog_captcha_view);
        captchaOkButton = contentView.findViewById(R.id.dialog_btn_ok);
        ImageView captchaCloseView = contentView.findViewById(R.id.clear);
        TextView captchaRefreshView = contentView.findViewById(R.id.captcha_view_refresh);
        errorText = contentView.findViewById(R.id.error_explain);
        captchaInput = contentView.findViewById(R.id.edit_captcha);

        captchaOkButton.setOnClickListener(captchaClickListener);
        captchaCloseView.setOnClickListener(captchaClickListener);
        captchaRefreshView.setOnClickListener(captchaClickListener);

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the previous server error, and OK needs at least 4 characters;
                // for example, a 3-character entry keeps OK disabled.
                errorText.setText("");
                if (captchaInput.getText().length() < 4) {
                    captchaOkButton.setEnabled(false);
                } else {
                    captchaOkButton.setEnabled(true);
                }
            }
        });

        loadingDialog.setContentView(contentView);
        loadingDialog.show();
        captchaView.captchaUrl = (SiteSettings.isDefaultSite(captchaView.getContext()) ? HttpRequester.URL_OKCOIN : HttpRequester.URL_OKCOIN_COM) + "/user/captcha.do";
        captchaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        captchaView.refreshCaptcha();
        showKeyboardDelayed(captchaInput);
    }

    /**
     * OK disables itself and resends the SMS request with the captcha; close dismisses the dialog;
     * refresh reloads the captcha image.
     */
    View.OnClickListener captchaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn_ok:
                    captchaOkButton.setEnabled(false);
                    requestValidateCode(true);
                    break;
                case R.id.clear:
                    loadingDialog.dismiss();
                    break;
                case R.id.captcha_view_refresh:
                    captchaView.refreshCaptcha();
                    break;
            }
        }
    };

    /**
     * Asks the input method to show the keyboard for the given field 100 ms later, through a
     * Handler bound to the calling thread's looper.
     */
    private void showKeyboardDelayed(final EditText editText) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 100);
    }
}
