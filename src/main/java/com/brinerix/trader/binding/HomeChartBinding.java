/*
 * Binds one HomeChartHeader to the view_home_chart layout. setHeader stores the header and marks
 * it dirty. executeBindings later copies its name, code, unit, currency, exchange, pair and type
 * strings into seven text views, and colours the unit and exchange texts by the sign of its price.
 * The constructor finds the views through mapBindings, clears their binding tags and schedules a
 * first full bind. The ThumbnailChartView is only exposed as the public chart field, and
 * executeBindings does not touch it.
 */
package com.brinerix.trader.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.BR;
import com.brinerix.trader.R;
import com.brinerix.trader.chart.thumbnail.ThumbnailChartView;
import com.brinerix.trader.ui.homepage.HomeChartView;

/**
 * Binds view_home_chart: the quote row texts of HomeChartHeader above the mini K-line chart.
 * Dirty bits: 0x1 header, 0x2 initial bind.
 */
public final class HomeChartBinding extends ViewDataBinding {
    /**
     * Null because the layout has no include tags to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views found by android:id rather than by a binding tag, each with its slot in the
        // bindings array. The chart takes slot 8, after the root (0) and the seven text views (1
        // to 7).
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chart, 8);
    }

    public final ThumbnailChartView chart;
    /**
     * Pending-change bits, read and written only under synchronized(this): 0x1 means the header
     * changed, 0x2 means bind everything, and 0 means nothing is pending.
     */
    private long mDirtyFlags;
    private HomeChartView.HomeChartHeader mHeader;
    private final LinearLayout mRootLayout;
    private final TextView mNameText;
    private final TextView mCodeText;
    private final TextView mTypeText;
    private final TextView mUnitText;
    private final TextView mCurrencyText;
    private final TextView mExchangeText;
    private final TextView mPairText;

    private HomeChartBinding(final DataBindingComponent bindingComponent, final View root) {
        // The 0 is the number of observable fields watched, which is why onFieldChange has nothing
        // to handle.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Fills 9 slots from the view tree, and each cast below depends on those positions. Slot 3
        // holds the unit text and slot 7 the type text, which differs from the order the fields
        // are declared in.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, HomeChartBinding.sIncludes, HomeChartBinding.sViewsWithIds);
        this.chart = (ThumbnailChartView) bindings[8];
        this.mRootLayout = (LinearLayout) bindings[0];
        // Each binding tag is cleared once its view is captured. setRootTag later stores this
        // binding on the root view so that DataBindingUtil.getBinding can return it.
        this.mRootLayout.setTag((Object) null);
        this.mNameText = (TextView) bindings[1];
        this.mNameText.setTag((Object) null);
        this.mCodeText = (TextView) bindings[2];
        this.mCodeText.setTag((Object) null);
        this.mUnitText = (TextView) bindings[3];
        this.mUnitText.setTag((Object) null);
        this.mCurrencyText = (TextView) bindings[4];
        this.mCurrencyText.setTag((Object) null);
        this.mExchangeText = (TextView) bindings[5];
        this.mExchangeText.setTag((Object) null);
        this.mPairText = (TextView) bindings[6];
        this.mPairText.setTag((Object) null);
        this.mTypeText = (TextView) bindings[7];
        this.mTypeText.setTag((Object) null);
        this.setRootTag(root);
        synchronized (this) {
            // Replaces -1 with the single full-bind bit. requestRebind then schedules
            // executeBindings rather than running it now.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR, is enough here: 0x2 alone already makes executeBindings rebind
            // every view, so a pending 0x1 need not be kept.
            this.mDirtyFlags = 2L;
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
        switch (variableId) {
            // Only BR.header (4) belongs to this layout, and any other id returns false because
            // the variable is not set here. A value of another type throws ClassCastException.
            case BR.header:
                setHeader((HomeChartView.HomeChartHeader) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable fields.
        return false;
    }

    public void setHeader(final HomeChartView.HomeChartHeader Header) {
        this.mHeader = Header;
        // Marks the header dirty, tells observers of BR.header, then asks for a rebind. The new
        // values reach the views only when executeBindings runs, not during this call.
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(BR.header);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String name = null;
        String code = null;
        String type = null;
        String unit = null;
        String currency = null;
        String exchange = null;
        String pair = null;
        double price = 0.0D;
        int priceColor = 0;
        // The flags are read and reset under the lock, so a setHeader that arrives during binding
        // sets a fresh bit and schedules another pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final HomeChartView.HomeChartHeader header = this.mHeader;
        // 0x1: header changed, 0x2: initial bind
        if ((dirtyFlags & 0x3L) == 0x0L) {
            return;
        }
        // A null header leaves every string null, which empties the texts, and leaves price at
        // 0.0, so the colour falls to gray.
        if (header != null) {
            name = header.name;
            code = header.code;
            type = header.type;
            unit = header.unit;
            currency = header.currency;
            exchange = header.exchange;
            pair = header.pair;
            price = header.price;
        }
        // The price change colours both last prices as in the quote row: up green, down red,
        // no change gray.
        priceColor = getColorFromResource(this.mUnitText, price > 0.0D ? R.color.trading_green
                : (price < 0.0D ? R.color.trading_red : R.color.trading_gray));
        TextViewBindingAdapter.setText(this.mNameText, name);
        TextViewBindingAdapter.setText(this.mCodeText, code);
        TextViewBindingAdapter.setText(this.mUnitText, unit);
        // Only the unit and exchange texts take priceColor. For example, header.price -2.5 picks
        // trading_red, 3.0 picks trading_green, and 0 or a null header picks trading_gray.
        this.mUnitText.setTextColor(priceColor);
        TextViewBindingAdapter.setText(this.mCurrencyText, currency);
        TextViewBindingAdapter.setText(this.mExchangeText, exchange);
        this.mExchangeText.setTextColor(priceColor);
        TextViewBindingAdapter.setText(this.mPairText, pair);
        TextViewBindingAdapter.setText(this.mTypeText, type);
    }

    public static HomeChartBinding inflate(final LayoutInflater inflater, final ViewGroup root) {
        // Inflates into root with attachToParent true, through the default component. The cast
        // holds because the mapper returns this class for R.layout.view_home_chart.
        return (HomeChartBinding) DataBindingUtil.inflate(inflater, R.layout.view_home_chart, root, true, DataBindingUtil.getDefaultComponent());
    }

    public static HomeChartBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // The root's tag must match this layout tag, otherwise a RuntimeException is thrown.
        if (!"layout/view_home_chart_0".equals(view.getTag())) {
            // Calling equals on the literal also rejects a null tag without a
            // NullPointerException, and the message reports the tag that was found.
            throw new RuntimeException(new StringBuilder().append("view tag isn't correct on view:").append(view.getTag()).toString());
        }
        return new HomeChartBinding(bindingComponent, view);
    }
}
