/*
 * Shows a form for withdrawing CNY to a bound bank card. It loads the account's limits, balance,
 * bound cards and required verification method, then lets the user pick a card, request an SMS
 * code and submit a withdrawal. loadWithdrawInfo fills withdrawInfo and addressId, which the
 * click, focus and watcher listeners read later. Input rules for the amount come from one text
 * watcher and one focus listener, while a second watcher on all four inputs enables the commit
 * button. Each network call keeps its latest request in a field so release can stop it, and every
 * non-zero result code is turned into a toast message.
 */
package com.brinerix.trader.ui.account.withdrawal;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshScroll;
import com.brinerix.trader.R;
import com.brinerix.trader.request.AccountControllerWithdrawCNYRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.SendMsgCodeRequest;
import com.brinerix.trader.request.WithdrawCNYSubmitRequest;
import com.brinerix.trader.ui.bankcard.BankCard;
import com.brinerix.trader.ui.bankcard.CardAddActivity;
import com.brinerix.trader.ui.bankcard.CardSelectDialog;
import com.brinerix.trader.util.BankResources;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.SecretCodeView;

import java.util.ArrayList;

/**
 * 提现
 */

public class WithdrawlCNYContent extends MultiStateView {
	/**
	 * Latest response from loadWithdrawInfo; null until the first load completes. The focus
	 * listener and amount watcher check for null, but the bank-card click reads outCnyAddressList
	 * from it without a check.
	 */
	private AccountControllerWithdrawCNYRequest.AccountControllerWithdrawCNYRes withdrawInfo;
	private OPullRefreshScroll refreshView;
	private Button commitButton;

	/*
	 * 其他控件
	 */
	private LinearLayout bindBankLayout;
	private LinearLayout promptLayout;
	private LinearLayout smsCodeLayout;
	private LinearLayout googleCodeLayout;

	EditText authCodeInput;
	EditText googleCodeInput;
	private View divider;
	/*
	 * end 其他控件
	 */
	private TextView bindCardPrompt;
	private RelativeLayout bankLayout;
	/**
	 * 银行图标
	 */
	private ImageView bankIcon;
	/**
	 * 开户银行
	 */
	private TextView bankName;
	/**
	 * 账号尾号
	 */
	private TextView bankTailNumber;
	/**
	 * 添加银行卡提示
	 */
	private TextView bankPrompt;
	/**
	 * 银行布局
	 */
	private LinearLayout bankContainer;
	/**
	 * 提现金额
	 */
	EditText amountInput;
	private RelativeLayout amountPrompt;
	private RelativeLayout amountPrompt2;
	/**
	 * 取款密码
	 */
	EditText passwordInput;

	/**
	 * Only the most recently created request of each kind is held here; a new click replaces the
	 * field, so release stops only that latest request.
	 */
	private AccountControllerWithdrawCNYRequest withdrawInfoRequest;
	private WithdrawCNYSubmitRequest submitRequest;
	SendMsgCodeRequest sendCodeRequest;

	/**
	 * Id of the card the withdrawal goes to, sent as req.addressId on submit. It is set by
	 * loadWithdrawInfo (default or first card) and again by cardSelectListener when the user picks
	 * another card.
	 */
	private int addressId;
	SecretCodeView sendCodeView;

	/**
	 * Enables commit only when amount and password are both non-blank after trimming and at least
	 * one of the SMS or Google code fields is non-blank. It reads all four fields directly instead
	 * of using s, so the same instance can be attached to every input.
	 */
	TextWatcher commitEnabledWatcher = new TextWatcher() {
		@Override
		public final void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			if ((!StringUtil.isEmpty(amountInput.getText().toString().trim()))
					&& (!StringUtil.isEmpty(passwordInput.getText().toString()
							.trim()))
					&& ((!StringUtil.isEmpty(authCodeInput.getText().toString()
							.trim())) || (!StringUtil
							.isEmpty(googleCodeInput.getText().toString()
									.trim())))) {
				commitButton.setEnabled(true);

			} else {
				commitButton.setEnabled(false);
			}
		}

