/*
 * Shows the trade screen's funds panel for one side of a trade: amount available to spend,
 * balance, borrowing limit and amount already borrowed. Fiat figures are shown when buying and the
 * selected coin's figures when selling. Assets and margin details are fetched over the network and
 * cached in fields, and every change ends in updateView, which builds a fresh DisplayInfo and
 * hands it to the layout binding. The nested ActionHandler is the binding's presenter; its dialog
 * listeners and net tasks start the repay, loan-agreement, login, approval and recharge flows and
 * write their results back into this view. initView must run first, because binding stays null
 * until then.
 */
package com.brinerix.trader.ui.trade.buysell.widget;

import com.brinerix.trader.util.RequestCodes;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.ToastProvider;
import com.brinerix.trader.AgreementActivity;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.binding.LayoutTradeMoneyareaBinding;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.MarginRequest;
import com.brinerix.trader.request.UserInfoRequest;
import com.brinerix.trader.request.trade.ErrorCodeUtil;
import com.brinerix.trader.request.trade.FastRepayRequest;
import com.brinerix.trader.request.trade.LoanAgreementRequest;
import com.brinerix.trader.ui.account.approve.ApproveActivity;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.MultiStateView;

/**
 * 交易首页 - 资金信息
 */
public class MoneyArea extends  MultiStateView {

    /**
     * Selects the coin for the sell side and the margin request type; it does not trigger a reload
     * by itself.
     */
    int symbol = 0;                     // 0:btc  1:ltc
    int buyOrSell = 0;                   // 0:buy  1:sell
    ToastProvider toastOwner;

    /**
     * Notified only after the loan agreement request completes; onBorrowed is always followed by
     * onCleared.
     */
    public interface Callback {
        void onBorrowed();
        void onCleared();
    }

    public Callback callback;
    public UserInfoRequest.UserInfo userInfo;
    public LayoutTradeMoneyareaBinding binding;

    /**
     * Cached server responses: cnyBorrowResp feeds the buy side and coinBorrowResp the sell side.
     * All three stay null until loaded or after logout, and updateView then leaves the matching
     * DisplayInfo fields at -1.
     */
    GetAssetsRequest.Assets assets;
    MarginRequest.Resp cnyBorrowResp;               // 借币详情
    MarginRequest.Resp coinBorrowResp;

    public MoneyArea(Context context) {
        super(context);
    }

    public MoneyArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSymbol(int s) {
        symbol = s;
    }

    /**
     * Redraws at once from the cache, then fetches margin data only for a side with no cached
     * response. Switching back and forth therefore does not refetch, and a side is refreshed again
     * only through loadAssets.
     */
    public void setBuyOrSell(int bs) {
        buyOrSell = bs;
        updateView();

        if(bs == 0 && cnyBorrowResp == null) {                  // 买 - 有可借 price 请求接口
             loadMargin(bs);
        }
        if(bs == 1 && coinBorrowResp == null) {                  // 卖 - 有可借 price 请求接口
            loadMargin(bs);
        }
    }

    public void setToastOwner(ToastProvider toastOwner) {
        this.toastOwner = toastOwner;
    }

    /**
     * These getters read the values held in the binding's mBalanceInfo, not the cached responses,
     * so they reflect what the layout was last given.
     */
    public double getAvailable() {
        return binding.mBalanceInfo.available;
    }

    public double getBalance() { return  binding.mBalanceInfo.balance; }

    public double getBorrowUpTo() {
        return binding.mBalanceInfo.borrowLimit;
    }

