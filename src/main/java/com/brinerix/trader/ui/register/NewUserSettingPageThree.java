/*
 * Third setup page, where the user sets a trade password. When built, it asks the server for
 * updated user info. On request it sends a message code, and it submits the new password together
 * with that code. Both actions go through one click listener that hides the keyboard and then
 * dispatches by view id. Each request reports through AbstractNetTask callbacks that show a toast
 * chosen by result code. A successful password change sets isSetTradePwd in the stored user info
 * and then calls the page listener, which is the only way this page moves the flow on.
 */
package com.brinerix.trader.ui.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.ModifyPwdRequest;
import com.brinerix.trader.request.SendMsgCodeRequest;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.SecretCodeView;

public class NewUserSettingPageThree extends MultiStateView {

    public interface OnPageThreeListener {
        void onSuccess();
    }

    EditText pwdInput;
    EditText confirmPwdInput;
    EditText authCodeInput;
    SecretCodeView sendCodeView;
    private Button submitButton;
    OToast toast;

    public NewUserSettingPageThree(Context context) {
        super(context);
    }

    public NewUserSettingPageThree(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView() {
        super.initView();

        this.setContentView(R.layout.new_user_setting_page_three);

        // Queued when the page is built, before any input is read. No listener is attached to this
        // request here.
        this.sendRequest(GetAssetsRequest.getUpdateUserInfoRequest());

        // Every view below is looked up in the layout set just above, so setContentView has to
        // come first.
        toast = (OToast) findView(R.id.info);
        pwdInput = (EditText) findViewById(R.id.edit_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.edit_pwd_confirm);
        authCodeInput = (EditText) findViewById(R.id.edit_authcode);
        sendCodeView = (SecretCodeView) findViewById(R.id.view_send_authcode);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // Both buttons share clickListener, which tells them apart by id.
        sendCodeView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    public void setOnPageThreeListener(OnPageThreeListener listener) {
        this.listener = listener;
    }

    /**
     * Called only after a result code of 0 from the password request. While null, success saves
     * the flag but does not leave the page.
     */
    OnPageThreeListener listener;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hide the soft keyboard before handling the click
            View focusView = v;
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Passing 0 as flags hides the keyboard whether it was opened implicitly or
            // explicitly.
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);

            // A view with any other id only has the keyboard hidden.
            switch (v.getId()) {
                case R.id.view_send_authcode:
                    sendAuthcode();
                    break;
                case R.id.btn_submit:
                    setTradePwd();
                    break;
            }
        }
    };

    /**
     * Disables the send view until a response arrives, so repeated taps cannot queue extra
     * requests. The view is re-enabled on any failure; on success the countdown takes over.
     */
    private void sendAuthcode() {
        final NewUserSettingPageThree page = this;
        sendCodeView.setEnabled(false);

        SendMsgCodeRequest.SendMsgCodeReq body = new SendMsgCodeRequest.SendMsgCodeReq();
        // Fixed type and msgType values, sent with every code request from this page.
        body.type = 4;
        body.msgType = 0;

        SendMsgCodeRequest request = new SendMsgCodeRequest();
        request.setRequest(body);
        request.addListener(new AbstractNetTask() {
            @Override
            public final void onComplete(NetTask paramNetTask, Object paramObject) {
                SendMsgCodeRequest.SendMsgCodeRes res = (SendMsgCodeRequest.SendMsgCodeRes) paramObject;
                // The first switch handles success and returns. Every other code re-enables the
                // send view and falls through to the second switch, which only picks the message.
                // Example: resultCode 184 re-enables the view, then shows phone_not_binding.
                switch (res.resultCode) {
                    case 0:
                        page.toast.showResource(R.string.Register_send_message_success, 3000);
                        page.sendCodeView.startCountdown();
                        return;
                    default:
                        page.sendCodeView.setEnabled(true);
                }
                switch (res.resultCode) {
                    // Code 100 and any code not listed show the same request_fail message.
                    case 100:
                        page.toast.showResource(R.string.request_fail, 3000);
                        return;
                    case 172:
                        page.toast.showResource(R.string.msg_mistyped, 3000);
                        return;
                    case 184:
                        page.toast.showResource(R.string.phone_not_binding, 3000);
                        return;
                    default:
                        page.toast.showResource(R.string.request_fail, 3000);
                }
            }

            @Override
            public final void onException(QueueItem paramQueueItem, Exception paramException) {
                // An exception goes to the shared handler with this page, and the send view is
                // enabled again so the user can retry.
                ExceptionHandler.handle(paramException, page);
                page.sendCodeView.setEnabled(true);
            }
        });
        // The password request in setTradePwd sets both of these flags the same way.
        request.setRunInBackground(false);
        request.setBlockUI(true);
        this.sendRequest(request);
    }

    /**
     * The only local check is that the two password fields match, compared by content. Two empty
     * fields are equal and pass, so checks on length and the code are left to the server's result
     * codes.
     */
    private void setTradePwd() {
        boolean valid = true;
        if (!TextUtils.equals(pwdInput.getText(), confirmPwdInput.getText())) {
            toast.showResource(R.string.Register_password_must_match, 3000);
            valid = false;
        }
        // On a mismatch nothing is sent and only the toast is shown.
        if (valid) {
            final NewUserSettingPageThree page = this;

            ModifyPwdRequest.ModifyPwdReq body = new ModifyPwdRequest.ModifyPwdReq();
            // pwdType 2 is sent unchanged with every request from this page.
            body.pwdType = 2;
            // Both password fields are sent, so the server also receives the confirmation, along
            // with the message code the user typed.
            body.newPwd = page.pwdInput.getText().toString();
            body.reNewPwd = page.confirmPwdInput.getText().toString();
            body.phoneCode = page.authCodeInput.getText().toString();

            ModifyPwdRequest request = new ModifyPwdRequest();
            request.setRequest(body);
            request.addListener(new AbstractNetTask() {
                @Override
                public final void onComplete(NetTask paramNetTask, Object paramObject) {
                    ModifyPwdRequest.ModifyPwdRes res = (ModifyPwdRequest.ModifyPwdRes) paramObject;
                    // Codes 162 to 176 each map to the SetAdminPwd_error string with the same
                    // number, 0 means success, and any other code shows bind_phone_error_100.
                    // Example: resultCode 170 shows SetAdminPwd_error_170 and the page stays where
                    // it is.
                    switch (res.resultCode) {
                        case 162:
                            page.toast.showResource(R.string.SetAdminPwd_error_162, 3000);
                            return;
                        case 163:
                            page.toast.showResource(R.string.SetAdminPwd_error_163, 3000);
                            return;
                        case 164:
                            page.toast.showResource(R.string.SetAdminPwd_error_164, 3000);
                            return;
                        case 165:
                            page.toast.showResource(R.string.SetAdminPwd_error_165, 3000);
                            return;
                        case 166:
                            page.toast.showResource(R.string.SetAdminPwd_error_166, 3000);
                            return;
                        case 167:
                            page.toast.showResource(R.string.SetAdminPwd_error_167, 3000);
                            return;
                        case 168:
                            page.toast.showResource(R.string.SetAdminPwd_error_168, 3000);
                            return;
                        case 169:
                            page.toast.showResource(R.string.SetAdminPwd_error_169, 3000);
                            return;
                        case 170:
                            page.toast.showResource(R.string.SetAdminPwd_error_170, 3000);
                            return;
                        case 171:
                            page.toast.showResource(R.string.SetAdminPwd_error_171, 3000);
                            return;
                        case 172:
                            page.toast.showResource(R.string.SetAdminPwd_error_172, 3000);
                            return;
                        case 173:
                            page.toast.showResource(R.string.SetAdminPwd_error_173, 3000);
                            return;
                        case 174:
                            page.toast.showResource(R.string.SetAdminPwd_error_174, 3000);
                            return;
                        case 175:
                            page.toast.showResource(R.string.SetAdminPwd_error_175, 3000);
                            return;
                        case 176:
                            page.toast.showResource(R.string.SetAdminPwd_error_176, 3000);
                            return;
                        case 0:
                            // Reads the stored user info, sets the flag and writes it back before
                            // notifying the listener, so whatever runs next already sees
                            // isSetTradePwd as true.
                            UserInfoManager.UserInfo info = UserInfoManager.getUserInfo(page.getContext());
                            info.isSetTradePwd = true;
                            UserInfoManager.setUserInfo(page.getContext(), info);

                            if (page.listener != null) {
                                page.listener.onSuccess();
                            }
                            return;
                        default:
                            page.toast.showResource(R.string.bind_phone_error_100, 3000);
                    }
                }

                @Override
                public final void onException(QueueItem paramQueueItem, Exception paramException) {
                    // Nothing is disabled before this request, so the submit button stays usable
                    // and the user can retry after the handler runs.
                    ExceptionHandler.handle(paramException, page);
                }
            });
            request.setRunInBackground(false);
            request.setBlockUI(true);
            this.sendRequest(request);
        }
    }
}
