/*
 * Drives a withdrawal form for one coin, chosen by symbol. On resume it requests pre-withdrawal
 * info, and the reply decides which of three panels is shown: an add-address prompt, a
 * no-high-auth notice, or the form. The form shows the address, amount, fee and verification code
 * fields. The fields selectedAddress, addressList, authTrade and maxAmount are filled from that
 * reply. They are then read by refreshAddress, the amount checks and submitWithdrawal. After a
 * successful submit, or when a code is sent, the UI is updated from the reply, and a successful
 * submit reloads the pre-info with the amount cleared.
 */
package com.brinerix.trader.ui.account.withdrawal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OPullRefreshScroll;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.SendMsgCodeRequest;
import com.brinerix.trader.request.WithdrawalBtc;
import com.brinerix.trader.request.WithdrawalBtcPre;
import com.brinerix.trader.request.trade.ErrorCodeUtil;
import com.brinerix.trader.ui.account.address.AddressAddActivity;
import com.brinerix.trader.ui.account.address.EmailVerifyDialog;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.PickerDialog;
import com.brinerix.trader.widget.SecretCodeView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 提币界面
 */
public class WithdrawalContent extends MultiStateView {
    private int authTrade;//1:gooleCode  2:smsCode  3:google&sms  
    private LinearLayout authTradeLayout;
    private LinearLayout smsCodeLayout;
    private LinearLayout googleCodeLayout;
    private View lineView;
    /**
     * Kept as a field so that onDestroy can stop an SMS code request that is still in flight.
     */
    private SendMsgCodeRequest sendMsgCodeRequest;
    private SecretCodeView authCodeView;
    TextView feeText;
    private TextView amountSymbol;
    private TextView feeSymbol;
    private EditText authCodeEdit;    
    private EditText googleCodeEdit;
    private EditText passwordEdit;
    LinearLayout addAddressLayout;
    private TextView addAddressType;
    private LinearLayout feeLayout;
    private View feeLine;
    /**
     * Only set once the unverified-email prompt has been built; onPause dismisses it so it does
     * not outlive the page.
     */
    private DialogBuilder bindEmailDialog;

    // 0: BTC, otherwise LTC
    protected int symbol = 0;

    /**
     * symbol is read when the pre-info request, the SMS request type, the labels and the fee
     * options are built. A change only shows on screen after the next loadPreInfo.
     */
    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public WithdrawalContent(Context context) {
        super(context);
    }

