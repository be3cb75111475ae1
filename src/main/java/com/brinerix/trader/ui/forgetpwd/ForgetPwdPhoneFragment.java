/*
 * First step of the password reset: collects a country code, phone number and image captcha, and
 * asks the server to check them. init builds the view, wires the watchers and fetches a captcha
 * image, and the two text watchers keep the OK button disabled until the input is plausible. A tap
 * on OK sends a UI-blocking request whose result goes to the registered listener as verify type,
 * step value and phone. API error codes from that request turn into toast messages.
 */
package com.brinerix.trader.ui.forgetpwd;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OEdit;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.ResetLoginPwd1Request;
import com.brinerix.trader.request.SendRegisterValidateCodeRequest;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.widget.CaptchaView;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.SelectorCountryView;

/**
 * The first fragment.
 */
public class ForgetPwdPhoneFragment extends MultiStateView {

    private TextView tabFirst;
    private Button okButton;

    OEdit phoneEdit;
    EditText captchaEdit;
    OToast toast;
    CaptchaView captchaView;
    private SelectorCountryView countrySelector;

    /**
     * Receiver of the verified result; may be null, in which case a successful check does nothing
     * further.
     */
    PhoneFragmentListener listener;

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DisplayUtil.hideKeyboard(getContext(), okButton);

            // Phone, area code and captcha text are read at tap time, so the request carries
            // whatever the fields and selector show at that moment.
            ResetLoginPwd1Request.ResetLoginPwd1Req request = new ResetLoginPwd1Request.ResetLoginPwd1Req();
            request.phone = phoneEdit.getText();
            request.areaCode = countrySelector.getCountryCode();
            request.pictureCode = String.valueOf(captchaEdit.getText());