		@Override
		public final void beforeTextChanged(final CharSequence s,
				final int start, final int count, final int after) {
		}

		@Override
		public final void afterTextChanged(final Editable e) {
		}
	};

	OnClickListener clickListener = new OnClickListener() {
		public final void onClick(final View v) {
			switch (v.getId()) {
			case R.id.view_send_authcode: {
				// Clearing focus runs focusListener at once with hasFocus false, so an amount
				// below 100 is raised to "100" before it is read below; for example, typing 50 and
				// pressing send requests a code for 100.
				amountInput.clearFocus();
				// Disabled to block repeat taps while the request is pending. Each failure path
				// below (empty amount, non-zero result, exception) re-enables it, and success
				// starts the countdown instead.
				sendCodeView.setEnabled(false);
				SendMsgCodeRequest.SendMsgCodeReq req = new SendMsgCodeRequest.SendMsgCodeReq();
				req.type = 3;
				req.msgType = 0;
				String money = amountInput.getText().toString();
				// Only an empty string is caught here; the text is parsed with Double.valueOf on
				// the next step.
				if (StringUtil.isEmpty(money)) {
					toast.showResource(R.string.withdrawal_not_amount, 3000);
					sendCodeView.setEnabled(true);
					return;
				}
				req.withdrawAmount = Double.valueOf(money);
				sendCodeRequest = new SendMsgCodeRequest();
				sendCodeRequest.setRequest(req);
				sendCodeRequest.addListener(new AbstractNetTask() {

					@Override
					public final void onComplete(final NetTask task,
							final Object obj) {
						SendMsgCodeRequest.SendMsgCodeRes res = (SendMsgCodeRequest.SendMsgCodeRes) obj;
						// Zero means the code was sent. Every other code re-enables the button and
						// shows a message, and codes not listed fall back to the generic
						// request_fail text.
						if (res.resultCode == 0) {
							toast.showResource(
									R.string.Register_send_message_success,
									3000);
							sendCodeView.startCountdown();
						} else {
							sendCodeView.setEnabled(true);
							switch (res.resultCode) {
							case 172:
								toast.showResource(R.string.msg_mistyped, 3000);
								break;
							case 184:
								toast.showResource(R.string.phone_not_binding,
										3000);
								break;
							case 161:
								toast.showResource(
										R.string.user_info_not_gain, 3000);
								break;
							case 201:
								toast.showResource(R.string.withdrawal_frost,
										3000);
								break;
							case 202:
								toast.showResource(
										R.string.interests_is_negative, 3000);
								break;
							case 204:
								toast.showResource(
										R.string.account_have_lend, 3000);
								break;
							case 205:
								toast.showResource(R.string.wait_six_ok, 3000);
								break;
							case 210:// 提现金额小于最小提现金额
								toast.showResource(
										R.string.withdrawal_amount_less_than_min,
										3000);
								break;
							case 211:
								toast.showResource(
										R.string.amount_is_too_high, 3000);
								break;
							case 213:
								toast.showResource(
										R.string.balance_is_insufficient, 3000);
								break;
							case 215:
								toast.showResource(R.string.not_find_address,
										3000);
								break;
							case 10216:
								toast.showResource(R.string.request_error, 3000);
								break;
							case 100:// 失败
								toast.showResource(R.string.request_fail, 3000);
								break;
							case 10008:
								toast.showResource(R.string.referer_error, 3000);
								break;
							default:
								toast.showResource(R.string.request_fail, 3000);
								break;
							}
						}
					}

					@Override
					public final void onException(final QueueItem item,
							final Exception exception) {
						ExceptionHandler.handle(exception, WithdrawlCNYContent.this);
						sendCodeView.setEnabled(true);
					}
				});
				sendCodeRequest.setRunInBackground(false);
				sendCodeRequest.setBlockUI(true);
				WithdrawlCNYContent.this.sendRequest(sendCodeRequest);
				break;
			}
			case R.id.rl_bank: {
				// With no bound cards the tap opens the add-card screen with bank type 1.
				// Otherwise each OutCnyAddress is wrapped in a BankCard for the selection dialog,
				// and the chosen card comes back through cardSelectListener.
				if (withdrawInfo.outCnyAddressList == null
						|| withdrawInfo.outCnyAddressList.isEmpty()) {
					CardAddActivity.startWithBankType(
							(FragmentActivity) getContext(),
							1);
				} else {
					ArrayList<BankCard> ls = new ArrayList<BankCard>();
					for (AccountControllerWithdrawCNYRequest.OutCnyAddress add : withdrawInfo.outCnyAddressList) {
						ls.add(new BankCard(add));
					}
					CardSelectDialog cardSelectDialog = CardSelectDialog
							.newInstance(ls, 1);
					cardSelectDialog.listener = cardSelectListener;
					cardSelectDialog.show(((FragmentActivity) getContext())
							.getSupportFragmentManager(), "CardSelectDialog");
				}
				break;
			}
			case R.id.withdrawal_cny_commit: {
				// 提交
				WithdrawCNYSubmitRequest.WithdrawCNYSubmitReq req = new WithdrawCNYSubmitRequest.WithdrawCNYSubmitReq();
				// The amount is parsed after trimming. Both verification codes are always sent, so
				// a field hidden by authTrade is sent as an empty string.
				req.withdrawBalance = Double.valueOf(amountInput.getText()
						.toString().trim());
				req.cnyOutType = 1;
				req.addressId = addressId;
				req.tradePwd = passwordInput.getText().toString().trim();
				req.totpCode = googleCodeInput.getText().toString().trim();
				req.phoneCode = authCodeInput.getText().toString().trim();
				submitRequest = new WithdrawCNYSubmitRequest();
				submitRequest.setRequest(req);
				submitRequest.addListener(new AbstractNetTask() {

					@Override
					public final void onComplete(final NetTask task,
							final Object obj) {
						WithdrawCNYSubmitRequest.WithdrawCNYSubmitRes res = (WithdrawCNYSubmitRequest.WithdrawCNYSubmitRes) obj;
						switch (res.resultCode) {
						// After a successful withdrawal all four inputs are cleared, which
						// disables commit through commitEnabledWatcher. The SMS countdown is reset
						// and loadWithdrawInfo runs again to refresh the balance, limits and
						// cards.
						case 0:// 成功
							toast.showResource(R.string.withdraw_success, 3000);
							amountInput.setText("");
							passwordInput.setText("");
							authCodeInput.setText("");
							googleCodeInput.setText("");
							sendCodeView.resetCountdown();
							loadWithdrawInfo();
							break;
						case 100:// 失败
							toast.showResource(R.string.withdraw_fail, 3000);
							break;
						case 172:// 验证码发送错误次数限制
							toast.showResource(R.string.sms_code_error_limit,
									3000);
							break;
						case 168:// 谷歌验证码错误次数限制
							toast.showResource(R.string.google_code_error_limit,
									3000);
							break;
						case 171:// 谷歌验证码重复使用
							toast.showResource(R.string.google_code_repeat, 3000);
							break;
						case 174:// 验证码错误
							toast.showResource(
									R.string.withdraw_sms_code_error, 3000);
							break;
						case 177:// 取款密码错误
							toast.showResource(R.string.amount_psw_error, 3000);
							break;
						case 178:// 取款密码错误次数限制
							toast.showResource(R.string.amount_psw_error_limit,
									3000);
							break;
						case 179:// 取款密码未设置
							toast.showResource(R.string.not_set_amount_psw,
									3000);
							break;
						case 180:// 未通过高级认证
							toast.showResource(R.string.approve_not_pass, 3000);
							break;
						case 181:// 用户已删除
							toast.showResource(R.string.user_deleted, 3000);
							break;
						case 182:// 手机号不存在
							toast.showResource(R.string.not_bound_phone, 3000);
							break;
						case 167:// 用户未配置提现信息(手机、Google验证未启用)
							toast.showResource(R.string.not_set_authtrade, 3000);
							break;
						case 161:// 用户信息找不到
							toast.showResource(R.string.user_info_not_find,
									3000);
							break;
						case 170:// 谷歌验证码不一致
							toast.showResource(
									R.string.withdraw_google_code_error, 3000);
							break;
						case 173:// 验证码不合法
							toast.showResource(R.string.sms_code_unlawful, 3000);
							break;
						case 169:// Google 验证码不合法
							toast.showResource(
									R.string.withdraw_google_code_unlawful,
									3000);
							break;
						case 201:// 该账号提现被冻结
							toast.showResource(R.string.Withdraw_is_freeze,
									3000);
							break;
						case 202:// 持仓合约值为负数
							toast.showResource(R.string.contract_negative, 3000);
							break;
						case 203:// 爆仓找不到平仓费用等级
							toast.showResource(R.string.not_find_closing_cost,
									3000);
							break;
						case 204:// 该账户存在借款
							toast.showResource(R.string.user_have_lend, 3000);
							break;
						case 205:// 还有没确认的借款6小时确认之内
							toast.showResource(R.string.wait_six_affirm, 3000);
							break;
						case 206:// 用户未配置提现信息(银行)
							toast.showResource(R.string.not_set_withdraw_info,
									3000);
							break;
						case 207:// 账户名称不相同
							toast.showResource(R.string.account_name_different,
									3000);
							break;
						case 208:
							toast.showResource(R.string.amount_too_high, 3000);
							break;
						case 209:// 不支持此银行提现
							toast.showResource(R.string.bank_nonsupport, 3000);
							break;
						case 210:// 提现金额小于最小提现金额
							toast.showResource(
									R.string.withdrawal_amount_less_than_min,
									3000);
							break;
						case 211:// 提现金额大于最大每日提现金额
							toast.showResource(R.string.withdraw_too_high, 3000);
							break;
						case 212:// 提现金额大于单次提现金额
							toast.showResource(R.string.withdraw_exceed, 3000);
							break;
						case 213:// 账户余额不足
							toast.showResource(R.string.balance_shortage, 3000);
							break;
						case 215:// 用户未绑定提现地址
							toast.showResource(R.string.withdraw_error_215,
									3000);
							break;
						case 223:// 取款地址已删除
							toast.showResource(R.string.withdraw_deleted, 3000);
							break;
						case 10216:
							toast.showResource(R.string.request_error, 3000);
							break;
						case 10008:
							toast.showResource(R.string.referer_error, 3000);
							break;
						default:
							toast.showResource(R.string.withdraw_fail, 3000);
							break;
						}
					}

					@Override
					public final void onException(final QueueItem item,
							final Exception exception) {
						ExceptionHandler.handle(exception, WithdrawlCNYContent.this);
					}
				});
				submitRequest.setRunInBackground(false);
				submitRequest.setBlockUI(true);
				WithdrawlCNYContent.this.sendRequest(submitRequest);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Updates the card row to the picked card and stores its id in addressId. Unlike
	 * loadWithdrawInfo, the tail text here is prefixed with the tail_number string, not a masked
	 * "**** **** **** " pattern. For example, account "6222021234" shows the prefix and "1234".
	 */
	CardSelectDialog.OnCardSelectListener cardSelectListener = new CardSelectDialog.OnCardSelectListener() {

		@Override
		public void onCardSelected(BankCard item) {
			BankResources bankResources = new BankResources();
			bankName.setText(bankResources.getBankName(getContext(),
					item.getBankId()));
			String account = item.getAccount();
			addressId = item.getId();
			bankIcon.setImageDrawable(bankResources.getBankIcon(getContext(),
					item.getBankId()));
			if (!StringUtil.isEmpty(account) && account.length() > 4) {
				bankTailNumber.setText(getResources().getString(
						R.string.tail_number)
						+ " " + account.substring(account.length() - 4));
			} else {
				bankTailNumber.setText("");
			}
		}

	};

	/**
	 * Gaining focus clears the hint. Losing focus with an amount below 100 replaces it with "100"
	 * and shows min_withdrawal; for example, "35.5" becomes "100". Losing focus with an empty
	 * field or an amount of 100 or more restores the "max amount" hint once withdrawInfo is
	 * loaded.
	 */
	OnFocusChangeListener focusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				amountInput.setHint(null);
			} else if (!hasFocus
					&& !StringUtil.isEmpty(amountInput.getText().toString())
					&& Double
							.valueOf(amountInput.getText()
									.toString()) < 100) {
				// setText re-runs both text watchers on the field, so the amount watcher may still
				// warn if 100 exceeds the available balance.
				amountInput.setText("100");
				toast.showResource(R.string.min_withdrawal, 3000);
			} else if (withdrawInfo != null) {
				amountInput.setHint(getResources().getString(R.string.max_amount)
						+ NumberFormats.formatCurrency(withdrawInfo.resultMoney));
			}
		}
	};

	TextWatcher amountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// A lone "." is cleared at once, so it never reaches the parse in the branch below.
			if (".".equals(s.toString())) {
				amountInput.setText("");
			} else {
				// Warns, without changing the input, when the amount exceeds the balance cut down
				// to two decimals. For example, resultMoney 1234.5678 becomes 123456.78, then int
				// 123456, then 1234.56, so typing 1234.57 shows the warning.
				if (!StringUtil.isEmpty(s.toString()) && withdrawInfo != null
						&& (Double.valueOf(s.toString()) > ((int) (withdrawInfo.resultMoney * 100)) / 100.0)) {
					toast.show(getResources().getString(R.string.withdraw_cny_max_amount)+" "+NumberFormats.formatCurrency(withdrawInfo.resultMoney),3000);
				}
				// Keeps at most two digits after the point. For "12.345" the point is at index 2,
				// and 6 - 1 - 2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34" with the
				// cursor at the end. The setText call re-enters this watcher with the shortened
				// text, which passes unchanged.
				if ((s.toString().contains(".")) && (s.length() - 1 - s.toString().indexOf(".") > 2)) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 2 + 1);
					amountInput.setText(s);
					amountInput.setSelection(s.length());
				}
				// Would prefix a bare "." with "0" and put the cursor after it.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					amountInput.setText(s);
					amountInput.setSelection(2);
				}
				// A leading zero may only be followed by a point. For example, "05" is cut back to
				// "0" with the cursor after it and the remaining checks are skipped, while "0.5"
				// is kept.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						amountInput.setText(s.subSequence(0, 1));
						amountInput.setSelection(1);
						return;
					}
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public WithdrawlCNYContent(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public WithdrawlCNYContent(final Context context) {
		super(context);
	}

	@Override
	public final void initView() {
		super.initView();
		setContentView(R.layout.withdrawal_cny_content);
		/*
		 * 其他控件
		 */
		refreshView = (OPullRefreshScroll) findViewById(R.id.pull_refresh_view);

		bindBankLayout = (LinearLayout) findViewById(R.id.ll_withdrawal_bind_bank);

		promptLayout = (LinearLayout) findViewById(R.id.cny_withdraw_prompt_layout);
		smsCodeLayout = (LinearLayout) findViewById(R.id.ll_sms_code);
		googleCodeLayout = (LinearLayout) findViewById(R.id.ll_google_code);
		divider = findViewById(R.id.line);
		bindCardPrompt = (TextView) findViewById(R.id.cny_withdrawal_prompt_bind_card);
		bankLayout = (RelativeLayout) findViewById(R.id.rl_bank);
		bankIcon = (ImageView) findViewById(R.id.bank_icon);
		bankName = (TextView) findViewById(R.id.bank_name);
		bankTailNumber = (TextView) findViewById(R.id.bank_tail_number);
		bankPrompt = (TextView) findViewById(R.id.bank_prompt);
		bankContainer = (LinearLayout) findViewById(R.id.withdrawal_bank_layout);
		amountInput = (EditText) findViewById(R.id.withdrawal_amount);
		amountPrompt = (RelativeLayout) findViewById(R.id.rl_amount_prompt);
		amountPrompt2 = (RelativeLayout) findViewById(R.id.rl_amount_prompt2);
		passwordInput = (EditText) findViewById(R.id.withdrawal_password);
		// Sets the default typeface on the password field while its characters are masked by the
		// transformation method on the next line.
		passwordInput.setTypeface(Typeface.DEFAULT);
		passwordInput.setTransformationMethod(new PasswordTransformationMethod());
		authCodeInput = (EditText) findViewById(R.id.et_authcode);
		sendCodeView = (SecretCodeView) findViewById(R.id.view_send_authcode);
		googleCodeInput = (EditText) findViewById(R.id.withdrawal_google);
		commitButton = (Button) findViewById(R.id.withdrawal_cny_commit);
		// Binds the inherited toast field. Every toast call in the listeners above depends on this
		// lookup having run.
		toast = (OToast) findViewById(R.id.toast);
		/*
		 * 添加监听
		 */
		sendCodeView.setOnClickListener(clickListener);
		bankLayout.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);
		// amountWatcher is registered before commitEnabledWatcher, so amount corrections run first
		// and the enable check then sees the corrected text.
		amountInput.addTextChangedListener(amountWatcher);
		amountInput.setOnFocusChangeListener(focusListener);
		amountInput.addTextChangedListener(commitEnabledWatcher);
		passwordInput.addTextChangedListener(commitEnabledWatcher);
		authCodeInput.addTextChangedListener(commitEnabledWatcher);
		googleCodeInput.addTextChangedListener(commitEnabledWatcher);

	}

	@Override
	public final void loadData() {
		super.loadData();
		loadWithdrawInfo();
	}

	/**
	 * Sends an empty request and, on completion, drives the whole form from the response. It
	 * stores withdrawInfo, toggles the two amount prompts from isHaveSixConfirm and isLend, fills
	 * the limit text with the daily and single maximums, and sets the "max amount" hint. It then
	 * shows either the add-card prompt or a default card, and shows the verification inputs that
	 * authTrade requires. It is called from loadData and again after each successful withdrawal.
	 */
	final void loadWithdrawInfo() {
		AccountControllerWithdrawCNYRequest.AccountControllerWithdrawCNYReq req = new AccountControllerWithdrawCNYRequest.AccountControllerWithdrawCNYReq();
		withdrawInfoRequest = new AccountControllerWithdrawCNYRequest();
		withdrawInfoRequest.setRequest(req);
		withdrawInfoRequest.addListener(new AbstractNetTask() {
			@Override
			public final void onComplete(final NetTask task, final Object obj) {
				AccountControllerWithdrawCNYRequest.AccountControllerWithdrawCNYRes res = (AccountControllerWithdrawCNYRequest.AccountControllerWithdrawCNYRes) obj;
				withdrawInfo = res;
				bindBankLayout.setVisibility(View.VISIBLE);
				if (res.isHaveSixConfirm) {
					amountPrompt2.setVisibility(View.VISIBLE);
				} else {
					amountPrompt2.setVisibility(View.GONE);
				}	
				if (res.isLend) {
					amountPrompt.setVisibility(View.VISIBLE);
				} else {
					amountPrompt.setVisibility(View.GONE);
				}				
				bindCardPrompt
						.setText(Html
								.fromHtml(getResources().getString(
										R.string.withdrawal_prompt_top1,
										NumberFormats
												.formatCurrency(res.dayWithdrawMax),
										NumberFormats
												.formatCurrency(res.singleWithdrawMax))));
				amountInput.setHint(getResources()
						.getString(R.string.max_amount)
						+ NumberFormats.formatCurrency(res.resultMoney));
				// With no cards, the name and tail views are hidden, the add-card prompt is shown
				// and the icon becomes the add-card image; addressId keeps whatever value it
				// already had.
				if (res.outCnyAddressList == null
						|| res.outCnyAddressList.size() == 0) {
					bankName.setVisibility(View.GONE);
					bankTailNumber.setVisibility(View.GONE);
					bankPrompt.setVisibility(View.VISIBLE);
					bankIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.add_card_icon));

				} else {
					bankName.setVisibility(View.VISIBLE);
					bankTailNumber.setVisibility(View.VISIBLE);
					bankPrompt.setVisibility(View.GONE);
					BankResources bankResources = new BankResources();
					String account;
					// A card given in outCnyAddress is shown by default; without one the first
					// card in the list is used. The "&nbsp;" entities are stripped from the
					// account before its last four characters are taken.
					if (res.outCnyAddress != null) {

						bankName.setText(bankResources.getBankName(
								getContext(), res.outCnyAddress.bankId));
						account = res.outCnyAddress.account.replace("&nbsp;",
								"");
						addressId = res.outCnyAddress.id;
						bankIcon.setImageDrawable(bankResources.getBankIcon(
								getContext(), res.outCnyAddress.bankId));
					} else {
						bankName.setText(bankResources.getBankName(
								getContext(),
								res.outCnyAddressList.get(0).bankId));
						account = res.outCnyAddressList.get(0).account.replace(
								"&nbsp;", "");
						addressId = res.outCnyAddressList.get(0).id;
						bankIcon.setImageDrawable(bankResources.getBankIcon(
								getContext(),
								res.outCnyAddressList.get(0).bankId));
					}

					// Accounts of four characters or fewer clear the tail text.
					if (!StringUtil.isEmpty(account) && account.length() > 4) {
						bankTailNumber.setText("**** **** **** "
								+ account.substring(account.length() - 4));
					} else {
						bankTailNumber.setText("");
					}

				}
				// Selects the verification inputs: 1 shows only Google, 2 only SMS, and 3 shows
				// both with the divider between them. Zero or any other value hides both, and the
				// divider is visible only when both inputs are.
				switch (res.authTrade) {
				case 1:// google
					googleCodeLayout.setVisibility(View.VISIBLE);
					divider.setVisibility(View.GONE);
					smsCodeLayout.setVisibility(View.GONE);
					break;
				case 2:// 短信
					googleCodeLayout.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
					smsCodeLayout.setVisibility(View.VISIBLE);
					break;
				case 3:// 两个都有
					googleCodeLayout.setVisibility(View.VISIBLE);
					divider.setVisibility(View.VISIBLE);
					smsCodeLayout.setVisibility(View.VISIBLE);
					break;
				case 0:// 都不要
				default:
					googleCodeLayout.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
					smsCodeLayout.setVisibility(View.GONE);
					break;
				}
				// The card row is made visible only here, after a successful load.
				bankLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public final void onException(final QueueItem item,
					final Exception exception) {
				ExceptionHandler.handle(exception, WithdrawlCNYContent.this);
			}
		});
		withdrawInfoRequest.setRunInBackground(false);
		withdrawInfoRequest.setBlockUI(true);
		WithdrawlCNYContent.this.sendRequest(withdrawInfoRequest);
	}

	@Override
	public final void reset() {
		super.reset();
		// Resets the SMS countdown along with the base reset, so a restarted view offers a fresh
		// send button.
		sendCodeView.resetCountdown();
	}

	@Override
	public final void release() {
		// Stops and drops each request that is still held, after the base release. Their listeners
		// refer to this view's widgets.
		super.release();
		if (withdrawInfoRequest != null) {
			withdrawInfoRequest.stop();
			withdrawInfoRequest = null;
		}
		if (sendCodeRequest != null) {
			sendCodeRequest.stop();
			sendCodeRequest = null;
		}		
		if (submitRequest != null) {
			submitRequest.stop();
			submitRequest = null;
		}
	}
}
