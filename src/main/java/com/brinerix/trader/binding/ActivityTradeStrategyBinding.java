/*
 * Binds the trade-strategy screen's views to three variables that the setters supply.
 * ActionPanelInfo supplies the cancel text's background and text, a label, a formatted balance and
 * a bottom tip. InputHints supplies, for six slots, an input hint, a row text and a row
 * visibility. SubmitClickHandler is called when the cancel text is clicked. Each setter stores its
 * variable, ORs its bit into mDirtyFlags and asks for a rebind. executeBindings then takes and
 * clears the flags under the lock and writes only the view groups whose bits are set, with bit 0x8
 * forcing every group to be written.
 */
package com.brinerix.trader.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinerix.trader.BR;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.trade.buysell.TradeStrategyActivity;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.CompoundRadioGroup;
import com.brinerix.trader.widget.OToast;

public final class ActivityTradeStrategyBinding
        extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * Null because this layout includes no other layouts, so mapBindings has nothing to resolve
     * for includes.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views that carry an id but no binding tag;
     * slots 23 to 31 hold the navigation bar, the radio group, six radio buttons and the toast.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.navigation_bar, 23);
        ActivityTradeStrategyBinding.sViewsWithIds.put(R.id.radioGroup, 24);
        ActivityTradeStrategyBinding.sViewsWithIds.put(R.id.radio_trigger_limit, 25);
        ActivityTradeStrategyBinding.sViewsWithIds.put(R.id.radio_trigger_market, 26);
        ActivityTradeStrategyBinding.sViewsWithIds.put(R.id.radio_trail, 27);
        ActivityTradeStrategyBinding.sViewsWithIds.put(R.id.radio_iceberg, 28);
        ActivityTradeStrategyBinding.sViewsWithIds.put(R.id.radio_twap, 29);
        ActivityTradeStrategyBinding.sViewsWithIds.put(R.id.radio_oco, 30);
        ActivityTradeStrategyBinding.sViewsWithIds.put(R.id.toast, 31);
    }

    /**
     * The single click listener, with callback id 1, which forwards clicks to
     * _internalCallbackOnClick; it is attached to mCancelText only during a full bind.
     */
    private final View.OnClickListener mClickListener;
    /**
     * Bit layout: 0x1 view model, 0x2 click handler, 0x4 price data, 0x8 full bind; it is read and
     * written only inside synchronized (this).
     */
    private long mDirtyFlags;
    public final TextView mCancelText;
    /**
     * Read only when a click arrives, never in executeBindings, so a new handler takes effect on
     * the next click without any view being rewritten.
     */
    private TradeStrategyActivity.SubmitClickHandler mClickHandler;
    public TradeStrategyActivity.ActionPanelInfo mViewModel;
    public TradeStrategyActivity.InputHints mPriceData;
    public final EditText mPriceEdit;
    public final EditText mQuantityEdit;
    public final EditText mStopEdit;
    public final EditText mTriggerEdit;
    public final EditText mLimitEdit;
    public final EditText mTrailEdit;
    private final RelativeLayout mStrategyRow;
    private final TextView mLabelText;
    private final TextView mValueText;
    private final RelativeLayout mRowTwo;
    private final TextView mHintText;
    private final RelativeLayout mRowThree;
    private final TextView mHintTextTwo;
    private final RelativeLayout mRowFour;
    private final TextView mTitleText;
    private final TextView mValueTextTwo;
    private final TextView mTipText;
    private final RelativeLayout mRowFive;
    private final TextView mLabelTextTwo;
    private final RelativeLayout mRowSix;
    private final TextView mValueTextThree;
    private final RelativeLayout mRowSeven;
    public final RelativeLayout mNavigationBar;
    public final CompoundRadioGroup mStrategyGroup;
    public final RadioButton mIcebergRadio;
    public final RadioButton mOcoRadio;
    public final RadioButton mTrailRadio;
    public final RadioButton mTriggerLimitRadio;
    public final RadioButton mTriggerMarketRadio;
    public final RadioButton mTwapRadio;
    public final OToast mToast;

    private ActivityTradeStrategyBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        // All bits stay set while the views are mapped; the synchronized block below replaces them
        // with the full-bind bit 0x8 once every field is assigned.
        this.mDirtyFlags = -1L;
        // The count 32 covers slots 0 to 31: tagged views use 0 to 22 and the id-only views from
        // sViewsWithIds use 23 to 31.
        final Object[] bindings = mapBindings(bindingComponent, root, 32, ActivityTradeStrategyBinding.sIncludes, ActivityTradeStrategyBinding.sViewsWithIds);
        this.mCancelText = (TextView) bindings[21];
        // Clearing the tag that mapBindings used to find the view leaves the tag free; every bound
        // view below gets the same treatment.
        this.mCancelText.setTag((Object) null);
        this.mPriceEdit = (EditText) bindings[4];
        this.mPriceEdit.setTag((Object) null);
        this.mQuantityEdit = (EditText) bindings[13];
        this.mQuantityEdit.setTag((Object) null);
        this.mStopEdit = (EditText) bindings[7];
        this.mStopEdit.setTag((Object) null);
        this.mTriggerEdit = (EditText) bindings[16];
        this.mTriggerEdit.setTag((Object) null);
        this.mLimitEdit = (EditText) bindings[10];
        this.mLimitEdit.setTag((Object) null);
        this.mTrailEdit = (EditText) bindings[19];
        this.mTrailEdit.setTag((Object) null);
        this.mStrategyRow = (RelativeLayout) bindings[0];
        this.mStrategyRow.setTag((Object) null);
        this.mLabelText = (TextView) bindings[1];
        this.mLabelText.setTag((Object) null);
        this.mValueText = (TextView) bindings[11];
        this.mValueText.setTag((Object) null);
        this.mRowTwo = (RelativeLayout) bindings[12];
        this.mRowTwo.setTag((Object) null);
        this.mHintText = (TextView) bindings[14];
        this.mHintText.setTag((Object) null);
        this.mRowThree = (RelativeLayout) bindings[15];
        this.mRowThree.setTag((Object) null);
        this.mHintTextTwo = (TextView) bindings[17];
        this.mHintTextTwo.setTag((Object) null);
        this.mRowFour = (RelativeLayout) bindings[18];
        this.mRowFour.setTag((Object) null);
        this.mTitleText = (TextView) bindings[2];
        this.mTitleText.setTag((Object) null);
        this.mValueTextTwo = (TextView) bindings[20];
        this.mValueTextTwo.setTag((Object) null);
        this.mTipText = (TextView) bindings[22];
        this.mTipText.setTag((Object) null);
        this.mRowFive = (RelativeLayout) bindings[3];
        this.mRowFive.setTag((Object) null);
        this.mLabelTextTwo = (TextView) bindings[5];
        this.mLabelTextTwo.setTag((Object) null);
        this.mRowSix = (RelativeLayout) bindings[6];
        this.mRowSix.setTag((Object) null);
        this.mValueTextThree = (TextView) bindings[8];
        this.mValueTextThree.setTag((Object) null);
        this.mRowSeven = (RelativeLayout) bindings[9];
        this.mRowSeven.setTag((Object) null);
        // The id-only views keep their tags and are only stored here; executeBindings never writes
        // to them.
        this.mNavigationBar = (RelativeLayout) bindings[23];
        this.mStrategyGroup = (CompoundRadioGroup) bindings[24];
        this.mIcebergRadio = (RadioButton) bindings[28];
        this.mOcoRadio = (RadioButton) bindings[30];
        this.mTrailRadio = (RadioButton) bindings[27];
        this.mTriggerLimitRadio = (RadioButton) bindings[25];
        this.mTriggerMarketRadio = (RadioButton) bindings[26];
        this.mTwapRadio = (RadioButton) bindings[29];
        this.mToast = (OToast) bindings[31];
        // Ties the root view to this binding, so later lookups on the root return this instance.
        this.setRootTag(root);
        this.mClickListener = (View.OnClickListener) new OnClickListener(this, 1);
        synchronized (this) {
            this.mDirtyFlags = 8L;
        }
        // Schedules executeBindings instead of running it here, so the first full bind happens on
        // the next rebind pass.
        this.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replacing pending bits with 0x8 is enough, because every mask that executeBindings
            // tests includes 0x8, so each view group is rewritten.
            this.mDirtyFlags = 8L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from any setter or invalidateAll until executeBindings clears the flags.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        // An unknown id returns false so the caller can tell this binding has no such variable; a
        // value of the wrong type fails the cast with ClassCastException.
        switch (variableId) {
            case BR.viewModel:
                setViewModel((TradeStrategyActivity.ActionPanelInfo) variable);
                return true;
            case BR.clickHandler:
                setClickHandler((TradeStrategyActivity.SubmitClickHandler) variable);
                return true;
            case BR.priceData:
                setPriceData((TradeStrategyActivity.InputHints) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable fields.
        return false;
    }

    public void setViewModel(final TradeStrategyActivity.ActionPanelInfo ViewModel) {
        // Stores the object first, then marks bit 0x1, notifies listeners of BR.viewModel and
        // schedules a rebind; the other two setters follow the same order with bits 0x2 and 0x4.
        this.mViewModel = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public void setClickHandler(final TradeStrategyActivity.SubmitClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    public void setPriceData(final TradeStrategyActivity.InputHints PriceData) {
        this.mPriceData = PriceData;
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(BR.priceData);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        String quantityHintStr2 = null;
        int value = 0;
        String quantityHintStr3 = null;
        String quantityHintStr4 = null;
        String quantityHintStr5 = null;
        String noteText2 = null;
        int value2 = 0;
        int value3 = 0;
        int value4 = 0;
        String quantityHintStr6 = null;
        int value5 = 0;
        int value7 = 0;
        String notForLoan = null;
        String tip = null;
        double value6 = 0.0;
        synchronized (this) {
            // Taking and clearing the flags in one locked step means a setter that runs during
            // binding sets fresh bits that cause another pass, rather than being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final TradeStrategyActivity.ActionPanelInfo viewModel = this.mViewModel;
        final TradeStrategyActivity.InputHints priceData = this.mPriceData;
        int buttonTextRes = 0;
        Drawable buttonBackground = null;
        String quantityHintStr7 = null;
        String quantityHintStr8 = null;
        String quantityHintStr9 = null;
        String quantityHintStr10 = null;
        String quantityHintStr11 = null;
        String quantityHintStr12 = null;
        String balanceText = null;
        String noteText6 = null;
        // 0x1: view model changed, 0x8: initial bind
        if ((dirtyFlags & 0x9L) != 0x0L) {
            // With a null view model every value keeps its default (null texts, null background,
            // resource id 0), and those defaults are what get written to the views below.
            if (viewModel != null) {
                value6 = viewModel.balance;
                notForLoan = viewModel.text;
                buttonBackground = viewModel.buttonBackground;
                buttonTextRes = viewModel.buttonTextRes;
                // A tip is shown only when openBorrow is set: buyOrSell 0 selects bottom_tips and
                // any other value selects bottom_tips_coin; otherwise the tip is the empty string.
                if (viewModel.activity.openBorrow) {
                    tip = viewModel.activity.getString(((viewModel.activity.buyOrSell == 0) ? R.string.TradeStrategyActivity_bottom_tips : R.string.TradeStrategyActivity_bottom_tips_coin));
                } else {
                    tip = "";
                }
            }
            if (viewModel != null) {
                // A negative balance shows as "", for example -1.0 gives ""; otherwise buyOrSell 0
                // formats with formatTwoDigits and any other value with formatFourDigits, so 12.5
                // with buyOrSell 1 goes through formatFourDigits.
                balanceText = ((value6 < 0.0) ? "" : ((viewModel.activity.buyOrSell == 0) ? NumberFormats.formatTwoDigits(value6) : NumberFormats.formatFourDigits(value6)));
            }
        }
        // 0x4: price data changed, 0x8: initial bind
        if ((dirtyFlags & 0xcL) != 0x0L) {
            // Each slot index n from 0 to 5 supplies getLabel(n) as an input hint, getHint(n) as a
            // row text and getVisibility2(n) as a row visibility; the slots are assigned to views
            // in the block below.
            if (priceData != null) {
                quantityHintStr10 = priceData.getLabel(5);
                quantityHintStr11 = priceData.getLabel(1);
                quantityHintStr8 = priceData.getLabel(2);
                quantityHintStr9 = priceData.getLabel(3);
                quantityHintStr7 = priceData.getLabel(4);
                quantityHintStr12 = priceData.getLabel(0);
                quantityHintStr2 = priceData.getHint(5);
                quantityHintStr4 = priceData.getHint(4);
                quantityHintStr6 = priceData.getHint(3);
                quantityHintStr5 = priceData.getHint(2);
                quantityHintStr3 = priceData.getHint(1);
                noteText2 = priceData.getHint(0);
                value = priceData.getVisibility2(0);
                value4 = priceData.getVisibility2(5);
                value3 = priceData.getVisibility2(4);
                value2 = priceData.getVisibility2(3);
                value5 = priceData.getVisibility2(2);
                value7 = priceData.getVisibility2(1);
                // The empty text is set only when priceData is non-null, so a null priceData
                // writes null text into the six inputs.
                noteText6 = "";
            }
        }
        if ((dirtyFlags & 0x9L) != 0x0L) {
            // The cancel text takes both its background drawable and its string resource from the
            // view model.
            ViewBindingAdapter.setBackground(this.mCancelText, buttonBackground);
            this.mCancelText.setText(buttonTextRes);
            TextViewBindingAdapter.setText(this.mLabelText, notForLoan);
            TextViewBindingAdapter.setText(this.mTitleText, balanceText);
            TextViewBindingAdapter.setText(this.mTipText, tip);
        }
        // The listener object never changes, so it is attached only on a full bind.
        if ((dirtyFlags & 0x8L) != 0x0L) {
            this.mCancelText.setOnClickListener(this.mClickListener);
        }
        if ((dirtyFlags & 0xcL) != 0x0L) {
            // Each pass with bit 0x4 or 0x8 sets all six inputs to "", which clears anything typed
            // whenever setPriceData is called. Label slots 0 to 5 go to the price, quantity, stop,
            // trigger, limit and trail inputs in that order.
            this.mPriceEdit.setHint(quantityHintStr12);
            TextViewBindingAdapter.setText(this.mPriceEdit, noteText6);
            this.mQuantityEdit.setHint(quantityHintStr11);
            TextViewBindingAdapter.setText(this.mQuantityEdit, noteText6);
            this.mStopEdit.setHint(quantityHintStr8);
            TextViewBindingAdapter.setText(this.mStopEdit, noteText6);
            this.mTriggerEdit.setHint(quantityHintStr9);
            TextViewBindingAdapter.setText(this.mTriggerEdit, noteText6);
            this.mLimitEdit.setHint(quantityHintStr7);
            TextViewBindingAdapter.setText(this.mLimitEdit, noteText6);
            this.mTrailEdit.setHint(quantityHintStr10);
            TextViewBindingAdapter.setText(this.mTrailEdit, noteText6);
            // Row texts and visibilities pair by slot: slot 1 with mRowTwo, 3 with mRowThree, 5
            // with mRowFour, 0 with mRowFive, 2 with mRowSix and 4 with mRowSeven. For example,
            // getVisibility2(0) hides or shows mRowFive, whose text mLabelTextTwo comes from
            // getHint(0).
            TextViewBindingAdapter.setText(this.mValueText, quantityHintStr4);
            this.mRowTwo.setVisibility(value7);
            TextViewBindingAdapter.setText(this.mHintText, quantityHintStr3);
            this.mRowThree.setVisibility(value2);
            TextViewBindingAdapter.setText(this.mHintTextTwo, quantityHintStr6);
            this.mRowFour.setVisibility(value4);
            TextViewBindingAdapter.setText(this.mValueTextTwo, quantityHintStr2);
            this.mRowFive.setVisibility(value);
            TextViewBindingAdapter.setText(this.mLabelTextTwo, noteText2);
            this.mRowSix.setVisibility(value5);
            TextViewBindingAdapter.setText(this.mValueTextThree, quantityHintStr5);
            this.mRowSeven.setVisibility(value3);
        }
    }

    @Override
    public void _internalCallbackOnClick(final int n, final View view) {
        final TradeStrategyActivity.SubmitClickHandler clickHandler = this.mClickHandler;
        final boolean b = clickHandler != null;
        if (b) {
            clickHandler.submit();
        }
    }

    public static ActivityTradeStrategyBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Accepts only a root tagged for activity_trade_strategy; any other view throws a
        // RuntimeException whose message includes the tag it found.
        if (!"layout/activity_trade_strategy_0".equals(view.getTag())) {
            throw new RuntimeException(new StringBuilder().append("view tag isn't correct on view:").append(view.getTag()).toString());
        }
        return new ActivityTradeStrategyBinding(bindingComponent, view);
    }
}
