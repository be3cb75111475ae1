/*
 * Last step of the password reset: takes a new password twice, an SMS code and, when shown, a
 * Google code, and sends them with the phone to the server. The activity makes it visible, sets
 * phone and the Google row's visibility, and calls getFouc, which also sends an SMS code request;
 * further codes can be requested from sendCodeView. One text watcher shared by all four inputs
 * gates the OK button. On result code 0 a dialog is shown, and confirming it tells the listener
 * the reset is done.
 */
package com.brinerix.trader.ui.forgetpwd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OEdit;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.ResetLoginPwd3Request;
import com.brinerix.trader.request.SendMsgCodeRequest;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.SecretCodeView;

/**
 * The third fragment.
 */
public class ForgetPwdSetFragment extends MultiStateView {

    private TextView tabFirst;
    private TextView tabSecond;
    private TextView tabThird;
    private OEdit pwdEdit;
    private OEdit pwdConfirmEdit;
    private EditText authCodeEdit;
    /**
     * Tappable view that requests an SMS code; its enabled state is managed by sendAuthCode and
     * its result handler.
     */
    private SecretCodeView sendCodeView; //发送验证码
    private OEdit googleCodeEdit;
    private Button okButton;
    OToast toast;
    /**
     * Shown or hidden by the activity from the step value; its visibility also decides whether the
     * Google code is required and sent.
     */
    LinearLayout googleCodeLayout;
    View authCodeDivider;

    SetPwdFragmentListener listener;

    /**
     * Phone number supplied by the activity; sent as-is in both the reset request and the SMS code
     * request.
     */
    String phone;

