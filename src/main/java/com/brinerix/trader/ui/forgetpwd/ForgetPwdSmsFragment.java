/*
 * Shows the SMS step of a password reset: the user asks for a text-message code, then proves
 * identity with that code, an ID number or a passport number. initViews binds the layout and wires
 * one click listener to the send-code view, one to the OK button, and one shared text watcher to
 * all three inputs. Both requests use the package-visible phone field, and the OK request also
 * reads verifyType, so these must be set before the user taps. Server result codes become toast
 * messages, and only a zero result from the reset request reaches the SmsFragmentListener.
 */
package com.brinerix.trader.ui.forgetpwd;

import android.content.Context;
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
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.ResetLoginPwd2Request;
import com.brinerix.trader.request.SendMsgCodeRequest;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.SecretCodeView;

public class ForgetPwdSmsFragment extends MultiStateView {
	private TextView tabFirst, tabSecond, tabThird;
	LinearLayout authCodeLayout, cardIdLayout, passportLayout;
	public EditText authCodeEdit;
	EditText cardIdEdit, passportEdit;
	private Button okButton;
	/**
	 * Chooses which proof the OK button sends: 0 sends the SMS code, 1 the ID number and 2 the
	 * passport. Any other value leaves all three proof fields unset in the request. It defaults to
	 * 0 because it is an int field.
	 */
	int verifyType;
	SecretCodeView sendAuthCodeView;
	OToast toast;

	public ForgetPwdSmsFragment(Context context) {
		super(context);
	}

	public ForgetPwdSmsFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void initViews() {
		super.initViews();

		// The content view has to be inflated before the findViewById calls below can find these
		// views.
		setContentView(R.layout.fragment_forget_pwd_sms);

		authCodeEdit = (EditText) findViewById(R.id.edit_authcode);
		cardIdEdit = (EditText) findViewById(R.id.edit_card_id);
		passportEdit = (EditText) findViewById(R.id.edit_passport);
		okButton = (Button) findViewById(R.id.btn_ok);
		toast = (OToast) findViewById(R.id.toast);

		tabFirst = (TextView) findViewById(R.id.tab_first);
		tabSecond = (TextView) findViewById(R.id.tab_second);
		tabThird = (TextView) findViewById(R.id.tab_third);

		authCodeLayout = (LinearLayout) findViewById(R.id.layout_authcode);
		cardIdLayout = (LinearLayout) findViewById(R.id.layout_card_id);
		passportLayout = (LinearLayout) findViewById(R.id.layout_passport);

		sendAuthCodeView = (SecretCodeView) findViewById(R.id.view_send_authcode);

		// The second tab starts as the selected one. These lines only set the selected state of
		// the three tabs.
		tabFirst.setSelected(false);
		tabSecond.setSelected(true);
		tabThird.setSelected(false);

		okButton.setOnClickListener(okClickListener);
		sendAuthCodeView.setOnClickListener(sendCodeClickListener);
		// The same watcher is attached to all three inputs, so an edit in any one of them
		// re-checks every visible input.
		authCodeEdit.addTextChangedListener(textWatcher);
		cardIdEdit.addTextChangedListener(textWatcher);
		passportEdit.addTextChangedListener(textWatcher);
	}

	@Override
	public final void release() {
		super.release();
	}

	/**
	 * 弹出输入键盘
	 *
	 * @param inputEdit
	 *            输入框
	 */
	public static void showKeyboard(View inputEdit) {
		// Focus is requested first so the soft keyboard opens for this view. toggleSoftInput
		// toggles instead of forcing the keyboard open, so it can hide a keyboard that is already
		// showing.
		inputEdit.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) inputEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public interface SmsFragmentListener {
		void onSuccess();
	}

	SmsFragmentListener smsListener;
	/**
	 * The phone number sent by both requests. This class never assigns it, so it stays null unless
	 * another class sets it.
	 */
	String phone;

	public void setOnSmsFragmentListener(SmsFragmentListener listener) {
		smsListener = listener;
	}

	/**
	 * 点击确定
	 */
	View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the request is built and sent.
			DisplayUtil.hideKeyboard(getContext(), okButton);

