/*
 * Collects an email address plus the verification inputs required by the user's
 * trade-authentication mode, and submits them as a bind request. initViews inflates the layout,
 * wires listeners and hides the SMS-code or TOTP row according to the stored authTrade value. A
 * text watcher keeps the confirm button enabled only while every visible required field is filled.
 * Leaving the email field checks its format locally, then asks the server about it; the send-code
 * button requests an SMS code; confirm checks the password pair and sends the bind request. Server
 * result codes map to toast messages, and a successful bind is reported through
 * OnBindEmailListener.
 */
package com.brinerix.trader.ui.account.security;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.net.NetTaskListener;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OEdit;
import com.brinerix.trader.R;
import com.brinerix.trader.request.BindEmailRequest;
import com.brinerix.trader.request.CheckEmailRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.SendMsgCodeRequest;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.SecretCodeView;

public class SetBindEmailFragment extends MultiStateView{

    OEdit emailEdit; //edit mailbox
    EditText authCodeEdit; //edit authcode
    SecretCodeView sendCodeView; //obtain authcode button
    OEdit totpEdit; //edit google verification
    OEdit adminPwdEdit; //edit admin password
    OEdit loginPwdEdit;
    OEdit loginPwdAgainEdit;
    View authCodeToptLine;
    View loginPwdLine;
    View loginPwdAgainLine;
    Button okButton; //confirm button

    View authCodeLayout;
    View toptLayout;
    /**
     * These are package-private so the hosting activity can reveal the login password rows and
     * their separators directly.
     */
    LinearLayout loginPwdLayout;
    LinearLayout loginPwdAgainLayout;
    /**
     * Single receiver for a successful bind; each setOnBindEmailListener call replaces it, and it
     * is skipped when null.
     */
    OnBindEmailListener bindEmailListener;

    /**
     * Both constructors defer to MultiStateView; the attrs form is the one used when the view is
     * declared in a layout, as the activity does.
     */
    public SetBindEmailFragment(Context context){
        super(context);
    }