    /**
     * On leaving the password field with fewer than 6 characters, this only shows a toast; the
     * button check in inputWatcher needs just a non-empty password.
     */
    OnFocusChangeListener pwdFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (pwdEdit.getText().length() < 6) {
                    toast.showResource(R.string.SetAdminPwd_error_162, 3000);
                    return;
                }
            }
        }
    };

    OnFocusChangeListener confirmFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Two independent checks on blur: a short confirmation and a mismatch each show their
            // own toast, so both can fire on one blur.
            if (!hasFocus) {
                if (pwdConfirmEdit.getText().length() < 6) {
                    toast.showResource(R.string.SetAdminPwd_error_162, 3000);
                }
            }

            if (!hasFocus) {
                if (!pwdEdit.getText().equals(pwdConfirmEdit.getText())) {
                    toast.showResource(R.string.Register_password_must_match, 3000);
                }
            }
        }
    };

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The match check is the only one repeated on tap; lengths are left to inputWatcher,
            // which has already enabled the button.
            if (!pwdEdit.getText().equals(pwdConfirmEdit.getText())) {
                toast.showResource(R.string.Register_password_must_match, 3000);
                return;
            }

            // The phone comes from the field the activity sets, not from any input in this view.
            ResetLoginPwd3Request.ResetLoginPwd3Req request = new ResetLoginPwd3Request.ResetLoginPwd3Req();
            request.phone = phone;

            // The TOTP code is sent only while its row is visible, so a hidden row leaves totpCode
            // unset even if the field holds text.
            if (googleCodeLayout.getVisibility() == View.VISIBLE) {
                request.totpCode = googleCodeEdit.getText();
            }

            request.passwordType = 1; // 1表示登录密码

            // phoneCode is the SMS code typed here; newPassword and newPassword2 carry both
            // entries, already checked to match.
            request.phoneCode = authCodeEdit.getText().toString();
            request.newPassword = pwdEdit.getText();
            request.newPassword2 = pwdConfirmEdit.getText();

            ResetLoginPwd3Request req = new ResetLoginPwd3Request();
            req.setRequest(request);
            req.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask task, Object result) {
                    ResetLoginPwd3Request.ResetLoginPwd3Res res =
                            (ResetLoginPwd3Request.ResetLoginPwd3Res) result;

                    // Result codes other than 0 map to their toasts; a code not listed shows
                    // nothing and leaves the form as it is.
                    switch (res.resultCode) {
                        case 0:
                            // Success builds a dialog from dialog_forget_pwd_title, with
                            // forget_pwd_dialog_button as the positive text and 0 passed as the
                            // negative text.
                            DialogBuilder builder = new DialogBuilder(getContext());
                            View customView = View.inflate(getContext(), R.layout.dialog_forget_pwd_title, null);
                            builder.setContentView(customView);
                            builder.setPositiveText(R.string.forget_pwd_dialog_button);
                            builder.setNegativeText(0);
                            builder.setListener(new DialogBuilder.DialogListener() {
                                @Override
                                public boolean onPositive(DialogBuilder dialog) {
                                    // Confirming this dialog is the only path to onPasswordReset,
                                    // which the activity answers by finishing.
                                    if (listener != null) {
                                        listener.onPasswordReset();
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onNegative() {
                                    return false;
                                }
                            });
                            builder.show();

                            break;

                        case 162:
                            toast.showResource(R.string.reset_pwd_error_162, 3000);
                            break;
                        case 100:
                            toast.showResource(R.string.reset_pwd_error_100, 3000);
                            break;
                        case 101:
                            toast.showResource(R.string.reset_pwd_error_101, 3000);
                            break;
                        case 311:
                            toast.showResource(R.string.reset_pwd_error_311, 3000);
                            break;
                        case 163:
                            toast.showResource(R.string.reset_pwd_error_163, 3000);
                            break;
                        case 166:
                            toast.showResource(R.string.reset_pwd_error_166, 3000);
                            break;
                        case 168:
                            toast.showResource(R.string.reset_pwd_error_168, 3000);
                            break;
                        case 169:
                            toast.showResource(R.string.reset_pwd_error_169, 3000);
                            break;
                        case 170:
                            toast.showResource(R.string.reset_pwd_error_170, 3000);
                            break;
                        case 171:
                            toast.showResource(R.string.reset_pwd_error_171, 3000);
                            break;
                        case 172:
                            toast.showResource(R.string.reset_pwd_error_172, 3000);
                            break;
                        case 173:
                            toast.showResource(R.string.reset_pwd_error_173, 3000);
                            break;
                        case 174:
                            toast.showResource(R.string.reset_pwd_error_174, 3000);
                            break;
                        case 10216:
                            toast.showResource(R.string.reset_pwd_error_10216, 3000);
                            break;
                        case 10008:
                            toast.showResource(R.string.reset_pwd_error_10008, 3000);
                            break;
                    }
                }

                @Override
                public void onException(QueueItem item, Exception exception) {
                    // Transport or API failures go to the shared ExceptionHandler; none of the
                    // result-code toasts above are shown then.
                    ExceptionHandler.handle(exception, ForgetPwdSetFragment.this);
                }
            });
            // Foreground and UI-blocking, the same settings as the SMS code request.
            req.setRunInBackground(false);
            req.setBlockUI(true);
            sendRequest(req);
        }
    };

    /**
     * Shared by all four inputs, so editing any of them re-evaluates the whole form.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // OK is enabled only when both passwords are non-empty, the SMS code has at least 6
            // characters and, while the Google row is visible, the Google code has at least 6; a
            // 5-character SMS code keeps it disabled regardless of the rest.
            if (pwdEdit.getText().length() <= 0) {
                okButton.setEnabled(false);
                return;
            }

            if (pwdConfirmEdit.getText().length() <= 0) {
                okButton.setEnabled(false);
                return;
            }

            if (authCodeEdit.getText().length() < 6) {
                okButton.setEnabled(false);
                return;
            }

            // Visibility is read only when text changes, so showing or hiding the row by itself
            // does not re-run this check.
            if (googleCodeLayout.getVisibility() == View.VISIBLE && googleCodeEdit.getText().length() < 6) {
                okButton.setEnabled(false);
                return;
            }

            okButton.setEnabled(true);
        }
    };

    /**
     * Each tap on sendCodeView sends a new SMS code request through sendAuthCode.
     */
    View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendAuthCode();
        }
    };

    public interface SetPwdFragmentListener {
        void onPasswordReset();
    }

    public void setOnSetPwdFragmentListener(SetPwdFragmentListener listener) {
        this.listener = listener;
    }

    public ForgetPwdSetFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForgetPwdSetFragment(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.fragment_forget_pwd_set);

        pwdEdit = (OEdit) findViewById(R.id.edit_pwd);
        pwdConfirmEdit = (OEdit) findViewById(R.id.edit_pwd_confirm);
        authCodeEdit = (EditText) findViewById(R.id.edit_authcode);
        googleCodeEdit = (OEdit) findViewById(R.id.edit_googleCode);

        okButton = (Button) findViewById(R.id.btn_ok);
        toast = (OToast) findViewById(R.id.toast);
        tabFirst = (TextView) findViewById(R.id.tab_first);
        tabSecond = (TextView) findViewById(R.id.tab_second);
        tabThird = (TextView) findViewById(R.id.tab_third);
        authCodeDivider = findViewById(R.id.line_authcode_toptcode);
        googleCodeLayout = (LinearLayout) findViewById(R.id.layout_googlecode);
        sendCodeView = (SecretCodeView) findViewById(R.id.view_send_authcode);

        sendCodeView.setOnClickListener(sendCodeClickListener);
        okButton.setOnClickListener(okClickListener);
        pwdEdit.addTextChangedListener(inputWatcher);
        pwdConfirmEdit.addTextChangedListener(inputWatcher);
        authCodeEdit.addTextChangedListener(inputWatcher);
        googleCodeEdit.addTextChangedListener(inputWatcher);
        // Focus warnings are attached to the two password fields only.
        pwdEdit.setOnFocusChangeListener(pwdFocusListener);
        pwdConfirmEdit.setOnFocusChangeListener(confirmFocusListener);


        // Updates the step indicator: the first tab is unselected, the second gets the done icon
        // and the third becomes current.
        tabFirst.setSelected(false);
        Drawable drawable = getResources().getDrawable(R.drawable.forget_pwd_2_done);
        // setCompoundDrawables draws the drawable at its own bounds, so they are set to its
        // minimum size first; with unset, empty bounds the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tabSecond.setCompoundDrawables(null, drawable, null, null);
        tabThird.setSelected(true);
    }

    /**
     * Requests an SMS code for phone. The send view is disabled first and stays disabled on
     * success while its countdown starts; every other result code and any exception re-enable it,
     * and the default case covers unlisted codes with a generic toast.
     */
    void sendAuthCode() {
        sendCodeView.setEnabled(false);

        SendMsgCodeRequest.SendMsgCodeReq request = new SendMsgCodeRequest.SendMsgCodeReq();
        request.type = 62;
        request.msgType = 0;
        request.phone = phone;

        SendMsgCodeRequest req = new SendMsgCodeRequest();
        req.setRequest(request);
        req.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                SendMsgCodeRequest.SendMsgCodeRes res = (SendMsgCodeRequest.SendMsgCodeRes) result;
                switch (res.resultCode) {
                    // Only success leaves sendCodeView disabled and starts its countdown.
                    case 0:
                        toast.showResource(R.string.Register_send_message_success, 3000);
                        sendCodeView.startCountdown();
                        break;

                    case 101:
                        sendCodeView.setEnabled(true);
                        toast.showResource(R.string.phone_unvalid, 3000);
                        break;

                    case 102:
                        sendCodeView.setEnabled(true);
                        toast.showResource(R.string.phone_exist, 3000);
                        break;

                    case 302:
                        sendCodeView.setEnabled(true);
                        toast.showResource(R.string.phone_binded, 3000);
                        break;

                    case 311:
                        sendCodeView.setEnabled(true);
                        toast.showResource(R.string.user_info_not_find, 3000);
                        break;

                    case 314:
                        sendCodeView.setEnabled(true);
                        toast.showResource(R.string.phone_is_empty, 3000);
                        break;

                    case 10008:
                        sendCodeView.setEnabled(true);
                        toast.showResource(R.string.referer_error, 3000);
                        break;

                    case 10216:
                        sendCodeView.setEnabled(true);
                        toast.showResource(R.string.request_error, 3000);
                        break;

                    default:
                        sendCodeView.setEnabled(true);
                        toast.showResource(R.string.request_fail, 3000);
                }
            }

            @Override
            public void onException(QueueItem item, Exception exception) {
                ExceptionHandler.handle(exception, ForgetPwdSetFragment.this);
                // Re-enabled after the handler runs so another code can be requested.
                sendCodeView.setEnabled(true);
            }
        });

        req.setRunInBackground(false);
        req.setBlockUI(true);
        sendRequest(req);
    }

    /**
     * Called by the activity when this step appears: focuses the password field, toggles the soft
     * keyboard and sends one SMS code request at once, so each entry into this step triggers a new
     * code request.
     */
    public void getFouc() {
        pwdEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) pwdEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput with show flags 0 and HIDE_NOT_ALWAYS flips the keyboard's current state
        // rather than forcing it open.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);

        sendAuthCode();
    }
}