            ResetLoginPwd1Request req = new ResetLoginPwd1Request();
            req.setRequest(request);
            req.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object result) {
                    ResetLoginPwd1Request.ResetLoginPwd1Res res =
                            (ResetLoginPwd1Request.ResetLoginPwd1Res) result;

                    if (listener != null) {
                        // idDocumentType becomes the verify type that picks the next step's input
                        // row, and authTrade becomes the step value; the phone is read again from
                        // the field rather than from the request.
                        listener.onPhoneVerified(res.idDocumentType, res.authTrade, phoneEdit.getText());
                    }
                }

                @Override
                public void onException(QueueItem item, Exception exception) {
                    // Only API errors carrying a code get a specific toast; ExceptionHandler still
                    // runs for every exception, including those.
                    if (exception instanceof HttpRequester.ApiUnknownErrorException) {
                        showResetError(((HttpRequester.ApiUnknownErrorException) exception).errorCode);
                    }
                    ExceptionHandler.handle(exception, ForgetPwdPhoneFragment.this);
                }
            });
            // Sent in the foreground with UI blocking, unlike the captcha fetch, which is marked
            // to run in the background.
            req.setRunInBackground(false);
            req.setBlockUI(true);
            sendRequest(req);
        }
    };

    /**
     * Re-checks the OK button when the captcha changes, using the same rules as phoneWatcher,
     * since either field can make the form complete.
     */
    TextWatcher captchaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For country code 86 the number needs at least 11 characters, so 10 digits keep OK
            // disabled; other codes only need a non-empty number, and every code needs a captcha
            // of 4 or more characters.
            if ("86".equals(countrySelector.getCountryCode()) && phoneEdit.getText().length() < 11) {
                okButton.setEnabled(false);
                return;
            }
            if (StringUtil.isEmpty(phoneEdit.getText())) {
                okButton.setEnabled(false);
                return;
            }

            okButton.setEnabled(captchaEdit.getText().length() >= 4);
        }
    };

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For code 86, input beyond 11 characters is cut back to the first 11 and a toast is
            // shown; a 12-digit paste keeps its first 11 digits.
            if ("86".equals(countrySelector.getCountryCode())) {
                if (phoneEdit.getText().length() > 11) {
                    phoneEdit.setText(phoneEdit.getText().substring(0, 11));
                    toast.showResource(R.string.Register_phone_illegal, 3000);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if ("86".equals(countrySelector.getCountryCode()) && phoneEdit.getText().length() < 11) {
                okButton.setEnabled(false);
                return;
            }
            if (StringUtil.isEmpty(phoneEdit.getText())) {
                okButton.setEnabled(false);
                return;
            }

            okButton.setEnabled(captchaEdit.getText().length() >= 4);
        }
    };

    OnFocusChangeListener phoneFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only warns when leaving the field with a short 86 number; it neither clears the
            // field nor changes OK, which the watchers already keep disabled.
            if (!hasFocus) {
                if ("86".equals(countrySelector.getCountryCode())) {
                    if (phoneEdit.getText().length() < 11) {
                        toast.showResource(R.string.reset_pwd_error_phone, 3000);
                        return;
                    }
                }
            }
        }
    };

    public interface PhoneFragmentListener {
        void onPhoneVerified(int verifyType, int selectStep, String phone);
    }

    public void setOnPhoneFragmentListener(PhoneFragmentListener listener) {
        this.listener = listener;
    }
    
    public ForgetPwdPhoneFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForgetPwdPhoneFragment(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.fragment_forget_pwd_phone);

        countrySelector = (SelectorCountryView) findViewById(R.id.selector_country_view);
        phoneEdit = (OEdit) findViewById(R.id.edit_phone);
        captchaEdit = (EditText) findViewById(R.id.edit_captcha);
        okButton = (Button) findViewById(R.id.btn_ok);
        toast = (OToast) findViewById(R.id.toast);
        tabFirst = (TextView) findViewById(R.id.tab_first);
        captchaView = (CaptchaView) findViewById(R.id.img_captcha);

        // Marks the first tab in the step indicator as current.
        tabFirst.setSelected(true);

        okButton.setOnClickListener(okClickListener);
        phoneEdit.addTextChangedListener(phoneWatcher);
        captchaEdit.addTextChangedListener(captchaWatcher);
        phoneEdit.setOnFocusChangeListener(phoneFocusListener);

        // A captcha image is requested as soon as the view is built.
        getImageCaptcha();
    }

    /**
     * Sends an empty SendRegisterValidateCodeReq, then refreshes captchaView on success and on
     * failure alike.
     */
    private void getImageCaptcha() {
        SendRegisterValidateCodeRequest.SendRegisterValidateCodeReq request =
                new SendRegisterValidateCodeRequest.SendRegisterValidateCodeReq();
        SendRegisterValidateCodeRequest req = new SendRegisterValidateCodeRequest();
        req.setRequest(request);
        req.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                captchaView.refreshCaptcha();
            }

            @Override
            public void onException(QueueItem item, Exception exception) {
                captchaView.refreshCaptcha();
            }
        });
        req.setRunInBackground(true);
        req.setBlockUI(true);
        sendRequest(req);
    }

    /**
     * Maps an API error code to its toast; codes not listed show nothing here. Code 311 also
     * clears phone and captcha and refreshes the image, so the user must retype both and read a
     * new captcha, and the emptied captcha disables OK through its watcher.
     */
    private void showResetError(int code) {
        switch (code) {
            case 100:
                toast.showResource(R.string.reset_pwd_error_100, 3000);
                break;
            case 101:
                toast.showResource(R.string.reset_pwd_error_101, 3000);
                break;
            case 107:
                toast.showResource(R.string.reset_pwd_error_107, 3000);
                break;
            case 108:
                toast.showResource(R.string.reset_pwd_error_108, 3000);
                break;
            case 311:
                phoneEdit.setText("");
                captchaEdit.setText("");
                captchaView.refreshCaptcha();
                toast.showResource(R.string.reset_pwd_error_311, 3000);
                break;
            case 10008:
                toast.showResource(R.string.reset_pwd_error_10008, 3000);
                break;
            case 10216:
                toast.showResource(R.string.reset_pwd_error_10216, 3000);
                break;
            default:
                break;
        }
    }
}
