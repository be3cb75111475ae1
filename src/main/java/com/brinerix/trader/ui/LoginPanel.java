/*
 * Runs a sign-in panel that moves through up to four steps shown as children of the ViewFlipper: 0
 * is the email and password form with a QQ button, 1 is a TOTP code, 2 is a trade password, and 3
 * is a list of saved users. Each show method writes its step into LoginManager's current mode, so
 * onPanelShown can rebuild the same step later through restoreState. Each step's button sends a
 * request and branches on the result code in a listener. The password, TOTP, trade-password and QQ
 * paths reach onLoginSuccess on success; picking a saved user with a live cookie calls
 * fetchUserInfo directly, and both end in fetchUserInfo, which stores the user and notifies the
 * LoggedInListener. The static currentUserId is set before the later steps and carries the account
 * across them.
 */
package com.brinerix.trader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OTab;
import com.brinerix.trader.GesturePasswordActivity;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.RegisterActivity;
import com.brinerix.trader.auth.QqAuthCallback;
import com.brinerix.trader.auth.QqAuthorizer;
import com.brinerix.trader.auth.QqAuthorizerProvider;
import com.brinerix.trader.request.CheckTradePasswordRequest;
import com.brinerix.trader.request.ConnectLoginRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.LoginRequest;
import com.brinerix.trader.request.SubmitTotpCodeRequest;
import com.brinerix.trader.request.UserInfoRequest;
import com.brinerix.trader.ui.account.usermanager.User;
import com.brinerix.trader.ui.account.usermanager.UserLoginAdapter;
import com.brinerix.trader.ui.account.usermanager.UserManager;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.forgetpwd.ForgetPwdActivity;
import com.brinerix.trader.util.DateUtils;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabControl;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LoginPanel extends MultiStateView {
    /**
     * Shared status line for every step; a later message replaces the current one, and results
     * call hide() to clear the "performing login" text.
     */
    OToast infoToast;
    private Button back2Button;

    private ViewFlipper viewFlipper;
    ClearableEditText emailEdit;
    ClearableEditText passwordEdit;
    Button loginButton;
    View qqAuthButton;
    private TextView registerLink;
    private TextView forgetPwdLink;
    ClearableEditText totpCodeEdit;
    Button submitButton;
    private TabControl tabControl;
    private TextView backLink;
    ClearableEditText tradePasswordEdit;
    Button checkButton;
    /**
     * Holds the list last loaded by showUserList; the tab listener reads its own local copy
     * instead.
     */
    private List<User> users;
    private ListView usersListView;

    /**
     * Static, so every LoginPanel instance shares it. It is set from the DensityUtil-encoded
     * email, the encoded QQ openId, or a saved user's id, and fetchUserInfo passes it to
     * LoginManager.login, UserManager and the listener.
     */
    static String currentUserId;

    /**
     * Holds "Email" or "QQ", set by the click that started the flow; the TOTP result reads it to
     * decide whether the trade-password step follows.
     */
    String loginType = "";

    private TextView listViewFooter;

    /**
     * Stays null until setLoggedInListener is called; fetchUserInfo checks for null before
     * notifying.
     */
    private LoggedInListener loggedInListener = null;

    public static interface LoggedInListener {
        void onLoggedIn(String userId);
    }

    public void setLoggedInListener(LoggedInListener loggedInListener) {
        this.loggedInListener = loggedInListener;
    }

    /**
     * Both constructors call this. The layout must be inflated into this view before any findView
     * call, because every lookup searches the inflated children, and every listener is attached
     * here once.
     */
    private void initPanelViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.panel_login, this);

        tabControl = (TabControl) findView(R.id.tab_control);
        infoToast = (OToast) findView(R.id.info);
        viewFlipper = (ViewFlipper) findView(R.id.view_flipper);

        emailEdit = (ClearableEditText) findView(R.id.email);
        passwordEdit = (ClearableEditText) findView(R.id.password);
        loginButton = (Button) findView(R.id.login_button);
        qqAuthButton = findView(R.id.btn_qq_auth);
        registerLink = (TextView) findView(R.id.btn_register);
        forgetPwdLink = (TextView) findView(R.id.forget_pwd);

        totpCodeEdit = (ClearableEditText) findView(R.id.totp_code);
        submitButton = (Button) findView(R.id.submit_button);
        backLink = (TextView) findView(R.id.back_button);
        tradePasswordEdit = (ClearableEditText) findView(R.id.trade_password);
        checkButton = (Button) findView(R.id.check_button);
        back2Button = (Button) findView(R.id.back_2_button);
        usersListView = (ListView) findView(R.id.users_list_view);
        listViewFooter = (TextView) findView(R.id.list_view_footer);

        // A touch on the panel moves focus to the password field and hides the keyboard. Returning
        // false leaves the event unconsumed, so other touch handling still runs.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                return false;
            }
        });

        loginButton.setOnClickListener(loginClickListener);
        qqAuthButton.setOnClickListener(qqLoginClickListener);
        submitButton.setOnClickListener(totpSubmitListener);
        backLink.setOnClickListener(backClickListener);
        checkButton.setOnClickListener(tradePasswordSubmitListener);
        back2Button.setOnClickListener(backClickListener);
        forgetPwdLink.setOnClickListener(forgetPwdClickListener);
        tabControl.setOnSelectedIndexChangedListener(tabSelectListener);

        // The host context must be a BaseActivity; the cast fails for any other context. Its
        // back-activity name is passed on to the register screen.
        registerLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity baseActivity = (BaseActivity) getContext();
                String backActivityName = baseActivity.getBackActivity();
                RegisterActivity.start((Activity)getContext(), backActivityName);
            }
        });
        // The watcher hides the forgot-password link while the password field has text.
        passwordEdit.addTextChangedListener(passwordTextWatcher);
        listViewFooter.setOnClickListener(clearSettingsClickListener);
    }

    /**
     * These flags lock the tab control to one site. The show methods and restoreState read them,
     * and the tab listener reads registerRequested; this class only ever sets them to true.
     */
    protected boolean registerRequested = false;
    protected boolean loginRequested = false;

    /**
     * The flag takes effect at the next showLoginPanel, showUserList or restoreState, so it must
     * be set before the panel is shown.
     */
    public final void requestRegisterTab() {
        registerRequested = true;
    }

    public final void requestLoginTab() {
        loginRequested = true;
    }

    public LoginPanel(Context context) {
        super(context);
        initPanelViews();
    }

    public LoginPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanelViews();
    }

    /**
     * This is shown for 5000 by fillSavedEmail and showUserList; setPreLoginMessage changes it for
     * later calls only.
     */
    protected int preLoginMessage = R.string.please_login;

    public void setPreLoginMessage(int resId) {
        preLoginMessage = resId;
    }

    /**
     * Both backLink on the TOTP step and back2Button on the trade-password step use this listener
     * to return to the form, which also resets the mode to MODE_ONE.
     */
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            infoToast.showResource(R.string.please_login, 3000);
            showLoginPanel();
        }
    };

    private OnClickListener forgetPwdClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getContext(), ForgetPwdActivity.class));
        }
    };

    /**
     * The footer of the user list clears the saved account email and then shows the form, which
     * refills the email field from the now-cleared setting.
     */
    private OnClickListener clearSettingsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            GlobalSettings.clearAccountEmail(getContext());
            showLoginPanel();
        }
    };

    TextWatcher passwordTextWatcher =  new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With text such as "a" the link is GONE; deleting back to empty makes it visible
            // again.
            if (!StringUtil.isEmpty(s.toString())) {
                forgetPwdLink.setVisibility(GONE);

            } else {
                forgetPwdLink.setVisibility(VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The button is disabled first so that a second tap cannot send a second request. The
     * validation returns, onComplete and onStop enable it again.
     */
    private OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            loginButton.setEnabled(false);
            loginType = "Email";
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(),0);
            // The check trims the text, so whitespace alone or " null " counts as empty and stops
            // here with a message.
            if (emailEdit.getText().toString() == null || emailEdit.getText().toString().trim().length() == 0 || emailEdit.getText().toString().trim().equals("null")) {
                infoToast.showResource(R.string.please_enter_email, 3000);
                loginButton.setEnabled(true);
                return;
            }

            if (passwordEdit.getText().toString() == null || passwordEdit.getText().toString().trim().length() == 0 || passwordEdit.getText().toString().trim().equals("null")) {
                infoToast.showResource(R.string.please_enter_password, 3000);
                loginButton.setEnabled(true);
                return;
            }

            LoginRequest.LoginReq req = new LoginRequest.LoginReq();
            req.loginName = emailEdit.getText().toString();
            req.password = passwordEdit.getText().toString();

            LoginRequest r = new LoginRequest();
            r.setRequest(req);

            r.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask source, Object result) {
                    LoginRequest.LoginRes response = (LoginRequest.LoginRes) result;
                    loginButton.setEnabled(true);

                    String email = emailEdit.getText().toString();

                    // Success and the TOTP case save the email and set currentUserId. The failure
                    // cases show a message and clear only the password field, so the email stays
                    // for a retry.
                    switch (response.resultCode) {
                        // The email is saved before onLoginSuccess so that fetchUserInfo can read
                        // it as the account name.
                        case 0:
                            infoToast.hide();
                            GlobalSettings.setAccountPref(getContext(), "accountEmail", email);
                            currentUserId = DensityUtil.encode(email);
                            onLoginSuccess();
                            break;
                        case -1:
                            infoToast.showResource(R.string.please_enter_valid_email_and_password, 3000);
                            passwordEdit.setText("");

                            break;
                        // The id must be set before showTotpPanel clears the email field, since
                        // the TOTP success path reads currentUserId instead of the field.
                        case 1:
                            infoToast.showResource(R.string.please_enter_totp_code, 3000);
                            GlobalSettings.setAccountPref(getContext(), "accountEmail", email);
                            currentUserId = DensityUtil.encode(email);
                            showTotpPanel();

                            break;
                        case -2:
                            infoToast.showResource(R.string.tried_too_many_times, 3000);
                            passwordEdit.setText("");
                            break;
                        case -5:
                            infoToast.showResource(R.string.account_is_frozen, 3000);
                            passwordEdit.setText("");
                            break;
                        // errorNum is the count formatted into the message; for example, 2 fills
                        // the wrong_email_or_password format with 2.
                        case -4:
                            if (response.errorNum > 0)
                            {
                                infoToast.show(String.format(getContext().getString(R.string.wrong_email_or_password), response.errorNum), 3000);
                                passwordEdit.setText("");
                            } else {
                                // no attempts left: same as too many failures
                                infoToast.showResource(R.string.tried_too_many_times, 3000);
                                passwordEdit.setText("");
                            }
                            break;
                        case -3:
                            infoToast.showResource(R.string.okcoin_on_exception_file_not_found, 3000);
                            passwordEdit.setText("");
                            break;
                        // Unlike the other cases, this message is shown through the one-argument
                        // showResource, with no duration given.
                        case -100:
                            infoToast.showResource(R.string.please_update_your_application);
                            passwordEdit.setText("");
                            break;
                        // Any other code only hides the "performing login" text and leaves the
                        // form unchanged.
                        default:
                            infoToast.hide();
                            break;
                    }
                }

                @Override
                public void onException(QueueItem source, Exception exception) {
                    ExceptionHandler.handle(exception, LoginPanel.this);
                }

                @Override
                public void onStop(QueueItem source) {
                    loginButton.setEnabled(true);
                }
            });

            // These settings are applied before sendRequest. The "performing login" text is shown
            // after sending with duration 0, and the result listener hides or replaces it.
            r.setRunInBackground(false);
            r.setBlockUI(true);
            sendRequest(r);
            infoToast.showResource(R.string.performing_login, 0);
            // The analytics event records the site that SiteSettings currently marks, which the
            // tab listener switches.
            MobclickAgent.onEvent(getContext(),
                    "Login_by",
                    SiteSettings.isDefaultSite(getContext())
                            ? "Email"
                            : "Email_intl.");
        }
    };

    /**
     * This follows the same disable, validate, send and re-enable pattern as the login button, but
     * onException also re-enables the button because this task has no onStop.
     */
    private OnClickListener totpSubmitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            submitButton.setEnabled(false);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(totpCodeEdit.getWindowToken(),0);

            if (totpCodeEdit.getText().toString() == null || totpCodeEdit.getText().toString().trim().length() == 0 || totpCodeEdit.getText().toString().trim().equals("null")) {
                infoToast.showResource(R.string.please_enter_totp_code, 3000);
                submitButton.setEnabled(true);
                return;
            }
            SubmitTotpCodeRequest r = new SubmitTotpCodeRequest();
            r.setTotpCode(totpCodeEdit.getText().toString());
            r.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask source, Object result) {
                    // The response comes from the request's getResponseConverted instead of the
                    // result argument.
                    SubmitTotpCodeRequest.SubmitTotpCodeResponse response = (SubmitTotpCodeRequest.SubmitTotpCodeResponse) ((SubmitTotpCodeRequest)source).getResponseConverted();
                    submitButton.setEnabled(true);

                    switch (response.mResultCode) {
                        case 0:
                            infoToast.hide();
                            // The mode is set back to MODE_ONE before leaving the TOTP step, so a
                            // later restoreState does not reopen the TOTP screen.
                            LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_ONE);

                            // Only a QQ login whose GpStore password is empty for this user goes
                            // on to the trade-password check; an email login goes straight to
                            // onLoginSuccess.
                            if (GpStore.getInstance(getContext()).isPasswordEmpty(currentUserId) && loginType.equals("QQ")) {
                                showTradePasswordPanel();
                            } else {
                                onLoginSuccess();
                            }

                            break;
                        case -1:
                            infoToast.showResource(R.string.please_enter_valid_totp_code, 3000);
                            totpCodeEdit.setText("");
                            break;
                        case -2:
                            // A positive mErrorNum is formatted into the message; 0 or below shows
                            // the too-many-attempts message instead. Both branches clear the code
                            // field.
                            if (response.mErrorNum > 0) {
                                infoToast.show(String.format(getContext().getString(R.string.wrong_totp_code), response.mErrorNum), 3000);
                                totpCodeEdit.setText("");
                            } else {
                                infoToast.showResource(R.string.tried_totp_code_too_many_times, 3000);
                                totpCodeEdit.setText("");
                            }
                            break;
                        default:
                            infoToast.hide();
                            break;
                    }
                }

                @Override
                public void onException(QueueItem source, Exception exception) {
                    ExceptionHandler.handle(exception, LoginPanel.this);
                    submitButton.setEnabled(true);
                }
            });

            r.setRunInBackground(false);
            r.setBlockUI(true);
            sendRequest(r);
            infoToast.showResource(R.string.performing_login, 0);
        }
    };

    /**
     * The trade-password step follows the same pattern and reaches onLoginSuccess when mResult is
     * true.
     */
    private OnClickListener tradePasswordSubmitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            checkButton.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tradePasswordEdit.getWindowToken(),0);

            if (tradePasswordEdit.getText().toString() == null || tradePasswordEdit.getText().toString().trim().length() == 0 || tradePasswordEdit.getText().toString().trim().equals("null")) {
                infoToast.showResource(R.string.please_enter_trade_password, 3000);
                checkButton.setEnabled(true);
                return;
            }
            CheckTradePasswordRequest r = new CheckTradePasswordRequest();
            r.setTradePassword(tradePasswordEdit.getText().toString());
            r.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask source, Object result) {
                    CheckTradePasswordRequest.CheckTradePasswordResponse response = (CheckTradePasswordRequest.CheckTradePasswordResponse) ((CheckTradePasswordRequest)source).getResponseConverted();
                    checkButton.setEnabled(true);

                    // This response carries a boolean instead of a result code. On a failure with
                    // attempts left, the typed text stays in the field; once none are left, the
                    // field is cleared.
                    if (response.mResult) {
                        infoToast.hide();
                        LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_ONE);
                        onLoginSuccess();
                    } else {
                        if (response.mErrorNum > 0) {
                            infoToast.show(String.format(getContext().getString(R.string.wrong_trade_password), response.mErrorNum), 3000);
                        } else {
                            infoToast.showResource(R.string.tried_trade_password_too_many_times, 3000);
                            tradePasswordEdit.setText("");
                        }
                    }
                }

                @Override
                public void onException(QueueItem source, Exception exception) {
                    ExceptionHandler.handle(exception, LoginPanel.this);
                    checkButton.setEnabled(true);
                }
            });

            r.setRunInBackground(false);
            r.setBlockUI(true);
            sendRequest(r);
            infoToast.showResource(R.string.performing_login, 0);
        }
    };

    /**
     * The saved email is cleared before authorizing, so if it then reads empty, fetchUserInfo
     * falls back to the nickname as the account name for this QQ user.
     */
    private OnClickListener qqLoginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            qqAuthButton.setEnabled(false);
            loginType = "QQ";

            GlobalSettings.clearAccountEmail(getContext());
            QqAuthorizer authorizer = QqAuthorizerProvider.get();
            // The authorizer invokes this callback after authorize; a failed authorization only
            // re-enables the QQ button and sends nothing.
            authorizer.setCallback(new QqAuthCallback() {
                @Override
                public void onResult(boolean isSuccess, String openId, String accessToken, long expiresIn) {
                    if (!isSuccess) {
                        qqAuthButton.setEnabled(true);
                        return;
                    }

                    ConnectLoginRequest r = new ConnectLoginRequest();
                    r.setFrom("3");
                    r.setOpenId(openId);
                    r.setAccessToken(accessToken);
                    r.setExpiresIn(expiresIn);
                    r.setRemindIn(0);

                    r.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask source, Object result) {
                            ConnectLoginRequest.ConnectLoginResponse response = (ConnectLoginRequest.ConnectLoginResponse) ((ConnectLoginRequest)source).getResponseConverted();
                            qqAuthButton.setEnabled(true);
                            // The id is read back from the request, which was given the callback's
                            // openId, and it is encoded into currentUserId.
                            String id = ((ConnectLoginRequest)source).getOpenId();

                            switch (response.mResultCode) {
                                // Codes 0 and 5 are handled alike: the trade-password step runs
                                // when GpStore has no password for the user, otherwise
                                // onLoginSuccess runs.
                                case 0:
                                case 5:
                                    infoToast.hide();
                                    currentUserId = DensityUtil.encode(id);
                                    if (GpStore.getInstance(getContext()).isPasswordEmpty(currentUserId) && loginType.equals("QQ")) {
                                        showTradePasswordPanel();
                                    } else {
                                        onLoginSuccess();
                                    }
                                    break;
                                // Duration 0 is used here, as for the "performing login" text.
                                case -10:
                                    infoToast.showResource(R.string.need_login_web, 0);
                                    break;
                                // As on the email path, currentUserId is set before the TOTP step,
                                // and loginType stays "QQ" so a later TOTP success can route to
                                // the trade-password check.
                                case 1:
                                    infoToast.showResource(R.string.please_enter_totp_code, 3000);
                                    currentUserId = DensityUtil.encode(id);
                                    showTotpPanel();

                                    break;
                                case -4:
                                    infoToast.showResource(R.string.account_is_frozen, 3000);
                                    passwordEdit.setText("");
                                    break;
                                default:
                                    infoToast.hide();
                                    break;
                            }
                        }

                        // QQ login errors hide the toast, are passed to ExceptionHandler and
                        // re-enable the button.
                        @Override
                        public void onException(QueueItem source, Exception exception) {
                            infoToast.hide();
                            ExceptionHandler.handle(exception, LoginPanel.this);
                            qqAuthButton.setEnabled(true);
                        }
                    });

                    r.setRunInBackground(false);
                    r.setBlockUI(true);
                    sendRequest(r);
                    infoToast.showResource(R.string.performing_login, 0);
                }
            });

            // The host context must be an Activity for authorize. The analytics event is logged
            // when the flow starts, whatever its outcome.
            authorizer.authorize((Activity) getContext());
            MobclickAgent.onEvent(getContext(), "Login_by", "QQ");
        }
    };

    /**
     * Index 0 selects the default site and shows the QQ button; any other index selects the alt
     * site and hides it. The email is then refilled for that site, and, outside MODE_FIVE, the
     * list or the form is shown depending on whether saved users exist for the region.
     */
    private OTab.SelectedIndexListener tabSelectListener = new OTab.SelectedIndexListener() {
        @Override
        public void onIndexChanged(int index) {
            if (index == 0) {
                SiteSettings.setDefaultSite(getContext());

                qqAuthButton.setVisibility(View.VISIBLE);
                registerLink.setText(R.string.Login_register_cn);

            } else {

                SiteSettings.setAltSite(getContext());
                qqAuthButton.setVisibility(View.INVISIBLE);
                registerLink.setText(R.string.Login_register_com);
            }

            fillSavedEmail();

            // When register is requested, tab 1 is forced, so the forced choice is not stored as
            // the user's saved tab.
            if (!registerRequested) {
                SiteSettings.setTradeSelected(getContext(), index);
            }

            // In MODE_FIVE the panel stays on the form that restoreState built, instead of
            // switching views based on saved users.
            if (LoginManager.getCurrentMode() != LoginManager.LoginMode.MODE_FIVE) {
                List<User> users = UserManager.getInstance().getUsersForRegion(getContext());
                if (users != null && users.size() > 0) {
                    showUserList();
                } else {
                    showLoginPanel();
                }
            }
        }
    };

    /**
     * Each mode maps to the matching show method. MODE_FIVE builds the same form as showLoginPanel
     * inline, because showLoginPanel would reset the mode to MODE_ONE.
     */
    private void restoreState(){
        switch (LoginManager.getCurrentMode()){
            case LoginManager.LoginMode.MODE_ONE:
                showLoginPanel();
                break;
            case LoginManager.LoginMode.MODE_TWO:
                showTotpPanel();
                break;
            case LoginManager.LoginMode.MODE_THREE:
                showTradePasswordPanel();
                break;
            case LoginManager.LoginMode.MODE_FOUR:
                showUserList();
                break;
            case LoginManager.LoginMode.MODE_FIVE:
                LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_FIVE);

                tabControl.setVisibility(View.VISIBLE);

                // When register is requested, tab 1 is shown with tab 0 disabled and the alt site
                // is set. When login is requested, tab 0 is shown with tab 1 disabled and the
                // default site is set. Otherwise the stored tab and site are restored with tab 0
                // enabled.
                if (registerRequested){
                    tabControl.setSelectedIndex(1);
                    tabControl.setChildEnabled(false, 0);

                    SiteSettings.setAltSite(getContext());

                } else if (loginRequested) {
                    tabControl.setSelectedIndex(0);

                    tabControl.setChildEnabled(false, 1);

                    SiteSettings.setDefaultSite(getContext());
                } else {
                    // The stored trade selection serves as both the tab index and the site, so a
                    // stored 1 selects tab 1 and passes 1 to setSite.
                    tabControl.setSelectedIndex(SiteSettings.getTradeSelected(getContext()));
                    tabControl.setChildEnabled(true, 0);

                    SiteSettings.setSite(getContext(), SiteSettings.getTradeSelected(getContext()));
                }
                viewFlipper.setDisplayedChild(0);
                fillSavedEmail();
                loginButton.setEnabled(true);
                qqAuthButton.setEnabled(true);
                totpCodeEdit.setText("");
                submitButton.setEnabled(false);
                tradePasswordEdit.setText("");
                checkButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Only the login and QQ buttons stay enabled; the TOTP and trade-password fields are emptied
     * and their buttons disabled, so leftovers from an earlier attempt cannot be submitted.
     */
    private void showLoginPanel(){
        LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_ONE);

        tabControl.setVisibility(View.VISIBLE);

        if (registerRequested){
            tabControl.setSelectedIndex(1);
            tabControl.setChildEnabled(false, 0);

            SiteSettings.setAltSite(getContext());

        } else if (loginRequested) {
            tabControl.setSelectedIndex(0);

            tabControl.setChildEnabled(false, 1);

            SiteSettings.setDefaultSite(getContext());
        } else {
            tabControl.setSelectedIndex(SiteSettings.getTradeSelected(getContext()));
            tabControl.setChildEnabled(true, 0);

            SiteSettings.setSite(getContext(), SiteSettings.getTradeSelected(getContext()));
        }
        viewFlipper.setDisplayedChild(0);
        fillSavedEmail();
        loginButton.setEnabled(true);
        qqAuthButton.setEnabled(true);
        totpCodeEdit.setText("");
        submitButton.setEnabled(false);
        tradePasswordEdit.setText("");
        checkButton.setEnabled(false);
    }

    /**
     * The tabs are hidden so the site cannot change mid-login. The email and password fields are
     * emptied; on the email path the email was already saved in settings before this call.
     */
    final void showTotpPanel(){
        LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_TWO);

        tabControl.setVisibility(View.GONE);
        infoToast.showResource(R.string.please_enter_totp_code, 0, 500);
        viewFlipper.setDisplayedChild(1);
        emailEdit.setText("");
        passwordEdit.setText("");
        loginButton.setEnabled(false);

        totpCodeEdit.setText("");
        submitButton.setEnabled(true);
        tradePasswordEdit.setText("");
        checkButton.setEnabled(false);
    }

    /**
     * Only the check button stays enabled; every other field is emptied, so the back button leads
     * to a blank form apart from the saved email that fillSavedEmail restores.
     */
    final void showTradePasswordPanel() {
        LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_THREE);

        tabControl.setVisibility(View.GONE);
        infoToast.showResource(R.string.forgot_gp_please_enter_trade_password, 0, 500);
        viewFlipper.setDisplayedChild(2);
        emailEdit.setText("");
        passwordEdit.setText("");
        loginButton.setEnabled(false);
        totpCodeEdit.setText("");
        submitButton.setEnabled(false);
        tradePasswordEdit.setText("");
        checkButton.setEnabled(true);
    }

    /**
     * The mode is set to MODE_FOUR first. If no users are found for the region, showLoginPanel
     * runs and resets the mode to MODE_ONE.
     */
    private void showUserList(){

        LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_FOUR);

        infoToast.hide();
        tabControl.setVisibility(View.VISIBLE);

        if (registerRequested){
            tabControl.setSelectedIndex(1);
            tabControl.setChildEnabled(false, 0);

            SiteSettings.setAltSite(getContext());

        } else if (loginRequested) {
            tabControl.setSelectedIndex(0);

            tabControl.setChildEnabled(false, 1);

            SiteSettings.setDefaultSite(getContext());
        } else {
            tabControl.setSelectedIndex(SiteSettings.getTradeSelected(getContext()));
            tabControl.setChildEnabled(true, 0);

            SiteSettings.setSite(getContext(), SiteSettings.getTradeSelected(getContext()));
        }

        // This message is shown after the tab and site are chosen, replacing the hide() above.
        infoToast.showResource(preLoginMessage, 5000, 500);
        viewFlipper.setDisplayedChild(3);
        loginButton.setEnabled(false);
        totpCodeEdit.setText("");
        submitButton.setEnabled(false);
        tradePasswordEdit.setText("");
        checkButton.setEnabled(false);

        users = UserManager.getInstance().getUsersForRegion(getContext());
        if (users != null && users.size() > 0) {
            UserLoginAdapter adapter = new UserLoginAdapter(getContext());
            adapter.setItems(users);
            // The selection listener is assigned through the adapter's field after the adapter is
            // attached.
            usersListView.setAdapter(adapter);
            adapter.listener = userSelectListener;
        } else {
            showLoginPanel();
        }

    }

    /**
     * The user is switched in UserManager before the cookie is checked. An expired cookie sends
     * the user back to the form; otherwise the saved id is used directly and fetchUserInfo(true)
     * runs without onLoginSuccess, so no assets request is sent.
     */
    UserLoginAdapter.UserLoginListener userSelectListener = new UserLoginAdapter.UserLoginListener() {
        @Override
        public void onUserSelected(final User user) {
            UserManager.getInstance().switchUser(getContext(), user);

            if(DateUtils.isCookieExpired(user.cookie)){
                showLoginPanel();
            } else {
                currentUserId = user.id;
                fetchUserInfo(true);
            }
        }
    };

    /**
     * Focus ends on the password field when an email is saved, and on the email field when the
     * saved email is empty, so the cursor lands on the first blank field. getAccountEmail must not
     * return null, since isEmpty is called on its result.
     */
    protected final void fillSavedEmail(){
        infoToast.showResource(preLoginMessage, 5000, 500);
        String email = GlobalSettings.getAccountEmail(getContext());
        emailEdit.setText(email);
        emailEdit.requestFocus();
        passwordEdit.setText("");
        passwordEdit.requestFocus();
        if(email.isEmpty())
            emailEdit.requestFocus();
    }

    /** The assets request of the last password or QQ login; its answer carries the user info. */
    private GetAssetsRequest assetsRequest;

    /**
     * The assets request is stored in the field and sent before the user-info request, and both
     * run at the same time; fetchUserInfo(false) skips the gesture check, which is reserved for
     * picking a saved user.
     */
    final void onLoginSuccess() {
        assetsRequest = GetAssetsRequest.getUpdateUserInfoRequest();
        sendRequest(assetsRequest);
        fetchUserInfo(false);
    }

    /**
     * The submit button is disabled while the request runs; onComplete and onStop enable it again.
     */
    private void fetchUserInfo(boolean checkGesture) {
        submitButton.setEnabled(false);

        UserInfoRequest r = new UserInfoRequest();
        r.addListener(new AbstractNetTask() {
            private String accountName;

            @Override
            public void onComplete(NetTask source, Object result) {
                UserInfoRequest.UserInfo response = (UserInfoRequest.UserInfo) ((UserInfoRequest)source).getResponseConverted();
                submitButton.setEnabled(true);
                // The nickname is saved before the account name is read below, so the nickname
                // fallback can return it.
                GlobalSettings.setAccountPref(getContext(), "nickName", response.mNickname);
                // LoginManager.login runs before the listener is notified, so listeners see a
                // logged-in state for currentUserId.
                LoginManager.login(getApplicationContext(), currentUserId);
                // An assets answer that came first was not stored (logged out) and login dropped
                // it from the cache: it is stored now.
                if (!checkGesture && assetsRequest.getResponse() != null)
                    UserInfoManager.setUserInfo(getApplicationContext(), assetsRequest.getResponse().info);

                if(loggedInListener != null)
                    loggedInListener.onLoggedIn(currentUserId);

                // The account email is preferred, and the nickname saved above is used when the
                // email is empty, as after a QQ login.
                accountName = GlobalSettings.getAccountEmail(getContext());
                if (StringUtil.isEmpty(accountName)) {
                    accountName = GlobalSettings.getNickName(getContext());
                }

                // The user is added under that account name and currentUserId, which is how the
                // user list and showUserList later find it.
                UserManager.getInstance().addUser(accountName, currentUserId, getContext());

                // The gesture screen opens only on the saved-user path, and only when GpStore has
                // it enabled for this user.
                if(checkGesture && GpStore.getInstance(getContext()).isEnabled(currentUserId))
                    BaseActivity.start(getContext(), GesturePasswordActivity.class);
            }

            @Override
            public void onException(QueueItem source, Exception exception) {
                // A maintenance exception returns to the login form; every other exception goes to
                // the shared handler.
                if(exception instanceof HttpRequester.ApiMaintenanceException){
                    showLoginPanel();
                } else {
                    ExceptionHandler.handle(exception, LoginPanel.this);
                }
            }

            @Override
            public void onStop(QueueItem source) {
                submitButton.setEnabled(true);
            }
        });

        sendRequest(r);
    }

    /**
     * Modes TWO and FIVE are restored as they are. Any other mode becomes MODE_FOUR when at least
     * one user id is saved, so for example MODE_THREE with one saved id opens the user list. If
     * the list for the region is empty, showUserList then falls back to the form.
     */
    @Override
    public final void onPanelShown() {
        super.onPanelShown();
        switch (LoginManager.getCurrentMode()){
            case LoginManager.LoginMode.MODE_TWO:
            case LoginManager.LoginMode.MODE_FIVE:
                restoreState();
                return;
            default:
                List<String> result = GlobalSettings.getUserIdList(getContext());
                if(result != null && result.size()>0){
                    LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_FOUR);
                }

                restoreState();
                break;
        }
    }

    /**
     * The mode is reset to MODE_ONE, so the next onPanelShown starts from the form or the user
     * list unless another caller changes the mode in between.
     */
    @Override
    public final void onPanelHidden() {
        super.onPanelHidden();
        LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_ONE);
    }

    /**
     * Only request code 996 with RESULT_OK finishes the host, and only when it is not a
     * MainActivity; the host must be a BaseActivity for that cast. Any other result goes to the
     * superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 996 && resultCode == Activity.RESULT_OK
                && !(getContext() instanceof MainActivity)){
            ((BaseActivity)getContext()).finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
