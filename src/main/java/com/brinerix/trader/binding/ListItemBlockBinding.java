/*
 * Binds one row of a block list. A BlockRow's five strings fill five text views, and a click on
 * the row opens BlockDetailActivity for that row's height through the presenter. setPresenter sets
 * bit 0x1, setItem 0x2, and full binds 0x4. executeBindings writes the texts only for 0x2 or 0x4
 * and attaches the click listener only on 0x4, so a new presenter changes nothing on screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.BR;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.block.BlockDetailActivity;
import com.brinerix.trader.ui.block.BlockListView;

public final class ListItemBlockBinding
        extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // No view is located by id; all six views are found through their binding tags.
        sViewsWithIds = null;
    }

    /**
     * The single listener, with callback id 1, attached to the row's root layout.
     */
    private final View.OnClickListener mClickListener;
    private long mDirtyFlags;
    private BlockListView.BlockItemClickHandler mPresenter;
    private final LinearLayout mRootLayout;
    private final TextView mSubtitleText;
    private BlockListView.BlockRow mItem;
    private final TextView mTimeText;
    private final TextView mTitleText;
    private final TextView mHashText;
    private final TextView mStatusText;

    private ListItemBlockBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Six slots: slot 0 is the root layout and slots 1 to 5 are the text views.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, ListItemBlockBinding.sIncludes, ListItemBlockBinding.sViewsWithIds);
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag((Object) null);
        this.mTitleText = (TextView) bindings[1];
        this.mTitleText.setTag((Object) null);
        this.mSubtitleText = (TextView) bindings[2];
        this.mSubtitleText.setTag((Object) null);
        this.mTimeText = (TextView) bindings[3];
        this.mTimeText.setTag((Object) null);
        this.mHashText = (TextView) bindings[4];
        this.mHashText.setTag((Object) null);
        this.mStatusText = (TextView) bindings[5];
        this.mStatusText.setTag((Object) null);
        this.setRootTag(root);
        this.mClickListener = (View.OnClickListener) new OnClickListener(this, 1);
        synchronized (this) {
            // The full-bind bit 0x4 makes the first pass attach the listener and write all texts.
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
        switch (variableId) {
            case BR.presenter:
                setPresenter((BlockListView.BlockItemClickHandler) variable);
                return true;
            case BR.item:
                setItem((BlockListView.BlockRow) variable);
                return true;
        }
        // An unknown id returns false; a value of the wrong type fails the cast.
        return false;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable fields.
        return false;
    }

    public void setPresenter(final BlockListView.BlockItemClickHandler Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    public void setItem(final BlockListView.BlockRow Item) {
        this.mItem = Item;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        String subtitle = null;
        String value = null;
        String value2 = null;
        String value3 = null;
        String value4 = null;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final BlockListView.BlockRow item = this.mItem;
        // 0x2: item changed, 0x4: initial bind
        if ((dirtyFlags & 0x6L) != 0x0L && item != null) {
            subtitle = item.relayedBy;
            value = item.minutesBetween;
            value2 = item.height;
            value3 = item.txCount;
            value4 = item.size;
        }
        if ((dirtyFlags & 0x4L) != 0x0L) {
            this.mRootLayout.setOnClickListener(this.mClickListener);
        }
        if ((dirtyFlags & 0x6L) != 0x0L) {
            // The fields map as follows: height to the title, relayedBy to the subtitle,
            // minutesBetween to the time text, txCount to the hash text and size to the status
            // text.
            TextViewBindingAdapter.setText(this.mTitleText, value2);
            TextViewBindingAdapter.setText(this.mSubtitleText, subtitle);
            TextViewBindingAdapter.setText(this.mTimeText, value);
            TextViewBindingAdapter.setText(this.mHashText, value3);
            TextViewBindingAdapter.setText(this.mStatusText, value4);
        }
    }

    @Override
    public void _internalCallbackOnClick(final int n, final View view) {
        // Both variables are read at click time, so a click uses whichever item and presenter are
        // set at that moment, without waiting for a rebind.
        final BlockListView.BlockRow item0 = this.mItem;
        final BlockListView.BlockItemClickHandler presenter0 = this.mPresenter;
        final boolean b = presenter0 != null && item0 != null;
        // Does nothing until a presenter and an item are set.
        if (b) {
            // The row's height string is what identifies the block for the detail screen.
            BlockDetailActivity.startDetail(presenter0.blockListView.getContext(), item0.height);
        }
    }

    public static ListItemBlockBinding inflate(final LayoutInflater inflater, final ViewGroup root) {
        // Inflates with attachToRoot true, so the row is added to root straight away.
        return (ListItemBlockBinding) DataBindingUtil.inflate(inflater, R.layout.list_item_block, root, true, DataBindingUtil.getDefaultComponent());
    }

    public static ListItemBlockBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Accepts only a root tagged for list_item_block; any other view throws a RuntimeException
        // whose message includes the tag it found.
        if (!"layout/list_item_block_0".equals(view.getTag())) {
            throw new RuntimeException(new StringBuilder().append("view tag isn't correct on view:").append(view.getTag()).toString());
        }
        return new ListItemBlockBinding(bindingComponent, view);
    }
}
