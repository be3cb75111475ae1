/*
 * Binds the trade screen's money area. A DisplayInfo supplies labels and amounts, and the amounts
 * are formatted into texts. An ActionHandler receives four click actions, told apart by callback
 * id. The presenter setter sets bit 0x1, the view-model setter 0x2 and full binds 0x4, and
 * executeBindings writes views only for bits 0x2 and 0x4, so changing the presenter alone rewrites
 * nothing. Two visibilities also depend on whether mRepayButton is selected, read through
 * balanceInfo.moneyArea.binding. The click handler for id 3 toggles that same selected state and
 * then calls the money area's updateView.
 */
package com.brinerix.trader.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.BR;
import com.brinerix.trader.R;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.trade.buysell.widget.MoneyArea;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.UserInfoManager;
import com.umeng.analytics.MobclickAgent;

public final class LayoutTradeMoneyareaBinding
        extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.center_mark, 15);
    }

    /**
     * Callback id 2, attached to mValueText; it leads to the identity check and the recharge
     * screen.
     */
    private final View.OnClickListener mAgreementListener;
    /**
     * Bit layout: 0x1 presenter, 0x2 view model, 0x4 full bind; it is accessed only inside
     * synchronized (this).
     */
    private long mDirtyFlags;
    public final TextView mAvailableText;
    /**
     * Read only inside _internalCallbackOnClick, so a new presenter needs no view update.
     */
    private MoneyArea.ActionHandler mPresenter;
    /**
     * Callback id 4, attached to mBorrowArrow; it opens the repay confirmation dialog.
     */
    private final View.OnClickListener mOpenListener;
    public MoneyArea.DisplayInfo mBalanceInfo;
    public final TextView mFrozenText;
    public final TextView mTotalText;
    public final Button mRepayButton;
    public final TextView mUnitText;
    public final TextView mNoteText;
    public final View mCenterMark;
    private final LinearLayout mRootLayout;
    private final TextView mBorrowText;
    private final TextView mBorrowArrow;
    /**
     * Callback id 1, attached to mSwitchIcon; it shows the popup that explains the amounts.
     */
    private final View.OnClickListener mRepayListener;
    private final TextView mInterestText;
    private final ImageView mSwitchIcon;
    private final RelativeLayout mSwitchRow;
    private final TextView mLimitText;
    public final TextView mLabelText;
    public final TextView mValueText;
    /**
     * Callback id 3, attached to mRepayButton; it toggles borrowing or asks the user to log in.
     */
    private final View.OnClickListener mRechargeListener;

    private LayoutTradeMoneyareaBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // The count 16 covers slots 0 to 15: tagged views use 0 to 14 and slot 15 holds the
        // id-only center mark.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, LayoutTradeMoneyareaBinding.sIncludes, LayoutTradeMoneyareaBinding.sViewsWithIds);
        this.mAvailableText = (TextView) bindings[2];
        this.mAvailableText.setTag((Object) null);
        this.mFrozenText = (TextView) bindings[1];
        this.mFrozenText.setTag((Object) null);
        this.mTotalText = (TextView) bindings[8];
        this.mTotalText.setTag((Object) null);
        this.mRepayButton = (Button) bindings[6];
        this.mRepayButton.setTag((Object) null);
        this.mUnitText = (TextView) bindings[5];
        this.mUnitText.setTag((Object) null);
        this.mNoteText = (TextView) bindings[10];
        this.mNoteText.setTag((Object) null);
        this.mCenterMark = (View) bindings[15];
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag((Object) null);
        this.mBorrowText = (TextView) bindings[11];
        this.mBorrowText.setTag((Object) null);
        this.mBorrowArrow = (TextView) bindings[12];
        this.mBorrowArrow.setTag((Object) null);
        this.mInterestText = (TextView) bindings[14];
        this.mInterestText.setTag((Object) null);
        this.mSwitchIcon = (ImageView) bindings[3];
        this.mSwitchIcon.setTag((Object) null);
        this.mSwitchRow = (RelativeLayout) bindings[7];
        this.mSwitchRow.setTag((Object) null);
        this.mLimitText = (TextView) bindings[9];
        this.mLimitText.setTag((Object) null);
        this.mLabelText = (TextView) bindings[13];
        this.mLabelText.setTag((Object) null);
        this.mValueText = (TextView) bindings[4];
        this.mValueText.setTag((Object) null);
        this.setRootTag(root);
        this.mOpenListener = (View.OnClickListener) new OnClickListener(this, 4);
        this.mRechargeListener = (View.OnClickListener) new OnClickListener(this, 3);
        this.mAgreementListener = (View.OnClickListener) new OnClickListener(this, 2);
        this.mRepayListener = (View.OnClickListener) new OnClickListener(this, 1);
        synchronized (this) {
            // Replaces the all-bits value used during mapping with the full-bind bit, so the first
            // pass writes every view and attaches all four listeners.
            this.mDirtyFlags = 4L;
        }
        this.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        // An unknown id returns false; a value of the wrong type fails the cast.
        switch (variableId) {
            case BR.presenter:
                setPresenter((MoneyArea.ActionHandler) variable);
                return true;
            case BR.viewModel:
                setViewModel((MoneyArea.DisplayInfo) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable fields.
        return false;
    }

    public void setPresenter(final MoneyArea.ActionHandler Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    public void setViewModel(final MoneyArea.DisplayInfo ViewModel) {
        // The view-model variable is stored in mBalanceInfo, which is the field executeBindings
        // reads.
        this.mBalanceInfo = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String interestStr = null;
        double newValue = 0.0D;
        double newValue2 = 0.0D;
        String label = null;
        String quantityHintStr = null;
        double value = 0.0D;
        double value2 = 0.0D;
        int unitRes = 0;
        String repays = null;
        String titlestr = null;
        String longString = null;
        String hint = null;
        String limitQty = null;
        int iconVisibility = 0;
        int arrowVisibility = 0;
        int rowVisibility = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // mPresenter is not read here, which is why bit 0x1 is absent from every mask below.
        final MoneyArea.DisplayInfo balanceInfo = this.mBalanceInfo;
        // 0x2: view model changed, 0x4: initial bind
        if ((dirtyFlags & 0x6L) != 0x0L) {
            if (balanceInfo != null) {
                titlestr = balanceInfo.outstandingLabel;
                repays = balanceInfo.balanceLabel;
                newValue = balanceInfo.balance;
                newValue2 = balanceInfo.borrowLimit;
                // The switch icon is visible only while mRepayButton is selected, and is GONE
                // otherwise.
                iconVisibility = balanceInfo.moneyArea.binding.mRepayButton.isSelected() ? View.VISIBLE : View.GONE;
                value = balanceInfo.outstanding;
                hint = balanceInfo.availableLabel;
                // The row is GONE only when the button is unselected and outstanding is not above
                // zero. For example, unselected with outstanding 0.0 gives GONE, while outstanding
                // 3.2 gives VISIBLE whatever the selection.
                rowVisibility = !balanceInfo.moneyArea.binding.mRepayButton.isSelected() && !(balanceInfo.outstanding > 0.0D) ? View.GONE : View.VISIBLE;
                unitRes = balanceInfo.titleResId;
                quantityHintStr = balanceInfo.borrowUpToLabel;
                value2 = balanceInfo.available;
            }
            if (balanceInfo != null) {
                // The instance method formatAmount formats balance and available; the static
                // formatPlain formats borrow limit and outstanding. This block is skipped when
                // balanceInfo is null, so those texts stay null.
                limitQty = balanceInfo.formatAmount(newValue);
                longString = MoneyArea.DisplayInfo.formatPlain(newValue2);
                interestStr = MoneyArea.DisplayInfo.formatPlain(value);
                label = balanceInfo.formatAmount(value2);
            }
            // The arrow is INVISIBLE rather than GONE when there is no outstanding amount, so it
            // keeps its space. A null balanceInfo leaves outstanding at 0.0, which also gives
            // INVISIBLE.
            final boolean hasInterest = value > 0.0D;
            if (hasInterest) {
                dirtyFlags |= 0x10L;
            } else {
                dirtyFlags |= 0x8L;
            }
            arrowVisibility = hasInterest ? View.VISIBLE : View.INVISIBLE;
        }
        if ((dirtyFlags & 0x6L) != 0x0L) {
            // Texts map as follows: available goes to mAvailableText, availableLabel to
            // mFrozenText, balanceLabel to mTotalText, borrowUpToLabel to mNoteText, borrowLimit
            // to mBorrowText, outstanding to mInterestText, balance to mLimitText and
            // outstandingLabel to mLabelText. mUnitText takes the resource id titleResId.
            TextViewBindingAdapter.setText(this.mAvailableText, label);
            TextViewBindingAdapter.setText(this.mFrozenText, hint);
            TextViewBindingAdapter.setText(this.mTotalText, repays);
            this.mUnitText.setText(unitRes);
            TextViewBindingAdapter.setText(this.mNoteText, quantityHintStr);
            TextViewBindingAdapter.setText(this.mBorrowText, longString);
            this.mBorrowArrow.setVisibility(arrowVisibility);
            TextViewBindingAdapter.setText(this.mInterestText, interestStr);
            this.mSwitchIcon.setVisibility(iconVisibility);
            this.mSwitchRow.setVisibility(rowVisibility);
            TextViewBindingAdapter.setText(this.mLimitText, limitQty);
            TextViewBindingAdapter.setText(this.mLabelText, titlestr);
        }
        // The listener objects are final, so they are attached once, on the full bind only.
        if ((dirtyFlags & 0x4L) != 0x0L) {
            this.mRepayButton.setOnClickListener(this.mRechargeListener);
            this.mBorrowArrow.setOnClickListener(this.mOpenListener);
            this.mSwitchIcon.setOnClickListener(this.mRepayListener);
            this.mValueText.setOnClickListener(this.mAgreementListener);
        }
    }

    @Override
    public void _internalCallbackOnClick(final int n, final View view) {
        boolean b2 = false;
        switch (n) {
            case 1: {
                final MoneyArea.ActionHandler presenter0 = this.mPresenter;
                b2 = (presenter0 != null);
                if (b2) {
                    MobclickAgent.onEvent(presenter0.moneyArea.getContext(), "F_Spot_Borrow_PopupWindow");
                    // Builds the popup text from the current contents of three views, so texts A,
                    // B and C give "A\n=B+C": the available label shown as the balance label plus
                    // the borrow-up-to label.
                    final String string = presenter0.moneyArea.binding.mFrozenText.getText().toString() + "\n=" + presenter0.moneyArea.binding.mTotalText.getText().toString() + "+" + presenter0.moneyArea.binding.mNoteText.getText().toString();
                    final TextView tv = new TextView(presenter0.moneyArea.getContext());
                    tv.setText((CharSequence) string);
                    // The value -2 is WRAP_CONTENT for both width and height, so the popup is
                    // sized to its text.
                    final PopupWindow popup = new PopupWindow((View) tv, -2, -2);
                    popup.setBackgroundDrawable(presenter0.moneyArea.getResources().getDrawable(R.drawable.popup_margin_shade_left));
                    // Lets a touch outside the popup dismiss it.
                    popup.setOutsideTouchable(true);
                    final int margin = DensityUtil.dpToPx(presenter0.moneyArea.getContext(), 8.0f);
                    // Shows the popup under the clicked icon, shifted 8dp left and 8dp up, with
                    // dpToPx converting the offset to pixels for the screen density.
                    popup.showAsDropDown(view, -margin, -margin);
                    break;
                }
                break;
            }
            case 2: {
                final MoneyArea.ActionHandler presenter3 = this.mPresenter;
                b2 = ((presenter3 == null) ? false : true);
                if (b2) {
                    // Identity must be bound before recharging; refresh user info first otherwise
                    if (!UserInfoManager.getUserInfo(presenter3.moneyArea.getContext()).isBindIdentity) {
                        final GetAssetsRequest updateUserInfoRequest = GetAssetsRequest.getUpdateUserInfoRequest();
                        // The response is handled by the UserInfoUpdateTask built around this
                        // presenter; no screen is started in this branch.
                        updateUserInfoRequest.addListener(new MoneyArea.ActionHandler.UserInfoUpdateTask(presenter3));
                        presenter3.moneyArea.sendRequest(updateUserInfoRequest);
                    } else {
                        BaseActivity.start(presenter3.moneyArea.getContext(), RechargeActivity.class);
                    }
                    // This event is tracked on both branches, whether or not the identity was
                    // bound.
                    AnalyticsEvents.trackEvent(presenter3.moneyArea.getContext(), "CNY_Spot_Recharge", "USD_Spot_Recharge");
                    break;
                }
                break;
            }
            case 3: {
                final MoneyArea.ActionHandler presenter = this.mPresenter;
                if (presenter != null) {
                    b2 = true;
                }
                if (b2) {
                    // When logged in: a selected button is deselected and the close is logged;
                    // otherwise the open is logged and the margin checks below run. When not
                    // logged in, control skips to the login dialog.
                    if (LoginManager.isLoggedIn(presenter.moneyArea.getContext())) {
                        if (view.isSelected()) {
                            view.setSelected(false);
                            MobclickAgent.onEvent(presenter.moneyArea.getContext(), "F_Spot_Borrow_Close");
                        } else {
                            MobclickAgent.onEvent(presenter.moneyArea.getContext(), "F_Spot_Borrow_Open");
                            if (presenter.moneyArea.userInfo == null) {
                                // With no user info, the handler stops here: the selection is
                                // unchanged and neither updateView nor the callback runs.
                                break;
                            }
                            if (!MoneyArea.isMarginEnabled(presenter.moneyArea.userInfo)) {
                                // The margin agreement has to be accepted before borrowing can be switched on
                                final DialogBuilder dialog = new DialogBuilder(presenter.moneyArea.getContext());
                                dialog.setPositiveText(R.string.start_deal);
                                dialog.setNegativeText(R.string.cancel);
                                final View contentView = View.inflate(presenter.moneyArea.getContext(), R.layout.dialog_futures_title, (ViewGroup) null);
                                final TextView message1 = (TextView) contentView.findViewById(R.id.message_1);
                                message1.setText(R.string.margin_agreement_message_1);
                                final TextView userDeal = (TextView) contentView.findViewById(R.id.tv_user_deal);
                                userDeal.setText(R.string.margin_agreement);
                                userDeal.setOnClickListener((View.OnClickListener) new MoneyArea.ActionHandler.AgreementClickListener(presenter));
                                dialog.setContentView(contentView);
                                dialog.setListener(new MoneyArea.ActionHandler.AgreementDialogListener(presenter));
                                dialog.show();
                                // Stopping here leaves the button unselected and skips updateView;
                                // the dialog's listener takes over from this point.
                                break;
                            }
                            // Selection is switched on only for a logged-in user whose margin is
                            // already enabled.
                            view.setSelected(true);
                        }
                        // Reached after either toggle, so the money area refreshes and the
                        // optional callback is told after every change of selection.
                        presenter.moneyArea.updateView();
                        if (presenter.moneyArea.callback != null) {
                            presenter.moneyArea.callback.onCleared();
                        }
                        break;
                    }
                    // This branch runs only when the user is not logged in, and the selection is
                    // left unchanged.
                    final DialogBuilder dialog2 = new DialogBuilder(presenter.moneyArea.getContext());
                    dialog2.setPositiveText(R.string.login);
                    dialog2.setNegativeText(R.string.cancel);
                    dialog2.setMessage(R.string.trading_login_dlg_msg);
                    dialog2.setListener(new MoneyArea.ActionHandler.LoginDialogListener(presenter));
                    dialog2.show();
                    break;
                }
                break;
            }
            case 4: {
                final MoneyArea.ActionHandler presenter6 = this.mPresenter;
                b2 = ((presenter6 == null) ? false : true);
                if (b2) {
                    // Only asks for confirmation; RepayDialogListener handles the user's answer.
                    final DialogBuilder dialog3 = new DialogBuilder(presenter6.moneyArea.getContext());
                    dialog3.setMessage(R.string.MoneyArea_repay_dialog_msg);
                    dialog3.setPositiveText(R.string.ok);
                    dialog3.setNegativeText(R.string.cancel);
                    dialog3.setListener(new MoneyArea.ActionHandler.RepayDialogListener(presenter6));
                    dialog3.show();
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    public static LayoutTradeMoneyareaBinding inflate(final LayoutInflater inflater, final ViewGroup root) {
        // Inflates with attachToRoot true, so the new layout is added to root straight away.
        return (LayoutTradeMoneyareaBinding) DataBindingUtil.inflate(inflater, R.layout.layout_trade_moneyarea, root, true, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutTradeMoneyareaBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Accepts only a root tagged for layout_trade_moneyarea; any other view throws a
        // RuntimeException whose message includes the tag it found.
        if (!"layout/layout_trade_moneyarea_0".equals(view.getTag())) {
            throw new RuntimeException(new StringBuilder().append("view tag isn't correct on view:").append(view.getTag()).toString());
        }
        return new LayoutTradeMoneyareaBinding(bindingComponent, view);
    }
}