    /**
     * The selected state of the repay button doubles as the "borrowing open" flag: updateView adds
     * the borrow limit to the available amount only while it is set.
     */
    public final boolean isOpenBorrow() {
        return binding.mRepayButton.isSelected();
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * Margin off for this user forces the borrowing flag off. Margin on leaves the flag as it was
     * rather than setting it.
     */
    public void setUserInfo(UserInfoRequest.UserInfo userInfo) {
        this.userInfo = userInfo;
        if(!isMarginEnabled(userInfo)) {
            // 用户没开放杠杆
            binding.mRepayButton.setSelected(false);
        }
    }

    public static boolean isMarginEnabled(UserInfoRequest.UserInfo userInfo) {
        // Margin is on when bit 0x80 of settingFlag is set; for example 0x81 gives true and 0x01
        // gives false, and a null user gives false.
        return userInfo != null && (userInfo.settingFlag & 0x80) == 0x80;
    }

    /* ------------------------------------------------------------------------
        init, activity
       ---------------------------------------------------------------------- */
    @Override
    public final void initView() {
        super.initView();

        // Inflating with this view as parent attaches the layout; the presenter must be set before
        // updateView so layout click bindings can reach ActionHandler.
        binding = LayoutTradeMoneyareaBinding.inflate(LayoutInflater.from(getContext()), this);
        binding.setPresenter(new ActionHandler(this));
        updateView();
    }

    @Override
    public final void refresh() {
        super.refresh();

        // On logout every cache is dropped and the flag cleared, so a later login cannot show the
        // previous account's figures.
        if( !LoginManager.isLoggedIn(getContext()) ) {
            assets = null;
            cnyBorrowResp = coinBorrowResp = null;
            userInfo = null;
            binding.mRepayButton.setSelected(false);
            updateView();
        }

        // Outside the default site, borrowing is switched off and its controls are hidden.
        // INVISIBLE keeps their layout space, so the panel does not shift.
        if (SiteSettings.isDefaultSite(getContext())) {
            binding.mUnitText.setVisibility(View.VISIBLE);
            binding.mRepayButton.setVisibility(View.VISIBLE);
        } else {
            binding.mRepayButton.setSelected(false);
            binding.mUnitText.setVisibility(View.INVISIBLE);
            binding.mRepayButton.setVisibility(View.INVISIBLE);
        }

        //显示资金折合
        if(LoginManager.isLoggedIn(getContext()) && !UserInfoManager.getUserInfo(getContext()).isSubUser){
            // The converted-value text is shown only to a logged-in main account. The login check
            // runs first, so user info is not read while logged out.
            binding.mValueText.setVisibility(View.VISIBLE);
        }else{
            binding.mValueText.setVisibility(View.INVISIBLE);
        }
    }


    /* ------------------------------------------------------------------------
        Action Handler
    ------------------------------------------------------------------------ */
    public static final class ActionHandler {
        // lets the handler's listener classes reach this view
        public final MoneyArea moneyArea;

        /**
         * Every listener and task below holds this handler only to reach the owning MoneyArea.
         */
        ActionHandler(MoneyArea moneyArea) {
            this.moneyArea = moneyArea;
        }

        public static final class LoginDialogListener extends DialogBuilder.DialogListener
        {

        	final MoneyArea.ActionHandler handler;

        	@Override
        	public final boolean onPositive(DialogBuilder dialogbuilder)
        	{
        		// Opens login with a request code obtained for the current context, so the result
        		// can be routed back after login.
        		LoginActivity.startWithBackActivity(handler.moneyArea.getContext(), LoginActivity.class,
        				RequestCodes.forListener(handler.moneyArea.getContext()));
        		return false;
        	}

        	@Override
        	public final boolean onNegative()
        	{
        		return false;
        	}

        	public LoginDialogListener(MoneyArea.ActionHandler handler)
        	{
        		this.handler = handler;
        	}
        }

        public static final class RepayDialogListener extends DialogBuilder.DialogListener {

        	final MoneyArea.ActionHandler handler;

        	@Override
        	public final boolean onPositive(DialogBuilder dialogbuilder) {
        		FastRepayRequest.Req req = new FastRepayRequest.Req();
        		// Repays the side currently shown: code 3 when buying, otherwise 1 or 2 for the
        		// sell coin by symbol. These are the same codes loadMargin uses to fetch the
        		// borrow details.
        		if (handler.moneyArea.buyOrSell == 0) {
        			req.lendSymbol = 3;
        		} else if (handler.moneyArea.symbol == 0) {
        			req.lendSymbol = 1;
        		} else
        			req.lendSymbol = 2;
        		req.repayType = 1;
        		FastRepayRequest request = new FastRepayRequest();
        		request.setRequest(req);
        		request.addListener(new RepayTask(handler));
        		// Runs in the foreground with the UI blocked, so the user cannot start a second
        		// repay while this one is pending.
        		request.setRunInBackground(false);
        		request.setBlockUI(true);
        		handler.moneyArea.sendRequest(request);
        		return false;
        	}

        	@Override
        	public final boolean onNegative() {
        		return false;
        	}

        	public RepayDialogListener(MoneyArea.ActionHandler handler) {
        		this.handler = handler;
        	}
        }

        /**
         * After user info is refreshed, picks the next step from the stored user info. Without
         * identity binding, users lacking user details get the approval dialog and the others get
         * the bind-phone dialog; users with identity binding go straight to recharge.
         */
        public static final class UserInfoUpdateTask extends AbstractNetTask {

        	final MoneyArea.ActionHandler handler;

        	@Override
        	public final void onComplete(NetTask nettask, Object obj) {
        		UserInfoManager.UserInfo userinfo = UserInfoManager.getUserInfo(handler.moneyArea
        				.getContext());
        		if (!userinfo.isBindIdentity) {
        			if (!userinfo.isUserDetail) {
        				DialogBuilder dialogbuilder = new DialogBuilder(handler.moneyArea
        						.getContext());
        				dialogbuilder.setPositiveText(R.string.approve_ok);
        				dialogbuilder.setNegativeText(R.string.approve_cancel);
        				dialogbuilder.setTitle(R.string.approve_dialog_title);
        				dialogbuilder.setListener(new ApproveDialogListener(handler));
        				dialogbuilder.show();
        			} else {
        				DialogBuilder dialogbuilder1 = new DialogBuilder(handler.moneyArea
        						.getContext());
        				dialogbuilder1.setTitle(R.string.SetBindPhoneDialog_msg);
        				dialogbuilder1.setPositiveText(R.string.SetAdminPwdDialog_ok);
        				dialogbuilder1
        						.setNegativeText(R.string.SetAdminPwdDialog_cancel);
        				dialogbuilder1.setListener(new BindPhoneDialogListener(handler));
        				dialogbuilder1.show();
        			}
        		} else {
        			BaseActivity.start(handler.moneyArea.getContext(), RechargeActivity.class);
        		}
        	}

        	@Override
        	public final void onException(QueueItem queueitem, Exception exception) {
        	}

        	public UserInfoUpdateTask(MoneyArea.ActionHandler handler) {
        		this.handler = handler;
        	}
        }

        static final class BindPhoneDialogListener extends DialogBuilder.DialogListener
        {

        	final MoneyArea.ActionHandler handler;

        	@Override
        	public final boolean onPositive(DialogBuilder dialogbuilder)
        	{
        		// Opens the security center, where the bind-phone dialog sends the user.
        		Intent intent = new Intent(handler.moneyArea.getContext(), SecurityCenterActivity.class);
        		handler.moneyArea.getContext().startActivity(intent);
        		return false;
        	}

        	@Override
        	public final boolean onNegative()
        	{
        		return false;
        	}

        	BindPhoneDialogListener(MoneyArea.ActionHandler handler)
        	{
        		this.handler = handler;
        	}
        }

        static final class ApproveDialogListener extends DialogBuilder.DialogListener
        {

        	final MoneyArea.ActionHandler handler;
        	/**
        	 * Always false here, so the approval screen is started with Boolean.FALSE.
        	 */
        	final boolean approved;

        	@Override
        	public final boolean onPositive(DialogBuilder dialogbuilder)
        	{
        		ApproveActivity.startApprove(Boolean.valueOf(approved), handler.moneyArea.getContext());
        		return false;
        	}

        	@Override
        	public final boolean onNegative()
        	{
        		return false;
        	}

        	ApproveDialogListener(MoneyArea.ActionHandler handler)
        	{
        		this.handler = handler;
        		approved = false;
        	}
        }

        static final class RepayTask extends AbstractNetTask
        {

        	final MoneyArea.ActionHandler handler;

        	@Override
        	public final void onComplete(NetTask nettask, Object result)
        	{
        		FastRepayRequest.Res res = (FastRepayRequest.Res)result;
        		// A zero error code alone is not success: the returned backMoney must also be
        		// positive. Only then are assets reloaded, which refreshes the margin figures on
        		// the default site. A zero code with backMoney of 0 shows the 410 message instead.
        		if(res.errorCode == 0)
        		{
        			if(res.backMoney > 0.0D)
        			{
        				handler.moneyArea.toastOwner.getToast().showResource(R.string.margin_repay_all_success, 3000);
        				handler.moneyArea.loadAssets();
        			} else
        			{
        				handler.moneyArea.toastOwner.getToast().showResource(R.string.margin_repay_error_410, 3000);
        			}
        		} else
        		{
        			// Any non-zero code is mapped to a message by ErrorCodeUtil and shown through
        			// the toast owner, so setToastOwner must have been called before a repay.
        			handler.moneyArea.toastOwner.getToast().show(ErrorCodeUtil.getMsgByCode(res.errorCode), 3000);
        		}
        	}

        	@Override
        	public final void onException(QueueItem queueitem, Exception exception)
        	{
        		ExceptionHandler.handle(exception, handler.moneyArea.toastOwner);
        	}

        	RepayTask(MoneyArea.ActionHandler handler)
        	{
        		this.handler = handler;
        	}
        }

        public static final class AgreementClickListener
        	implements android.view.View.OnClickListener
        {

        	final MoneyArea.ActionHandler handler;

        	@Override
        	public final void onClick(View view)
        	{
        		// Opens the agreement screen with type 2 for the user to read; it sends no
        		// request.
        		AgreementActivity.start(handler.moneyArea.getContext(), 2);
        	}

        	public AgreementClickListener(MoneyArea.ActionHandler handler)
        	{
        		this.handler = handler;
        	}
        }

        public static final class AgreementDialogListener extends DialogBuilder.DialogListener
        {

        	final MoneyArea.ActionHandler handler;

        	@Override
        	public final boolean onPositive(DialogBuilder dialogbuilder)
        	{
        		// Accepting sends an empty loan agreement request, again blocking the UI;
        		// borrowing is switched on only once it completes.
        		LoanAgreementRequest.Req req = new LoanAgreementRequest.Req();
        		LoanAgreementRequest request = new LoanAgreementRequest();
        		request.setRequest(req);
        		request.addListener(new AgreementTask(handler));
        		request.setRunInBackground(false);
        		request.setBlockUI(true);
        		handler.moneyArea.sendRequest(request);
        		return false;
        	}

        	@Override
        	public final boolean onNegative()
        	{
        		return false;
        	}

        	public AgreementDialogListener(MoneyArea.ActionHandler handler)
        	{
        		this.handler = handler;
        	}
        }

        static final class AgreementTask extends AbstractNetTask
        {

        	final MoneyArea.ActionHandler handler;

        	@Override
        	public final void onComplete(NetTask nettask, Object obj)
        	{
        		// Completion turns the borrowing flag on and redraws, so available now includes
        		// the borrow limit. The callback is optional and checked for null.
        		handler.moneyArea.binding.mRepayButton.setSelected(true);
        		handler.moneyArea.updateView();
        		if(handler.moneyArea.callback != null) {
        			handler.moneyArea.callback.onBorrowed();
        			handler.moneyArea.callback.onCleared();
        		}
        	}

        	@Override
        	public final void onException(QueueItem queueitem, Exception exception)
        	{
        		ExceptionHandler.handle(exception, handler.moneyArea.toastOwner);
        	}

        	AgreementTask(MoneyArea.ActionHandler handler)
        	{
        		this.handler = handler;
        	}
        }
    }

    /* ------------------------------------------------------------------------
        loadData,
       ---------------------------------------------------------------------- */
    public final void loadAssets() {
        // Does nothing while logged out, so no request goes out and the cached values stay as they
        // are.
        if ( !LoginManager.isLoggedIn(getContext()) ) {
            return ;
        }

        GetAssetsRequest request = new GetAssetsRequest();
        request.addListener( new AbstractNetTask() {
            @Override
            public void onComplete(final NetTask t, Object result) {
                GetAssetsRequest.GetAssetsRes res = (GetAssetsRequest.GetAssetsRes)result;
                // The assets response also carries user info, which is stored first so later reads
                // of UserInfoManager see it.
                UserInfoManager.setUserInfo(getContext(), res.info);

                assets = ((GetAssetsRequest)t).getResponseConverted();
                // On the default site, redrawing is left to loadMargin's completion. Elsewhere the
                // borrow data is cleared and the view redrawn here.
                if (SiteSettings.isDefaultSite(getContext())) {
                    loadMargin(buyOrSell);
                } else {
                    cnyBorrowResp = coinBorrowResp = null;
                    updateView();
                }
            }

            @Override
            public void onException(QueueItem t, Exception e) {

            }
        });
        sendRequest(request);
    }

    /**
     * Fetches borrow details for the given side: type 3 for buy, and 1 or 2 for sell by symbol.
     * Skipped on the alternate site and when logged out.
     */
    private void loadMargin(final int bs) {
        if (SiteSettings.isAltSite(getContext())) {
            return;
        }

        if ( !LoginManager.isLoggedIn(getContext()) ) {
            return ;
        }

        MarginRequest request = new MarginRequest();
        if (bs == 0) {
            request.setRequest(new MarginRequest.Req(3));
        } else {
            if (symbol == 0) {
                request.setRequest(new MarginRequest.Req(1));
            } else {
                request.setRequest(new MarginRequest.Req(2));
            }
        }
        request.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(final NetTask t, final Object result) {
                final MarginRequest.Resp resp = (MarginRequest.Resp) result;
                // A reply for a side the user has since left is dropped, so a late buy response
                // cannot overwrite the figures of the sell side on screen.
                if(bs != buyOrSell){
                    return;
                }

                if (bs == 0) {
                    cnyBorrowResp = resp;
                } else {
                    coinBorrowResp = resp;
                }

                updateView();
            }

            @Override
            public void onException(QueueItem t, Exception e) {
            }
        });
        sendRequest(request);
    }


    /* ------------------------------------------------------------------------
        UI
       ---------------------------------------------------------------------- */

    public final void updateView() {
        // Rebuilds the whole display model each call. Fields with no loaded data keep the -1
        // defaults, and labels are filled with the asset code of the side shown.
        final DisplayInfo m = new DisplayInfo(this);
        String asset = "";
        if (buyOrSell == 0) { // buy
            // The buy side is priced in CNY on the default site and in USD elsewhere, while the
            // sell side uses the BTC or LTC symbol.
            asset = (SiteSettings.isDefaultSite(getContext()) ? getResources().getString(R.string.symbol_cny) : getResources().getString(R.string.symbol_usd));
            m.titleResId = R.string.MoneyArea_borrow;
            if (cnyBorrowResp != null) {
                m.borrowLimit = cnyBorrowResp.borrowsInfo.canBorrow;
                m.outstanding = cnyBorrowResp.userBalance.borrowCnyBalance;
            }
            if (assets != null) {
                m.balance = assets.mTradingAvailable.mCNY;
            }
        } else {
            // On the sell side the limit comes from coinBorrowResp, while outstanding and balance
            // are picked by symbol from that response and from assets.
            asset = (symbol == 0 ? getResources().getString(R.string.btc_symbol) : getResources().getString(R.string.ltc_symbol));

            m.titleResId = R.string.MoneyArea_borrow_coin;
            if (coinBorrowResp != null) {
                m.borrowLimit = coinBorrowResp.borrowsInfo.canBorrow;
                m.outstanding = (symbol == 0 ? coinBorrowResp.userBalance.borrowBtcBalance : coinBorrowResp.userBalance.borrowLtcBalance);
            }
            if (assets != null) {
                m.balance = (symbol == 0 ? assets.mTradingAvailable.mBTC : assets.mTradingAvailable.mLTC);
            }
        }

        m.availableLabel = getResources().getString(R.string.MoneyArea_available, asset);
        m.balanceLabel = getResources().getString(R.string.MoneyArea_balance, asset);
        m.borrowUpToLabel = getResources().getString(R.string.MoneyArea_borrow_up_to, asset);
        m.outstandingLabel = getResources().getString(R.string.MoneyArea_outstanding, asset);

        // Round-trips the limit through text to trim it to two places and to turn the -1 "not
        // loaded" value into 0. The formatter's output must parse as a plain double.
        m.borrowLimit = Double.parseDouble(m.formatPlain(m.borrowLimit));
        m.available = m.balance;
        // Example: balance 100 with limit 50 gives 150 when borrowing is open and 100 when it is
        // not. A zero or negative limit is never added.
        if (binding.mRepayButton.isSelected() && m.borrowLimit > 0) {
            m.available = m.available + m.borrowLimit;
        }
        // Buy amounts keep two places and sell amounts four. A -1 balance with nothing loaded
        // formats to "0", so available shows 0 while balance itself stays -1.
        m.available = Double.parseDouble(m.formatAmount(m.available));

        // Handing over a new model lets the layout read every figure and label from one consistent
        // snapshot.
        binding.setViewModel(m);
    }

    /* ------------------------------------------------------------------------
        Model
       ---------------------------------------------------------------------- */
    public static final class DisplayInfo {
        /**
         * Used only by formatAmount to read the current buy or sell side.
         */
        public final MoneyArea moneyArea;

        /**
         * -1 marks a figure not yet loaded; the formatters turn any negative value into "0".
         */
        public double available = -1;
        public double balance = -1;
        public double borrowLimit = -1;
        public double outstanding = -1;

        public int titleResId;                       // 借币
        public String availableLabel;              // 可用
        public String balanceLabel;                // 余额
        public String borrowUpToLabel;             // 可借
        public String outstandingLabel;            // 已借

        DisplayInfo(MoneyArea moneyArea) {
            this.moneyArea = moneyArea;
        }

        /**
         * Reads buyOrSell when called, not when the model was built, so it follows the side
         * current at formatting time.
         */
        public final String formatAmount(double value) {
            if(value <0) return "0";
            return moneyArea.buyOrSell == 0 ? NumberFormats.formatTwoDigits(value) : NumberFormats.formatFourDigits(value);
        }

        /**
         * Always two places, whatever the side, and negative values become "0".
         */
        public static String formatPlain(double value) {
            if( value < 0) return "0";
            return NumberFormats.formatTwoDigits(value);
        }

    }

}