    public SetBindEmailFragment(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Every listener below reads the view fields assigned here, so those fields stay null until
     * this has run.
     */
    @Override
    public final void initViews() {
        super.initViews();

        setContentView(R.layout.fragment_set_bind_email);
        // toast is not declared in this class, so it comes from MultiStateView; every message in
        // this class is shown through it.
        toast = (OToast) findView(R.id.toast);
        emailEdit = (OEdit) findViewById(R.id.edit_email);
        authCodeEdit = (EditText) findViewById(R.id.edit_authcode);
        sendCodeView = (SecretCodeView) findViewById(R.id.view_send_authcode);
        totpEdit = (OEdit) findViewById(R.id.edit_toptCode);
        adminPwdEdit = (OEdit)findViewById(R.id.edit_admin_pwd);
        loginPwdEdit = (OEdit) findViewById(R.id.edit_login_pwd);
        loginPwdAgainEdit = (OEdit) findViewById(R.id.edit_login_pwd_again);
        authCodeToptLine = findViewById(R.id.line_authcode_toptcode);
        loginPwdLine = findViewById(R.id.line_login_pwd);
        loginPwdAgainLine = findViewById(R.id.line_login_pwd_again);
        okButton = (Button) findViewById(R.id.btn_ok);
        loginPwdLayout  = (LinearLayout) findViewById(R.id.ll_login_pwd);
        loginPwdAgainLayout = (LinearLayout) findViewById(R.id.ll_login_pwd_again);

        // The email field gets only a focus listener and not the text watcher, so typing in it
        // does not re-evaluate the confirm button until another watched field changes.
        emailEdit.setOnFocusChangeListener(emailFocusListener);
        loginPwdAgainEdit.setOnFocusChangeListener(pwdAgainFocusListener);
        authCodeEdit.addTextChangedListener(textWatcher);
        totpEdit.addTextChangedListener(textWatcher);
        adminPwdEdit.addTextChangedListener(textWatcher);
        loginPwdEdit.addTextChangedListener(textWatcher);
        loginPwdAgainEdit.addTextChangedListener(textWatcher);
        sendCodeView.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        authCodeLayout = findViewById(R.id.layout_authcode);
        toptLayout = findViewById(R.id.layout_toptcode);
        // authTrade selects the second factor: 0 and 2 hide the TOTP row, 1 hides the SMS-code
        // row, and 3 or any other value shows the TOTP row. The watcher checks visibility before
        // requiring a field, so a row hidden here is never required.
        switch(UserInfoManager.getUserInfo(getContext()).authTrade){
            case 0:
                toptLayout.setVisibility(GONE);
                authCodeToptLine.setVisibility(GONE);
                break;
            case 1:
                authCodeLayout.setVisibility(GONE);
                authCodeToptLine.setVisibility(GONE);
                break;
            case  2:
                toptLayout.setVisibility(GONE);
                authCodeToptLine.setVisibility(GONE);
                break;
            case 3:
            default:
                toptLayout.setVisibility(VISIBLE);
                authCodeToptLine.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Validation happens only when focus leaves the field. A malformed address stops here with the
     * same message as server code 602; a well-formed one is sent to the server, which answers with
     * a result code.
     */
    View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                String email = emailEdit.getText();
                if(!DisplayUtil.isEmail(email)){
                    toast.showResource(R.string.bind_email_error_602, 3000);
                    return;
                }

                CheckEmailRequest.CheckEmailReq req = new CheckEmailRequest.CheckEmailReq();
                req.email = email;

                final CheckEmailRequest body = new CheckEmailRequest();
                body.setRequest(req);
                // The listener runs when the response arrives: onComplete casts the data to the
                // check-response type, and onException passes the error to ExceptionHandler
                // together with this view.
                body.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object data) {
                        CheckEmailRequest.CheckEmailResp resp = (CheckEmailRequest.CheckEmailResp) data;
                        // Each listed code has its own message; any other code shows nothing.
                        switch (resp.resultCode) {
                            case 100:
                                toast.showResource(R.string.bind_email_error_100, 3000);
                                break;
                            case 602:
                                toast.showResource(R.string.bind_email_error_602, 3000);
                                break;
                            case 603:
                                toast.showResource(R.string.bind_email_error_603, 3000);
                                break;
                            case 604:
                                toast.showResource(R.string.bind_email_error_604, 3000);
                                break;
                            case 605:
                                toast.showResource(R.string.bind_email_error_605, 3000);
                                break;
                            case 10008:
                                toast.showResource(R.string.bind_email_error_10008, 3000);
                                break;
                            case 10216:
                                toast.showResource(R.string.bind_email_error_10216, 3000);
                                break;
                            case 114:
                                toast.showResource(R.string.bind_email_error_114, 3000);
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onException(QueueItem listener, Exception exception) {
                        ExceptionHandler.handle(exception, SetBindEmailFragment.this);
                    }
                });
                // Runs in the foreground with the UI blocked while the request is pending; every
                // request in this class uses the same two settings.
                body.setRunInBackground(false);
                body.setBlockUI(true);
                sendRequest(body);
            }
        }
    };

    /**
     * Warns on leaving the repeat field when the two login passwords differ, but blocks nothing;
     * the confirm handler checks the pair again.
     */
    View.OnFocusChangeListener pwdAgainFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                String pwd = loginPwdEdit.getText();
                String pwdAgain = loginPwdAgainEdit.getText();
                if(!pwd.equals(pwdAgain)){
                    toast.showResource(R.string.Register_password_must_match, 3000);
                }
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Hide the keyboard.
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            switch(v.getId()){
                case R.id.view_send_authcode:
                    // Disabled at once so repeated taps cannot queue more code requests; every
                    // failure path, whether a result code or an exception, enables it again.
                    sendCodeView.setEnabled(false);
                    SendMsgCodeRequest.SendMsgCodeReq req = new SendMsgCodeRequest.SendMsgCodeReq();
                    req.type = 39;
                    req.msgType = 0;
                    final SendMsgCodeRequest body = new SendMsgCodeRequest();
                    body.setRequest(req);
                    body.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask task, Object data) {
                            SendMsgCodeRequest.SendMsgCodeRes resp = (SendMsgCodeRequest.SendMsgCodeRes) data ;
                            int resultCode = resp.resultCode;
                            // On success the button is not re-enabled here; startCountdown is left
                            // to govern it from this point.
                            if(resultCode == 0){
                                //Phone message sent successfully
                                    toast.showResource(R.string.Register_send_message_success, 3000);
                                    // Start the count-down
                                    sendCodeView.startCountdown();
                            } else {
                                sendCodeView.setEnabled(true);
                                // Listed codes get a message; any other failure code only
                                // re-enables the button.
                                switch (resultCode) {
                                    case 101:
                                    toast.showResource(R.string.phone_unvalid, 3000);
                                    break;
                                    case 102:
                                    toast.showResource(R.string.phone_exist, 3000);
                                    break;
                                    case 302:
                                    toast.showResource(R.string.phone_binded, 3000);
                                    break;
                                    case 311:
                                    toast.showResource(R.string.user_info_not_find, 3000);
                                    break;
                                    case 314:
                                    toast.showResource(R.string.phone_is_empty, 3000);
                                    break;
                                    case 10008:
                                    toast.showResource(R.string.referer_error, 3000);
                                    break;
                                    case 10216:
                                    toast.showResource(R.string.request_error, 3000);
                                    break;
                                    default:
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onException(QueueItem listener, Exception exception) {
                            ExceptionHandler.handle(exception, SetBindEmailFragment.this);
                            sendCodeView.setEnabled(true);
                        }
                    });
                    body.setRunInBackground(false);
                    body.setBlockUI(true);
                    sendRequest(body);
                    break;
                case R.id.btn_ok:

                    // Checked again here because the focus warning does not stop a submit.
                    String pwd = loginPwdEdit.getText();
                    String pwdAgain = loginPwdAgainEdit.getText();
                    if(!pwd.equals(pwdAgain)){
                        toast.showResource(R.string.Register_password_must_match, 3000);
                        return;
                    }

                    // Every field is sent even when its row is hidden, in which case it carries
                    // whatever that edit holds.
                    BindEmailRequest.BindEmailReq bindReq = new BindEmailRequest.BindEmailReq();
                    bindReq.email = emailEdit.getText();
                    bindReq.totpCode = totpEdit.getText();
                    // authCodeEdit is a plain EditText whose getText returns an Editable, hence
                    // toString; the OEdit fields already return strings.
                    bindReq.phoneCode = authCodeEdit.getText().toString();
                    bindReq.loginPwd = loginPwdEdit.getText();
                    bindReq.tradePwd = adminPwdEdit.getText();
                    final BindEmailRequest bindRequest = new BindEmailRequest();
                    bindRequest.setRequest(bindReq);
                    bindRequest.addListener(new AbstractNetTask() {

                        @Override
                        public void onComplete(NetTask task, Object data) {
                            BindEmailRequest.BindEmailResp resp = (BindEmailRequest.BindEmailResp)data;
                            switch (resp.resultCode) {
                                case 0:
                                    //success
                                    if(bindEmailListener!=null){
                                        // The email is read from the edit when the response
                                        // arrives, not when the request was built, so it is
                                        // whatever the field holds at that moment.
                                        bindEmailListener.onEmailBound(emailEdit.getText());
                                    }
                                    break;
                                case 100:
                                    toast.showResource(R.string.bind_email_error_100, 3000);
                                    break;
                                case 114:
                                    toast.showResource(R.string.bind_email_error_114, 3000);
                                    break;
                                case 166:
                                    toast.showResource(R.string.bind_email_error_166, 3000);
                                    break;
                                case 167:
                                    toast.showResource(R.string.bind_email_error_167, 3000);
                                    break;
                                case 168:
                                    toast.showResource(R.string.bind_email_try_later, 3000);
                                    break;
                                case 169:
                                    toast.showResource(R.string.bind_email_error_169, 3000);
                                    break;

                                case 170:
                                case 171:
                                    // 170 and 171 share this handling: a positive errorNum is
                                    // formatted into the google_code_error message, so errorNum 2
                                    // fills its placeholder with 2; zero or less falls back to the
                                    // try-later message.
                                    if(resp.errorNum > 0){
                                        toast.show(String.format(getContext().getString(R.string.google_code_error), resp.errorNum), 3000);
                                    }else{
                                        toast.showResource(R.string.bind_email_try_later, 3000);
                                    }
                                    break;

                                case 172:
                                    toast.showResource(R.string.bind_email_try_later, 3000);
                                    break;
                                case 173:
                                    toast.showResource(R.string.bind_email_error_173, 3000);
                                    break;
                                case 174:
                                    // Same pattern for the SMS code: an errorNum above zero goes
                                    // into sms_code_error, otherwise the try-later message is
                                    // shown.
                                    if(resp.errorNum > 0){
                                        toast.show(String.format(getContext().getString(R.string.sms_code_error), resp.errorNum), 3000);
                                    }else{
                                        toast.showResource(R.string.bind_email_try_later, 3000);
                                    }
                                    break;
                                case 177:
                                    toast.showResource(R.string.bind_email_error_177, 3000);
                                    break;
                                case 179:
                                    toast.showResource(R.string.bind_email_error_179, 3000);
                                    break;
                                case 185:
                                    toast.showResource(R.string.bind_email_error_185, 3000);
                                    break;
                                // 601 and 602 share one message, which is also the one shown for a
                                // locally malformed address.
                                case 601:
                                case 602:
                                    toast.showResource(R.string.bind_email_error_602, 3000);
                                    break;
                                case 603:
                                    toast.showResource(R.string.bind_email_error_603, 3000);
                                    break;
                                case 604:
                                    toast.showResource(R.string.bind_email_error_604, 3000);
                                    break;
                                case 605:
                                    toast.showResource(R.string.bind_email_error_605, 3000);
                                    break;
                                case 10008:
                                    toast.showResource(R.string.bind_email_error_10008, 3000);
                                    break;
                                case 10216:
                                    toast.showResource(R.string.bind_email_error_10216, 3000);
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onException(QueueItem listener, Exception exception) {
                            ExceptionHandler.handle(exception, SetBindEmailFragment.this);
                        }
                    });

                    bindRequest.setRunInBackground(false);
                    bindRequest.setBlockUI(true);
                    sendRequest(bindRequest);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only afterTextChanged does any work; this watcher is attached to every input except the
     * email field.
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
            // Checks run in order, and the first empty required field disables the button and
            // returns; the button is enabled only when all of them pass. Example: authTrade 0
            // hides the TOTP row, so with the email, SMS code and admin password filled and the
            // login rows hidden, the button is enabled even though the TOTP field is empty.
            if(StringUtil.isEmpty(emailEdit.getText())){
                okButton.setEnabled(false);
                return;
            }

            if(authCodeLayout.getVisibility() == VISIBLE && TextUtils.isEmpty(authCodeEdit.getText())){
                okButton.setEnabled(false);
                return;
            }

            if(toptLayout.getVisibility() == VISIBLE && TextUtils.isEmpty(totpEdit.getText())){
                okButton.setEnabled(false);
                return;
            }

            // The admin password is required in every authTrade mode, since this class never hides
            // its row.
            if(TextUtils.isEmpty(adminPwdEdit.getText())){
                okButton.setEnabled(false);
                return;
            }

            // The login password rows count only when the activity has made them visible.
            if(loginPwdLayout.getVisibility() == VISIBLE && TextUtils.isEmpty(loginPwdEdit.getText())){
                okButton.setEnabled(false);
                return;
            }

            if(loginPwdAgainLayout.getVisibility() == VISIBLE && TextUtils.isEmpty(loginPwdAgainEdit.getText())){
                okButton.setEnabled(false);
                return;
            }

            okButton.setEnabled(true);
        }
    };

    /**
     * Keeps a single listener; a later call replaces it, and null leaves a successful bind without
     * notification.
     */
    public void setOnBindEmailListener(OnBindEmailListener l) {
        this.bindEmailListener = l;
    }

    /**
     * Notified once per successful bind response, with the current text of the email field.
     */
    public interface OnBindEmailListener {
        void onEmailBound(String email);
    }
}