    public WithdrawalContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds every view and routes all clicks through the one clickListener. The amount formatter
     * is created here, before any text change can reach amountWatcher.
     */
    @Override
    public final void initViews() {
        super.initViews();
        setContentView(R.layout.withdrawal_content);

        toast = (OToast)findView(R.id.toast);
        withdrawalLayout = (LinearLayout)findView(R.id.withdrawal_layout);
        promptText = (TextView)findView(R.id.withdrawal_prompt);
        addressText = (TextView)findView(R.id.withdrawal_address);
        typeText = (TextView)findView(R.id.withdrawal_type);
        warn1Text = (TextView)findView(R.id.withdrawal_warn1);
        warn2Text = (TextView)findView(R.id.withdrawal_warn2);
        addressLayout = (LinearLayout)findView(R.id.withdrawal_address_layout);
        countEdit = (EditText)findView(R.id.withdrawal_count);
        commitButton = (Button)findView(R.id.withdrawal_commit);
        addressIcon = (ImageView)findView(R.id.address_icon);
        authTradeLayout = (LinearLayout)findViewById(R.id.ll_auth_trade);        
        smsCodeLayout = (LinearLayout)findViewById(R.id.ll_sms_code);
        googleCodeLayout = (LinearLayout)findViewById(R.id.ll_google_code);
        lineView = findViewById(R.id.line);        
        authCodeView = (SecretCodeView)findViewById(R.id.view_send_authcode);
        feeText = (TextView)findViewById(R.id.tv_withdrawal_fee);
        amountSymbol = (TextView)findViewById(R.id.amount_symbol);
        feeSymbol = (TextView)findViewById(R.id.fee_symbol);
        authCodeEdit = (EditText)findViewById(R.id.et_authcode);
        googleCodeEdit = (EditText)findViewById(R.id.withdrawal_google);
        passwordEdit = (EditText)findViewById(R.id.withdrawal_password);
        addAddressLayout = (LinearLayout)findViewById(R.id.add_address_layout);
        addAddressType = (TextView)findViewById(R.id.add_address_type);
        feeLayout = (LinearLayout)findViewById(R.id.ll_withdraw_fee);
        feeLine = findViewById(R.id.line_fee);

        commitButton.setOnClickListener(clickListener);
        feeText.setOnClickListener(clickListener);
        authCodeView.setOnClickListener(clickListener);
        countEdit.addTextChangedListener(amountWatcher);
        countEdit.setOnFocusChangeListener(focusListener);

        // With RoundingMode.DOWN the pattern cuts to at most four decimals and drops trailing
        // zeros, so 0.123456 formats as "0.1234" and 1.5 as "1.5".
        amountFormat = new HalfUpDecimalFormat("#.####");
        amountFormat.setRoundingMode(RoundingMode.DOWN);
        refreshScroll = (OPullRefreshScroll)findView(R.id.pull_refresh_view);
        // Watches layout changes so that a keypad closing can clear the amount field's focus,
        // which then runs focusListener's range warnings.
        refreshScroll.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * keepAmount is true here, so an amount typed before the page paused survives the reload.
     */
    @Override
    public final void onResume() {
        super.onResume();
        loadPreInfo(true);
    }

    /**
     * At most one pre-info request runs at a time, because any earlier one is stopped before a new
     * one is made. The reply picks one panel: an error toast on failure; the add-address panel
     * when email is not verified; the no-high-auth view when isCustomerCommit is set, with both
     * other panels hidden; otherwise the form via applyPreInfo.
     */
    public final void loadPreInfo(final boolean keepAmount) {
        if (preRequest != null) {
            preRequest.stop();
        }
        preRequest = new WithdrawalBtcPre();
        preRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                WithdrawalBtcPre.Resp resp = (WithdrawalBtcPre.Resp)result;
                if (!resp.isSuccess()) {
                    toast.show(resp.getErrMsg(getContext()), 3000);
                } else if(!resp.isVerifyEmail){//判断邮箱是否绑定
                    showAddAddress();
                }else if (resp.isCustomerCommit) {
                    WithdrawalContent.this.findView(R.id.no_high_auth).setVisibility(VISIBLE);
                    withdrawalLayout.setVisibility(GONE);
                    addAddressLayout.setVisibility(GONE);
                }else{
                    applyPreInfo(resp, keepAmount);
                }
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                ExceptionHandler.handle(e, WithdrawalContent.this);
            }
        });
        WithdrawalBtcPre.Req req = new WithdrawalBtcPre.Req(symbol);
        preRequest.setRequest(req);
        preRequest.setRunInBackground(false);
        preRequest.setBlockUI(true);
        sendRequest(preRequest);
    }

    /**
     * Shows the add-address panel with a label for the current symbol, and hides the form. The
     * click listener is attached here because the panel only becomes clickable when it is shown.
     */
    protected final void showAddAddress() {
        addAddressLayout.setVisibility(View.VISIBLE);
        withdrawalLayout.setVisibility(View.GONE);
        addAddressType.setText(symbol == 0 ? getResources()
                .getString(R.string.withdraw_btc_address) : getResources()
                .getString(R.string.withdraw_ltc_address));
        addAddressLayout.setOnClickListener(clickListener);
    }

    /**
     * With a non-empty address list, this fills the form from the reply: the selected address, the
     * warnings, the limits, the coin labels and the default fee. maxAmount is replaced on every
     * load, and submitWithdrawal and focusListener compare against it. With no addresses it falls
     * back to the same add-address panel that showAddAddress builds.
     */
    protected final void applyPreInfo(WithdrawalBtcPre.Resp resp, boolean keepAmount) {
        findView(R.id.no_high_auth).setVisibility(GONE);
        // The server's chosen address may be null; refreshAddress then falls back to the first
        // entry in the list.
        selectedAddress = resp.outMultiAddress;
        addressList = resp.outMultiAddressList;
        authTrade = resp.authTrade;
        if (addressList != null && !addressList.isEmpty()) {
            addAddressLayout.setVisibility(GONE);
            withdrawalLayout.setVisibility(View.VISIBLE);
            
            refreshAddress();
            
            warn1Text.setVisibility(resp.isLend ? View.VISIBLE : View.GONE);
            warn2Text.setVisibility(resp.isHaveSixConfirm ? View.VISIBLE : View.GONE);

            // The typed amount is kept only when keepAmount is true and the field is not empty.
            // Otherwise it is cleared, and the hint shows the available balance cut to four
            // decimals.
            if (StringUtil.isEmpty(countEdit.getText().toString()) || !keepAmount) {
                countEdit.setText("");
                countEdit.setHint(getResources().getString(R.string.withdrawal_btc_count_hint,
                        amountFormat.format(resp.resultMoney)));
            }
            maxAmount = resp.resultMoney;
            
            if(symbol == 0){
        	// The day and single limits are cast to int before display, so a limit of 2.9 shows as
        	// "2".
        	promptText.setText(Html.fromHtml(getResources()
                    .getString(R.string.withdrawal_notice_btc,String.valueOf((int)resp.dayWithdrawMax),String.valueOf((int)resp.singleWithdrawMax))));
        	
        	amountSymbol.setText(getResources().getString(R.string.btc));
        	feeSymbol.setText(getResources().getString(R.string.btc));
        	
        	feeText.setText(NumberFormats.formatNumber(resp.defaultWithdrawNetFee));
            }else{
        	promptText.setText(Html.fromHtml(getResources()
                    .getString(R.string.withdrawal_notice_ltc,String.valueOf((int)resp.dayWithdrawMax),String.valueOf((int)resp.singleWithdrawMax))));
        	
        	amountSymbol.setText(getResources().getString(R.string.ltc));
        	feeSymbol.setText(getResources().getString(R.string.ltc));
        	
        	feeText.setText(NumberFormats.formatNumber(resp.defaultWithdrawNetFee));
            }
        } else {
            addAddressLayout.setVisibility(View.VISIBLE);
            withdrawalLayout.setVisibility(View.GONE);
            addAddressType.setText(symbol == 0 ? getResources()
                    .getString(R.string.withdraw_btc_address) : getResources()
                    .getString(R.string.withdraw_ltc_address));
            addAddressLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * Redraws the address row from selectedAddress. It shows or hides the fee row and the
     * verification rows, then recomputes whether the submit button is enabled. With an empty list
     * it only updates the button.
     */
    protected final void refreshAddress() {
        if (addressList == null || addressList.isEmpty()) {
            updateCommitEnabled();
            return;
        }
        if (selectedAddress == null) {
            selectedAddress = addressList.get(0);
        }
        addressText.setText(selectedAddress.address);
        addressText.setTextColor(Color.parseColor("#222222"));
        
        typeText.setText(selectedAddress.title);
        typeText.setVisibility(View.VISIBLE);
        
        // targetType -1 shows the coin icon and the fee row. Values 0 and 1 show other icons and
        // hide the fee row, so no fee is sent for them. Any other value leaves the icon and the
        // fee row as they were.
        switch (selectedAddress.targetType) {
        case -1:
        	if (symbol == 0) {
        		addressIcon.setImageResource(R.drawable.icon_address_btc);
            } else {
        	addressIcon.setImageResource(R.drawable.icon_address_ltc);
        	
            }
    		feeLine.setVisibility(View.VISIBLE);
    		feeLayout.setVisibility(View.VISIBLE);
    		break;
  		case 1:
  				addressIcon.setImageResource(R.drawable.icon_address_com);
  				feeLine.setVisibility(View.GONE);
  				feeLayout.setVisibility(View.GONE);
  				break;
  			case 0:
  				addressIcon.setImageResource(R.drawable.icon_address_cn);
  				feeLine.setVisibility(View.GONE);
  				feeLayout.setVisibility(View.GONE);
  				break;
  			default:
  			    break;
        }
          
        /////////加载动态验证码
        if(selectedAddress.status!=0&&selectedAddress.status!=2){
                authTradeLayout.setVisibility(GONE);
            }else{
                authTradeLayout.setVisibility(VISIBLE);
                switch(authTrade){
                case 1: 
                    googleCodeLayout.setVisibility(VISIBLE);
                    lineView.setVisibility(GONE);
                    smsCodeLayout.setVisibility(GONE);
                    break;
                case 2: 
                    googleCodeLayout.setVisibility(GONE);
                    lineView.setVisibility(GONE);
                    smsCodeLayout.setVisibility(VISIBLE);
                    break;
                case 3:
                    googleCodeLayout.setVisibility(VISIBLE);
                    lineView.setVisibility(VISIBLE);
                    smsCodeLayout.setVisibility(VISIBLE);
                    break;
                default:
                    googleCodeLayout.setVisibility(GONE);
                    lineView.setVisibility(GONE);
                    smsCodeLayout.setVisibility(GONE);
                    break;
                }
            }
            // Attaching the same listener again on each refresh has no extra effect, because it
            // replaces the previous one.
            addressLayout.setOnClickListener(clickListener);
        updateCommitEnabled();
    }

    /**
     * Does nothing until a pre-info reply has set addressList. Picking an address replaces
     * selectedAddress and redraws the row. The host context must be a FragmentActivity for the
     * cast to succeed.
     */
    protected final void showAddressDialog() {
        if (addressList != null) {
            addressDialog = AddressDialog.newInstance(addressList);
            addressDialog.setAddressSelectListener(new AddressDialog.AddressSelectListener() {
                @Override
				public void onAddressSelected(WithdrawalBtcPre.Address address) {
					selectedAddress = address;
					refreshAddress();
				}
            });
            addressDialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(),
                    "AddressDialog" + symbol);
        }
    }

    /**
     * Enables submit only when an address is selected and the amount text is not empty. The amount
     * range is checked later, in submitWithdrawal.
     */
    protected final void updateCommitEnabled() {
        if (selectedAddress == null || countEdit.getText().toString().isEmpty()) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    /**
     * The amount must lie between 0.01 and maxAmount, both inclusive. For example, 0.005 is
     * rejected with the minimum message, and an amount equal to maxAmount passes. Any earlier
     * withdraw request is stopped, so only the latest submit can report back.
     */
    protected final void submitWithdrawal() {
        double amount = Double.valueOf(countEdit.getText().toString());
        if (amount < 0.01) {
            toast.show(getResources().getString(R.string.withdrawal_btc_warn_min), 3000);
            return;
        } else if (amount > maxAmount) {
            toast.show(getResources().getString(R.string.withdraw_cny_max_amount)
                    + " " + amountFormat.format(maxAmount), 3000);
            return;
        }
        if (withdrawRequest != null) {
            withdrawRequest.stop();
        }
        withdrawRequest = new WithdrawalBtc();
        withdrawRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                WithdrawalBtc.Resp resp = (WithdrawalBtc.Resp)result;
                if (!resp.isSuccess()) {
                    // Result 186 resets the code countdown and clears the amount and every visible
                    // secret field. It then opens an email verification dialog. Once verification
                    // succeeds, that dialog opens the history page for this symbol.
                    if(resp.resultCode == 186){//判断邮箱是否绑定
                	authCodeView.resetCountdown();
                	countEdit.setText("");
                	if (authCodeEdit.getVisibility() == VISIBLE) {
                	    authCodeEdit.setText("");
                	}
                	if (googleCodeEdit.getVisibility() == VISIBLE) {
                	    googleCodeEdit.setText("");
                	}
                	if (passwordEdit.getVisibility() == VISIBLE) {
                	    passwordEdit.setText("");
                	}
                	EmailVerifyDialog dialog = new EmailVerifyDialog();
                	dialog.verifyCallback = new EmailVerifyDialog.EmailVerifyCallback() {
					@Override
					public void onVerified() {
						BtcLtcHisActivity.start(getContext(), symbol);
					}};
                	dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "EmailVerifyDialog");
                	// messageResId is assigned after show; the dialog reads it only once its view
                	// is built.
                	dialog.messageResId = R.string.address_email_msg_withdraw;
                    }else{
                	toast.show(resp.getErrMsg(getContext()), 3000);
    		}
                } else {
                    toast.show(getResources().getString(R.string.withdrawal_btc_result_success),
                            3000);
                    // On success the countdown and the amount are reset, and the pre-info is
                    // reloaded with keepAmount false so the hint and maxAmount reflect the new
                    // balance.
                    authCodeView.resetCountdown();
                    countEdit.setText("");
                    
                    loadPreInfo(false);
                }
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                e.printStackTrace();
                ExceptionHandler.handle(e, WithdrawalContent.this);
            }
        });
        
        // Each credential starts as an empty string and is read only from fields that are visible,
        // so the request carries empty values for the verification methods this account does not
        // use.
        String authCode = "";
        String googleCode = "";
        String password = "";
        String fee = ""; 
        
        if(authCodeEdit.getVisibility() == VISIBLE){
            authCode = authCodeEdit.getText().toString();
        }
        if(googleCodeEdit.getVisibility() == VISIBLE){
            googleCode = googleCodeEdit.getText().toString();
        }
        if(passwordEdit.getVisibility() == VISIBLE){
            password = passwordEdit.getText().toString();
        }
        // The fee is sent only while both the fee row and the fee text are visible. refreshAddress
        // shows the fee row for targetType -1.
        if(feeLayout.getVisibility() == VISIBLE && feeText.getVisibility() == VISIBLE){
            fee = feeText.getText().toString();
        }
        
        WithdrawalBtc.Req req = new WithdrawalBtc.Req(symbol,
                selectedAddress.id, Double.valueOf(countEdit.getText().toString()),authCode,googleCode,password,fee);
        withdrawRequest.setRequest(req);
        withdrawRequest.setRunInBackground(false);
        withdrawRequest.setBlockUI(true);
        sendRequest(withdrawRequest);
    }

    /**
     * The button is disabled first so that taps cannot repeat while the request is pending. It is
     * re-enabled when the amount is empty, when the server returns a non-zero result, or when an
     * exception occurs. On success the countdown starts instead.
     */
    final void sendAuthCode() {
	authCodeView.setEnabled(false);
	SendMsgCodeRequest.SendMsgCodeReq req = new SendMsgCodeRequest.SendMsgCodeReq();
	// The request type depends only on whether symbol is 0. msgType is always 0 here.
	req.type = symbol == 0 ? 1 : 6;
	req.msgType = 0;
	String amount = countEdit.getText().toString();
	if (StringUtil.isEmpty(amount)) {
	    toast.showResource(R.string.withdrawal_not_amount, 3000);
	    authCodeView.setEnabled(true);
	} else {
	    // The typed amount is sent with the code request, so an amount must be entered before a
	    // code can be asked for.
	    req.withdrawAmount = Double.valueOf(amount);
	    sendMsgCodeRequest = new SendMsgCodeRequest();
	    sendMsgCodeRequest.setRequest(req);
	    sendMsgCodeRequest.addListener(new AbstractNetTask() {
		@Override
		public void onComplete(NetTask task, Object result) {
		    SendMsgCodeRequest.SendMsgCodeRes res = (SendMsgCodeRequest.SendMsgCodeRes) result;
		    if (res.resultCode == 0) {
			toast.showResource(R.string.Register_send_message_success, 3000);
			authCodeView.startCountdown();
		    } else {
			authCodeView.setEnabled(true);
			toast.show(ErrorCodeUtil.getMsgBySendMsgCode(res.resultCode), 3000);
		    }
		}

		@Override
		public void onException(QueueItem item, Exception e) {
			ExceptionHandler.handle(e, WithdrawalContent.this);
		    authCodeView.setEnabled(true);
		}
	    });
	    sendMsgCodeRequest.setRunInBackground(false);
	    sendMsgCodeRequest.setBlockUI(true);
	    sendRequest(sendMsgCodeRequest);
    }
    }
    
    /**
     * View references and state that the methods above share. They are filled by initViews and by
     * each pre-info reply.
     */
    private ImageView addressIcon;
    protected TextView promptText;
    protected TextView addressText;
    protected TextView typeText;
    protected TextView warn1Text;
    protected TextView warn2Text;
    protected LinearLayout addressLayout;
    protected EditText countEdit;
    protected Button commitButton;
    LinearLayout withdrawalLayout;
    protected AddressDialog addressDialog;
    protected OPullRefreshScroll refreshScroll;
    protected WithdrawalBtcPre.Address selectedAddress;
    protected ArrayList<WithdrawalBtcPre.Address> addressList;
    /**
     * Created on the first fee tap and refilled on every tap, so the picker never shows
     * duplicates.
     */
    private ArrayList<String> feeOptions;
    /**
     * The spendable balance from the last pre-info reply, used as the upper bound for the amount.
     */
    protected double maxAmount;
    protected DecimalFormat amountFormat;

    /**
     * One handler serves the send-code, address, fee, submit and add-address views, dispatching on
     * the view id.
     */
    protected OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_send_authcode:
                    sendAuthCode();
                    break;
                case R.id.withdrawal_address_layout:
                    showAddressDialog();
                    break;
                case R.id.tv_withdrawal_fee:
                    if(feeOptions==null){                        
                        feeOptions= new ArrayList<String>();
                    }
                    feeOptions.clear();
                    
                	// symbol 0 offers fees from 0.0001 to 0.0005, and any other symbol offers fees
                	// from 0.001 to 0.005. The picked string goes straight into feeText, which
                	// submitWithdrawal then reads as the fee.
                	if(symbol == 0){
	                    feeOptions.add("0.0001");                   
                        feeOptions.add("0.0002");
                        feeOptions.add("0.0003");
                        feeOptions.add("0.0004");
                        feeOptions.add("0.0005");
	                }else{
                	    feeOptions.add("0.001");                   
                        feeOptions.add("0.002");
                        feeOptions.add("0.003");
                        feeOptions.add("0.004");
                        feeOptions.add("0.005");
	                }                    
                    
                    new PickerDialog(getContext(), new PickerDialog.OnValuePickedListener() {
                        @Override
                        public void onValuePicked(String value) {
                            feeText.setText(value);
                        }
                    }, feeOptions).show();
                    break;
                case R.id.withdrawal_commit:
                    submitWithdrawal();
                    break;
                case R.id.add_address_layout:
                    // Uses the cached user info rather than the last pre-info reply. Without a
                    // verified email, a dialog offers to open the security center instead of the
                    // add-address page.
                    if (UserInfoManager.getUserInfo(getContext()).isVerifyEmail) {
                	AddressAddActivity.start(getContext(), symbol);
                    } else {
            			bindEmailDialog = new DialogBuilder(getContext());
            			bindEmailDialog.setTitle(R.string.SetBindEmailDialog_msg);
            			bindEmailDialog.setPositiveText(R.string.SetAdminPwdDialog_ok);
            			bindEmailDialog.setNegativeText(R.string.SetAdminPwdDialog_cancel);
            			bindEmailDialog.setListener(new DialogBuilder.DialogListener() {

            				@Override
            				public boolean onPositive(DialogBuilder dialog) {

            					Intent intent = new Intent(getContext(), SecurityCenterActivity.class);
            					getContext().startActivity(intent);

            					return false;
            				}

            				@Override
            				public boolean onNegative() {

            					return false;
            				}
            			});
            			bindEmailDialog.show();
                    }
                    
                    break;
            }
        }
    };

    protected TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // A lone "." is cleared so that it is never parsed. Input with five or more decimals is
        // rewritten through amountFormat, so "1.23456" becomes "1.2345". That rewrite fires this
        // watcher again, but with only four decimals it stops there.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(".".equals(s.toString())){
        	countEdit.setText("");
            }else{
        	updateCommitEnabled();
                if(s!= null && s.length() != 0){
                    double inputAmount = Double.valueOf(s.toString());
                    // length minus the index of "." exceeds 5 only when at least five digits
                    // follow the point; for "1.2345" it is 6 - 1 = 5, which is kept.
                    if(s.toString().contains(".") && s.length()-s.toString().indexOf(".")>5 ){
                	countEdit.setText(String.valueOf(amountFormat.format(inputAmount)));
                    }
                    // Moves the cursor to the end, because setText during the rewrite would
                    // otherwise leave it at the start.
                    countEdit.setSelection(countEdit.getText().length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Applies the same bounds as submitWithdrawal when the amount field loses focus, but only
     * warns; the text is left unchanged.
     */
    protected OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus && !countEdit.getText().toString().isEmpty()) {
                double amount = Double.valueOf(countEdit.getText().toString());
                if (amount < 0.01) {
                    toast.show(getResources().getString(R.string.withdrawal_btc_warn_min), 3000);
                }

                if (amount > maxAmount) {
                    toast.show(getResources().getString(R.string.withdraw_cny_max_amount)
                            + " " + amountFormat.format(maxAmount), 3000);
                }
            }
        }
    };

    /**
     * Compares the root height with the bottom of the visible frame to estimate the keypad height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            refreshScroll.getWindowVisibleDisplayFrame(r);
            int screenHeight = refreshScroll.getRootView().getHeight();
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
            if (keypadHeight < 100) {
                // keypad is hidden
                if (countEdit.hasFocus()) {
                    // Clearing focus here fires focusListener, so closing the keypad shows the
                    // range warnings without the user tapping elsewhere.
                    countEdit.clearFocus();
                }
            }
        }
    };

    /**
     * Dismisses the email prompt and resets the code countdown, so a resumed page starts with the
     * send-code control reset.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if(bindEmailDialog != null){
	    bindEmailDialog.dismiss();
	}
        authCodeView.resetCountdown();
    }

    /**
     * All three requests are stopped and released before the parent's teardown, so their listeners
     * do not touch views of a destroyed page.
     */
    @Override
    public final void onDestroy() {
        if (preRequest != null) {
            preRequest.stop();
            preRequest = null;
        }
        if (withdrawRequest != null) {
            withdrawRequest.stop();
            withdrawRequest = null;
        }
        if (sendMsgCodeRequest != null) {
            sendMsgCodeRequest.stop();
            sendMsgCodeRequest = null;
        }
        super.onDestroy();
    }

    /**
     * Each field holds only the latest request of its kind. Starting a new one stops the old one,
     * and onDestroy stops whichever is left.
     */
    protected WithdrawalBtcPre preRequest;
    protected WithdrawalBtc withdrawRequest;

}
