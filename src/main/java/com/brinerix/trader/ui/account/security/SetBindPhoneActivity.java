/*
 * Binds a phone number to the logged-in account using a country selector, a phone field, an SMS
 * code field and an optional TOTP code field whose visibility comes from the stored authTrade
 * value. Both text watchers feed into updateButtonState, which decides whether the OK button is
 * enabled. For country code "86" the phone is held to exactly 11 characters. The send-code view
 * issues a SendMsgCodeRequest and is re-enabled on every outcome except success, which starts its
 * countdown instead. OK issues a ValidatePhoneRequest: success marks the cached user info as
 * phone-bound and closes the screen, and the listed failure codes show a matching toast.
 */
package com.brinerix.trader.ui.account.security;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OEdit;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.SendMsgCodeRequest;
import com.brinerix.trader.request.ValidatePhoneRequest;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.SecretCodeView;
import com.brinerix.trader.widget.SelectorCountryView;

public class SetBindPhoneActivity extends LoginRequiredActivity {
	
	SelectorCountryView countrySelector;
	OEdit phoneEdit;
	EditText authcodeEdit;
	SecretCodeView sendAuthcodeView;
	OEdit toptcodeEdit;
	View lineAuthcodeToptcode;
	Button okButton;
	View authcodeLayout;
	View toptcodeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_bind_phone);
		
		countrySelector = (SelectorCountryView) findViewById(R.id.selector_country_view);
		// Assigns the toast field inherited from a superclass; every listener and request callback
		// below reports through it.
		toast = (OToast) findViewById(R.id.toast);
		phoneEdit = (OEdit) findViewById(R.id.edit_phone);
		authcodeEdit = (EditText) findViewById(R.id.edit_authcode);
		sendAuthcodeView = (SecretCodeView) findViewById(R.id.view_send_authcode);
		toptcodeEdit = (OEdit) findViewById(R.id.edit_toptCode);
		lineAuthcodeToptcode = findViewById(R.id.line_authcode_toptcode);
		okButton = (Button) findViewById(R.id.btn_ok);
		
		phoneEdit.addTextChangedListener(phoneWatcher);
		phoneEdit.setOnFocusChangeListener(phoneFocusListener);
		// The same watcher is attached to both code fields, so typing in either one re-runs
		// updateButtonState. The button keeps its layout-defined state until the first text
		// change, because only the watchers call updateButtonState.
		authcodeEdit.addTextChangedListener(authcodeWatcher);
		toptcodeEdit.addTextChangedListener(authcodeWatcher);
		sendAuthcodeView.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		
		authcodeLayout = findViewById(R.id.layout_authcode);
		toptcodeLayout = findViewById(R.id.layout_toptcode);
		
		UserInfoManager.UserInfo info = UserInfoManager.getUserInfo(this);
		// authTrade 0 and 2 hide the TOTP row and its divider, and any other value shows them.
		// updateButtonState demands a TOTP code only while that row is visible.
		switch(info.authTrade){
		case 2:
			toptcodeLayout.setVisibility(View.GONE);
			lineAuthcodeToptcode.setVisibility(View.GONE);
			break;
		case 0:
			toptcodeLayout.setVisibility(View.GONE);
			lineAuthcodeToptcode.setVisibility(View.GONE);
			break;
		default:
			toptcodeLayout.setVisibility(View.VISIBLE);
			lineAuthcodeToptcode.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs only on focus loss and only warns; it does not block submission, since the
			// button rule enforces the same 11-character minimum.
			if (!hasFocus) {
				if("86".equals(countrySelector.getCountryCode()) && phoneEdit.getText().length() < 11){
					toast.showResource(R.string.reset_pwd_error_phone, 3000);
				}
			}
		}
	};
	
	TextWatcher phoneWatcher = new TextWatcher(){
		public void afterTextChanged(Editable s) {
			updateButtonState();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Truncates overlong input for "86", e.g. a pasted 13-digit string becomes its first
			// 11 characters. setText fires this watcher again, but at length 11 the check fails,
			// so there is no loop.
			if("86".equals(countrySelector.getCountryCode()) && phoneEdit.getText().length() > 11){
				phoneEdit.setText(phoneEdit.getText().substring(0, 11));
				toast.showResource(R.string.Register_phone_illegal, 3000);
			}
		}
	};
	
	TextWatcher authcodeWatcher = new TextWatcher(){
		public void afterTextChanged(Editable s) {
			updateButtonState();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View view) {
			
			// 隐藏键盘
			((InputMethodManager) SetBindPhoneActivity.this.getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					view.getWindowToken(), 0);
			
			// Dispatches on view id because this one listener serves both the send-code view and
			// the OK button.
			switch(view.getId()){
			case R.id.view_send_authcode:
				doSendAuthcode();
				break;
			case R.id.btn_ok:
				doBindPhod();
				break;
			}
		}
	};
	
	/**
	 * Checks run in order and the first failing one disables the button. Example: country "1",
	 * phone "12345", code "123456", TOTP row hidden passes every check and enables OK. The same
	 * input with country "86" fails the first check.
	 */
	final void updateButtonState(){
		if("86".equals(countrySelector.getCountryCode()) && phoneEdit.getText().length() < 11){
			okButton.setEnabled(false);
		} else if(StringUtil.isEmpty(phoneEdit.getText())){
			okButton.setEnabled(false);
		} else if(authcodeEdit.getText().length() < 6){
			okButton.setEnabled(false);
		} else if(toptcodeLayout.getVisibility() == View.VISIBLE){
			if(TextUtils.isEmpty(toptcodeEdit.getText())){
				okButton.setEnabled(false);
			} else {
				okButton.setEnabled(true);
			}
		} else {
			okButton.setEnabled(true);
		}
	}
	
	private void doSendAuthcode() {
		// Disabled up front so repeated taps cannot send twice. Every failure path below
		// re-enables it, while success leaves control to startCountdown.
		sendAuthcodeView.setEnabled(false);
		SendMsgCodeRequest.SendMsgCodeReq req = new SendMsgCodeRequest.SendMsgCodeReq();
		req.type = 0;
		req.msgType = 0;
		req.phone = phoneEdit.getText();
		req.areaCode = countrySelector.getCountryCode();
		
		SendMsgCodeRequest task;
		final SetBindPhoneActivity activity;
		
		activity = this;
		task = new SendMsgCodeRequest();
		task.setRequest(req);

		task.addListener(new AbstractNetTask() {
			
			@Override
			public void onComplete(NetTask queueItem, Object object) {
				// Result 0 is the only success. Each other code, listed or not, re-enables the
				// view; the listed ones also show a specific toast.
				switch(((SendMsgCodeRequest.SendMsgCodeRes)object).resultCode){
				case 0:
					toast.showResource(R.string.Register_send_message_success, 3000);
					sendAuthcodeView.startCountdown();
					break;
				case 101:
					toast.showResource(R.string.phone_unvalid, 3000);
					sendAuthcodeView.setEnabled(true);
					break;
				case 102:
					toast.showResource(R.string.phone_exist, 3000);
					sendAuthcodeView.setEnabled(true);
					break;
				case 314:
					toast.showResource(R.string.phone_is_empty, 3000);
					sendAuthcodeView.setEnabled(true);
					break;
				case 311:
					toast.showResource(R.string.user_info_not_find, 3000);
					sendAuthcodeView.setEnabled(true);
					break;
				case 302:
					toast.showResource(R.string.phone_binded, 3000);
					sendAuthcodeView.setEnabled(true);
					break;
				case 10216:
					toast.showResource(R.string.request_error, 3000);
					sendAuthcodeView.setEnabled(true);
					break;
				case 10008:
					toast.showResource(R.string.referer_error, 3000);
					sendAuthcodeView.setEnabled(true);
					break;
				default:
					sendAuthcodeView.setEnabled(true);
					break;
				}
			}

			@Override
			public void onException(QueueItem queueItem, Exception e) {
				// Network or parsing failures go to the shared handler, and the view is re-enabled
				// so the user can retry.
				ExceptionHandler.handle(e, activity);
				sendAuthcodeView.setEnabled(true);
			}

		});

		task.setRunInBackground(false);
		task.setBlockUI(true);
		sendRequest(task);
	}
	
	/**
	 * Unlike the send path, nothing is disabled here, so no callback branch has UI state to
	 * restore.
	 */
	private void doBindPhod() {
		ValidatePhoneRequest.ValidatePhoneReq req = new ValidatePhoneRequest.ValidatePhoneReq();
		req.phone = phoneEdit.getText();
		req.areaCode = countrySelector.getCountryCode();
		// The TOTP text is sent whether or not its row is visible.
		req.totpCode = toptcodeEdit.getText();
		req.phoneCode = authcodeEdit.getText().toString();
		
		ValidatePhoneRequest task;
		final SetBindPhoneActivity activity;
		
		activity = this;
		task = new ValidatePhoneRequest();
		task.setRequest(req);

		task.addListener(new AbstractNetTask() {
			
			@Override
			public void onComplete(NetTask queueItem, Object object) {
				ValidatePhoneRequest.ValidatePhoneRes response = (ValidatePhoneRequest.ValidatePhoneRes)object;
				
				switch(response.resultCode){
				case 0:
					// On success the cached user info is rewritten with isBindPhone true and
					// authTrade 2. Value 2 is one that hides the TOTP row in onCreate, so
					// reopening this screen asks only for the SMS code.
					UserInfoManager.UserInfo info = UserInfoManager.getUserInfo(activity);
					info.isBindPhone = true;
					info.authTrade = 2;
					
					UserInfoManager.setUserInfo(activity, info);
					
					activity.finish();
					break;
				case 100:
					toast.showResource(R.string.bind_phone_error_100, 3000);
					break;
				case 10216:
					toast.showResource(R.string.bind_phone_error_10216, 3000);
					break;
				case 302:
					toast.showResource(R.string.bind_phone_error_302, 3000);
					break;
				case 311:
					toast.showResource(R.string.bind_phone_error_311, 3000);
					break;
				case 10008:
					toast.showResource(R.string.bind_phone_error_10008, 3000);
					break;
				case 102:
					toast.showResource(R.string.bind_phone_error_102, 3000);
					break;
				case 301:
					toast.showResource(R.string.bind_phone_error_301, 3000);
					break;
				case 315:
					toast.showResource(R.string.bind_phone_error_315, 3000);
					break;
				case 314:
					toast.showResource(R.string.bind_phone_error_314, 3000);
					break;
				case 168:
					toast.showResource(R.string.bind_phone_error_168, 3000);
					break;
				case 169:
					toast.showResource(R.string.bind_phone_error_169, 3000);
					break;
				case 170:
					toast.showResource(R.string.bind_phone_error_170, 3000);
					break;
				case 171:
					toast.showResource(R.string.bind_phone_error_171, 3000);
					break;
				case 172:
					toast.showResource(R.string.bind_phone_error_172, 3000);
					break;
				case 173:
					toast.showResource(R.string.bind_phone_error_173, 3000);
					break;
				case 174:
					toast.showResource(R.string.bind_phone_error_174, 3000);
					break;
				case 175:
					toast.showResource(R.string.bind_phone_error_175, 3000);
					break;
				// Unlisted codes are ignored silently and the screen stays open.
				default:
					break;
				}
			}

			@Override
			public void onException(QueueItem queueItem, Exception e) {
				ExceptionHandler.handle(e, activity);
			}

		});

		task.setRunInBackground(false);
		task.setBlockUI(true);
		sendRequest(task);
	}

}
