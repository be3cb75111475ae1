/*
 * Sets the user's trade password, guarded by a phone code, a TOTP code, or both, depending on
 * userInfo.authTrade. onCreate hides the code rows the user does not use. inputWatcher keeps OK
 * disabled until both password fields and every visible code field meet their length rules.
 * clickListener handles the send-code view and OK, checks that the two passwords match, and sends
 * a ModifyPwdRequest. A reply code of 0 marks isSetTradePwd in cached user info and finishes,
 * which SecurityCenterActivity's onStart then reflects. Other known codes each show a toast.
 */
package com.brinerix.trader.ui.account.security;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.o.android.net.NetTask;
import com.o.android.net.AbstractNetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OEdit;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.ModifyPwdRequest;
import com.brinerix.trader.request.SendMsgCodeRequest;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.SecretCodeView;

public class SetAdminPwdActivity extends LoginRequiredActivity
{
    OEdit newPasswordInput;
    OEdit confirmPasswordInput;
    EditText phoneCodeInput;
    SecretCodeView sendAuthCodeView;
    OEdit totpCodeInput;
    /**
     * Divider between the phone-code and TOTP rows, hidden whenever either row is hidden.
     */
    View authcodeTotpLine;
    Button confirmButton;
    /**
     * Visibility of these two rows decides which code fields inputWatcher requires.
     */
    View authcodeLayout;
    View totpLayout;

    /**
     * Re-evaluated after any edit in the four watched fields; it only enables or disables OK and
     * never validates content.
     */
    TextWatcher inputWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Both passwords need at least 6 characters; e.g. "abc123" with confirm "abc12" keeps
            // OK disabled.
            if(newPasswordInput.getText().length() < 6)
            {
                confirmButton.setEnabled(false);
                return;
            }
            if(confirmPasswordInput.getText().length() < 6)
            {
                confirmButton.setEnabled(false);
                return;
            }
            // A visible phone-code row needs at least 6 characters, while a visible TOTP row only
            // needs to be non-empty; hidden rows are ignored.
            if(authcodeLayout.getVisibility() == View.VISIBLE)
            {
                if(phoneCodeInput.getText().length() < 6)
                {
                    confirmButton.setEnabled(false);
                    return;
                }
            }
            if(totpLayout.getVisibility() == View.VISIBLE)
            {
                if(TextUtils.isEmpty(totpCodeInput.getText()))
                {
                    confirmButton.setEnabled(false);
                    return;
                }
            }
            confirmButton.setEnabled(true);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // hide the soft input box
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(v.getWindowToken(), 0);