			ResetLoginPwd2Request.ResetLoginPwd2Req req = new ResetLoginPwd2Request.ResetLoginPwd2Req();
			req.phone = phone;
			// Only the proof field that matches verifyType is filled, so the other two fields are
			// left unset in the request.
			if (verifyType == 0)
				req.phoneCode = authCodeEdit.getText().toString();
			if (verifyType == 1)
				req.idNumber = cardIdEdit.getText().toString();
			if (verifyType == 2)
				req.passport = passportEdit.getText().toString();
			ResetLoginPwd2Request request = new ResetLoginPwd2Request();
			request.setRequest(req);
			request.addListener(new AbstractNetTask() {
				@Override
				public void onComplete(NetTask task, Object result) {
					ResetLoginPwd2Request.ResetLoginPwd2Res res = (ResetLoginPwd2Request.ResetLoginPwd2Res) result;
					// Zero counts as success. Each listed nonzero code shows its own message for
					// 3000 ms, and any code not listed shows nothing.
					switch (res.resultCode) {
						case 0:
							if (smsListener != null) {
								smsListener.onSuccess();
							}
							break;
						case 100:
							toast.showResource(R.string.reset_pwd_error_100, 3 * 1000);
							break;
						case 101:
							toast.showResource(R.string.reset_pwd_error_101, 3 * 1000);
							break;
						case 134:
							toast.showResource(R.string.reset_pwd_error_134, 3 * 1000);
							break;
						case 135:
							toast.showResource(R.string.reset_pwd_error_135, 3 * 1000);
							break;
						case 172:
							toast.showResource(R.string.reset_pwd_error_172, 3 * 1000);
							break;
						case 173:
							toast.showResource(R.string.reset_pwd_error_173, 3 * 1000);
							break;
						case 174:
							toast.showResource(R.string.reset_pwd_error_174, 3 * 1000);
							break;
						case 311:
							toast.showResource(R.string.reset_pwd_error_311, 3 * 1000);
							break;
						case 312:
							toast.showResource(R.string.reset_pwd_error_312, 3 * 1000);
							break;
						case 313:
							toast.showResource(R.string.reset_pwd_error_313, 3 * 1000);
							break;
						case 10008:
							toast.showResource(R.string.reset_pwd_error_10008, 3 * 1000);
							break;
						case 10216:
							toast.showResource(R.string.reset_pwd_error_10216, 3 * 1000);
							break;
					}
				}

				@Override
				public void onException(QueueItem item, Exception ex) {
					// Transport failures go to ExceptionHandler, which is given this view, instead
					// of the result-code switch.
					ExceptionHandler.handle(ex, ForgetPwdSmsFragment.this);
				}
			});
			// The request is set to run in the foreground with the UI blocked, and sendRequest
			// then dispatches it.
			request.setRunInBackground(false);
			request.setBlockUI(true);
			sendRequest(request);
		}
	};

	/***
	 * 点击发送验证码
	 */
	View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The send-code view is disabled at once so repeated taps cannot start a second
			// request. It is enabled again on any nonzero result or exception. On success it stays
			// disabled while startCountdown runs.
			sendAuthCodeView.setEnabled(false);
			SendMsgCodeRequest.SendMsgCodeReq req = new SendMsgCodeRequest.SendMsgCodeReq();
			req.type = 12;
			req.msgType = 0;
			req.phone = phone;
			SendMsgCodeRequest request = new SendMsgCodeRequest();
			request.setRequest(req);
			request.addListener(new AbstractNetTask() {
				@Override
				public void onComplete(NetTask task, Object result) {
					SendMsgCodeRequest.SendMsgCodeRes res = (SendMsgCodeRequest.SendMsgCodeRes) result;
					int errorCode = res.resultCode;
					if (errorCode == 0) {
						toast.showResource(R.string.Register_send_message_success, 3 * 1000);
						sendAuthCodeView.startCountdown();
					} else {
						// Any failure code enables the view again, including codes the switch does
						// not list, which show no message.
						sendAuthCodeView.setEnabled(true);
						switch (errorCode) {
							case 101:
								toast.showResource(R.string.phone_unvalid, 3 * 1000);
								break;
							case 102:
								toast.showResource(R.string.phone_exist, 3 * 1000);
								break;
							case 302:
								toast.showResource(R.string.phone_binded, 3 * 1000);
								break;
							case 311:
								toast.showResource(R.string.user_info_not_find, 3 * 1000);
								break;
							case 314:
								toast.showResource(R.string.phone_is_empty, 3 * 1000);
								break;
							case 10008:
								toast.showResource(R.string.referer_error, 3 * 1000);
								break;
							case 10216:
								toast.showResource(R.string.request_error, 3 * 1000);
								break;
						}
					}
				}

				@Override
				public void onException(QueueItem item, Exception ex) {
					ExceptionHandler.handle(ex, ForgetPwdSmsFragment.this);
					// The view is enabled again after a failure so the user can retry.
					sendAuthCodeView.setEnabled(true);
				}
			});
			request.setRunInBackground(false);
			request.setBlockUI(true);
			sendRequest(request);
		}
	};


	/**
	 * 监控输入框，确定按钮的可用性
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The checks run in order and each one applies only if its layout is visible. The
			// first visible input that is too short disables OK. Example: if the auth-code layout
			// is visible with "12345" (5 characters), OK is disabled. With "123456", and with the
			// ID and passport layouts hidden, it falls through to the enable branch.
			if ((authCodeLayout.getVisibility() == View.VISIBLE) && (authCodeEdit.getText().length() < 6)) {
				okButton.setEnabled(false);
			} else if ((cardIdLayout.getVisibility() == View.VISIBLE) && (cardIdEdit.getText().length() < 18)) {
				okButton.setEnabled(false);
			} else if ((passportLayout.getVisibility() == View.VISIBLE) && (passportEdit.getText().length() < 6)) {
				okButton.setEnabled(false);
			} else {
				okButton.setEnabled(true);
			}
		}
	};
}