            // The keyboard is hidden first for both the send-code view and OK.
            switch (v.getId())
            {
                case R.id.view_send_authcode:
                    sendAuthCodeRequest();
                    break;

                case R.id.btn_ok:
                    boolean haveError = false;

                    // Length rules were already enforced by inputWatcher, so OK only checks that
                    // both entries match; a mismatch shows a toast and sends nothing.
                    if(!TextUtils.equals(newPasswordInput.getText(), confirmPasswordInput.getText()))
                    {
                        haveError = true;
                        toast.showResource(R.string.Register_password_must_match, 3000);
                    }
                    if(!haveError)
                    {
                        ModifyPwdRequest.ModifyPwdReq req = new ModifyPwdRequest.ModifyPwdReq();
                        req.pwdType = 2;
                        req.newPwd = newPasswordInput.getText();
                        req.reNewPwd = confirmPasswordInput.getText();
                        // Both code fields are always sent, even when their row is hidden,
                        // carrying whatever text they hold, empty if untouched.
                        req.totpCode = totpCodeInput.getText();
                        req.phoneCode = phoneCodeInput.getText().toString();

                        ModifyPwdRequest request = new ModifyPwdRequest();
                        request.setRequest(req);
                        request.addListener(new AbstractNetTask()
                        {
                            @Override
                            public void onComplete(NetTask task, Object result)
                            {
                                ModifyPwdRequest.ModifyPwdRes res = (ModifyPwdRequest.ModifyPwdRes) result;
                                switch (res.resultCode)
                                {
                                    // Cached user info is updated before finishing so the security
                                    // screen shows the password as set without another server
                                    // call.
                                    case 0:
                                        UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(SetAdminPwdActivity.this);
                                        userInfo.isSetTradePwd = true;
                                        UserInfoManager.setUserInfo(SetAdminPwdActivity.this, userInfo);
                                        finish();
                                        break;

                                    // Codes 162 through 176 each map to their own message and
                                    // leave the screen open; any other non-zero code falls to
                                    // default and shows nothing.
                                    case 162:
                                        toast.showResource(R.string.SetAdminPwd_error_162, 3000);
                                        break;
                                    case 163:
                                        toast.showResource(R.string.SetAdminPwd_error_163, 3000);
                                        break;
                                    case 164:
                                        toast.showResource(R.string.SetAdminPwd_error_164, 3000);
                                        break;
                                    case 165:
                                        toast.showResource(R.string.SetAdminPwd_error_165, 3000);
                                        break;
                                    case 166:
                                        toast.showResource(R.string.SetAdminPwd_error_166, 3000);
                                        break;
                                    case 167:
                                        toast.showResource(R.string.SetAdminPwd_error_167, 3000);
                                        break;
                                    case 168:
                                        toast.showResource(R.string.SetAdminPwd_error_168, 3000);
                                        break;
                                    case 169:
                                        toast.showResource(R.string.SetAdminPwd_error_169, 3000);
                                        break;
                                    case 170:
                                        toast.showResource(R.string.SetAdminPwd_error_170, 3000);
                                        break;
                                    case 171:
                                        toast.showResource(R.string.SetAdminPwd_error_171, 3000);
                                        break;
                                    case 172:
                                        toast.showResource(R.string.SetAdminPwd_error_172, 3000);
                                        break;
                                    case 173:
                                        toast.showResource(R.string.SetAdminPwd_error_173, 3000);
                                        break;
                                    case 174:
                                        toast.showResource(R.string.SetAdminPwd_error_174, 3000);
                                        break;
                                    case 175:
                                        toast.showResource(R.string.SetAdminPwd_error_175, 3000);
                                        break;
                                    case 176:
                                        toast.showResource(R.string.SetAdminPwd_error_176, 3000);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onException(QueueItem qi, Exception e)
                            {
                                ExceptionHandler.handle(e, SetAdminPwdActivity.this);
                            }
                        });
                        request.setRunInBackground(false);
                        request.setBlockUI(true);
                        sendRequest(request);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_admin_pwd);

        // Assigns the toast field inherited from the base activity, which all messages on this
        // screen use.
        toast = (OToast) findViewById(R.id.toast);

        newPasswordInput = (OEdit) findViewById(R.id.edit_pwd);
        confirmPasswordInput = (OEdit) findViewById(R.id.edit_pwd_confirm);
        phoneCodeInput = (EditText) findViewById(R.id.edit_authcode);
        sendAuthCodeView = (SecretCodeView) findViewById(R.id.view_send_authcode);
        totpCodeInput = (OEdit) findViewById(R.id.edit_toptCode);
        authcodeTotpLine = findViewById(R.id.line_authcode_toptcode);
        confirmButton = (Button) findViewById(R.id.btn_ok);

        newPasswordInput.addTextChangedListener(inputWatcher);
        confirmPasswordInput.addTextChangedListener(inputWatcher);
        phoneCodeInput.addTextChangedListener(inputWatcher);
        totpCodeInput.addTextChangedListener(inputWatcher);
        sendAuthCodeView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        authcodeLayout = findViewById(R.id.layout_authcode);
        totpLayout = findViewById(R.id.layout_toptcode);
        UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(this);
        // authTrade 0 hides the phone-code row and falls through to also hide TOTP and the
        // divider, so no code is asked for. A value of 2 keeps only the phone code, and 1 keeps
        // only TOTP. Any other value leaves both rows visible.
        switch(userInfo.authTrade)
        {
            case 0:
                authcodeLayout.setVisibility(View.GONE);
                // falls through: also hide the TOTP input
            case 2:
                totpLayout.setVisibility(View.GONE);
                authcodeTotpLine.setVisibility(View.GONE);
                break;
            case 1:
                authcodeLayout.setVisibility(View.GONE);
                authcodeTotpLine.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Requests a phone code for this screen. The view is disabled at once so repeated taps send
     * nothing more. Success shows a toast and starts the view's countdown. Any failure or
     * exception re-enables it for another try.
     */
    private void sendAuthCodeRequest()
    {
        sendAuthCodeView.setEnabled(false);// disable the button
        SendMsgCodeRequest.SendMsgCodeReq req = new SendMsgCodeRequest.SendMsgCodeReq();
        req.type = 4;
        req.msgType = 0;
        SendMsgCodeRequest request = new SendMsgCodeRequest();
        request.setRequest(req);
        request.addListener(new AbstractNetTask()
        {
            @Override
            public void onComplete(NetTask task, Object result)
            {
                SendMsgCodeRequest.SendMsgCodeRes res = (SendMsgCodeRequest.SendMsgCodeRes) result;
                if (res.resultCode == 0)
                {
                    toast.showResource(R.string.Register_send_message_success, 3000);
                    sendAuthCodeView.startCountdown();
                }
                else
                {
                    sendAuthCodeView.setEnabled(true);// enable the button
                    // Codes 100, 172 and 184 show specific messages; other non-zero codes
                    // re-enable the view silently.
                    switch (res.resultCode)
                    {
                        case 100:
                            toast.showResource(R.string.request_fail, 3000);
                            break;
                        case 172:
                            toast.showResource(R.string.msg_mistyped, 3000);
                            break;
                        case 184:
                            toast.showResource(R.string.phone_not_binding, 3000);
                            break;
                    }
                }
            }

            @Override
            public void onException(QueueItem qi, Exception e)
            {
                ExceptionHandler.handle(e, SetAdminPwdActivity.this);
                sendAuthCodeView.setEnabled(true);// enable the button
            }
        });
        request.setRunInBackground(false);
        request.setBlockUI(true);
        sendRequest(request);
    }
}
