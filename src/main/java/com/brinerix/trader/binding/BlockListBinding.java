/*
 * Data-binding class for the block list layout: a ScrollView root holding ten TextViews and a
 * BlockListView. Two variables feed it: a BlockStatsDetail header for textView5 to textView10, and
 * a BlockStatsSummary item for textView1 to textView4. Each has its own dirty bit, so a change to
 * one rewrites only its own views. executeBindings consumes the bits under the object lock, and
 * bind() builds the binding only for a root tagged for activity_block_list.
 */
package com.brinerix.trader.binding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinerix.trader.BR;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.block.BlockListActivity;
import com.brinerix.trader.ui.block.BlockListView;

public final class BlockListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final BlockListView blockListView;
    private final TextView textView1;
    private final TextView textView10;
    private final TextView textView2;
    private final TextView textView3;
    private final TextView textView4;
    private final TextView textView5;
    private final TextView textView6;
    private final TextView textView7;
    private final TextView textView8;
    private final TextView textView9;
    private BlockListActivity.BlockStatsDetail mListHeader;
    private BlockListActivity.BlockStatsSummary mListItem;
    /**
     * Bit 1 marks a new header, bit 2 a new item and bit 4 a full bind; -1 sets them all until the
     * first executeBindings.
     */
    private long mDirtyFlags = -1L;
    private final ScrollView scrollRoot;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The list view is mapped by its id into slot 11 rather than by a binding tag, so its tag
        // is not cleared below, and no variable is bound to it here.
        sViewsWithIds.put(R.id.blockListView, 11);
    }

    private BlockListBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        // 12 slots: 0 is the root, 1 to 10 the text views of the same number and 11 the list view.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes,
                sViewsWithIds);
        this.blockListView = (BlockListView) bindings[11];
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.textView1 = (TextView) bindings[1];
        this.textView1.setTag(null);
        this.textView10 = (TextView) bindings[10];
        this.textView10.setTag(null);
        this.textView2 = (TextView) bindings[2];
        this.textView2.setTag(null);
        this.textView3 = (TextView) bindings[3];
        this.textView3.setTag(null);
        this.textView4 = (TextView) bindings[4];
        this.textView4.setTag(null);
        this.textView5 = (TextView) bindings[5];
        this.textView5.setTag(null);
        this.textView6 = (TextView) bindings[6];
        this.textView6.setTag(null);
        this.textView7 = (TextView) bindings[7];
        this.textView7.setTag(null);
        this.textView8 = (TextView) bindings[8];
        this.textView8.setTag(null);
        this.textView9 = (TextView) bindings[9];
        this.textView9.setTag(null);
        setRootTag(root);
        synchronized (this) {
            // Bit 4 lies in both mask 5 and mask 6, so the first pass writes all ten text views,
            // with null for any variable not yet set.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replacing pending bits 1 and 2 with bit 4 loses nothing, since bit 4 selects both
            // groups of views.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.listHeader:
                setListHeader((BlockListActivity.BlockStatsDetail) variable);
                return true;
            case BR.listItem:
                setListItem((BlockListActivity.BlockStatsSummary) variable);
                return true;
        }
        // Ids other than listHeader and listItem report false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields.
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            boolean pending;
            if (this.mDirtyFlags != 0) {
                pending = true;
            } else {
                pending = false;
            }
            return pending;
        }
    }

    public final void setListHeader(final BlockListActivity.BlockStatsDetail ListHeader) {
        this.mListHeader = ListHeader;
        synchronized (this) {
            // OR keeps bits not yet consumed: setting the header and then the item before a pass
            // leaves 3, so both groups are rewritten.
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.listHeader);
        super.requestRebind();
    }

    public final void setListItem(final BlockListActivity.BlockStatsSummary ListItem) {
        this.mListItem = ListItem;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(BR.listItem);
        super.requestRebind();
    }

    @Override
    protected final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taken and cleared under the lock so a concurrent setter's bit is kept for the next
            // pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        String listItemFirstValue = null;
        String listItemSecondValue = null;
        String listItemThirdValue = null;
        String listItemFourthValue = null;
        String listHeaderFirstValue = null;
        String listHeaderSecondValue = null;
        String listHeaderThirdValue = null;
        String listHeaderFourthValue = null;
        String listHeaderFifthValue = null;
        String listHeaderSixthValue = null;
        final BlockListActivity.BlockStatsDetail listHeader = this.mListHeader;
        final BlockListActivity.BlockStatsSummary listItem = this.mListItem;
        // Mask 5 means header or full bind; mask 6 below means item or full bind.
        if (((5L & dirtyFlags) != 0) && (listHeader != null)) {
            listHeaderSecondValue = listHeader.timeBetweenBlocks;
            listHeaderThirdValue = listHeader.bitcoinsMined;
            listHeaderFifthValue = listHeader.estimatedVolume;
            listHeaderFirstValue = listHeader.blocksMined;
            listHeaderSixthValue = listHeader.estimatedVolumeUsd;
            listHeaderFourthValue = listHeader.numOfTransactions;
        }
        if (((6L & dirtyFlags) != 0) && (listItem != null)) {
            listItemSecondValue = listItem.hashRate;
            listItemThirdValue = listItem.difficulty;
            listItemFirstValue = listItem.unconfirmedTx;
            listItemFourthValue = listItem.totalValue;
        }
        // An if rather than a return here, so one pass can write both groups.
        if ((6L & dirtyFlags) != 0) {
            // The item fields go out of order: totalValue to textView1, hashRate to textView2,
            // unconfirmedTx to textView3 and difficulty to textView4.
            TextViewBindingAdapter.setText(this.textView1, listItemFourthValue);
            TextViewBindingAdapter.setText(this.textView2, listItemSecondValue);
            TextViewBindingAdapter.setText(this.textView3,
                    listItemFirstValue);
            TextViewBindingAdapter.setText(this.textView4,
                    listItemThirdValue);
        }
        // Example: flags 2 writes the four item views above and returns here, leaving the header
        // views untouched.
        if ((dirtyFlags & 5L) == 0) {
            return;
        }
        // In order, blocksMined, timeBetweenBlocks, bitcoinsMined, numOfTransactions and
        // estimatedVolume go to textView5 through textView9, and estimatedVolumeUsd goes to
        // textView10.
        TextViewBindingAdapter.setText(this.textView10, listHeaderSixthValue);
        TextViewBindingAdapter.setText(this.textView5, listHeaderFirstValue);
        TextViewBindingAdapter.setText(this.textView6, listHeaderSecondValue);
        TextViewBindingAdapter.setText(this.textView7, listHeaderThirdValue);
        TextViewBindingAdapter.setText(this.textView8, listHeaderFourthValue);
        TextViewBindingAdapter.setText(this.textView9, listHeaderFifthValue);
    }

    public static BlockListBinding bind(final View root,
                                        final DataBindingComponent bindingComponent) {
        // Only a root tagged for activity_block_list is accepted; any other tag, including none,
        // throws.
        if (!"layout/activity_block_list_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:"
                    + root.getTag());
        }
        return new BlockListBinding(bindingComponent, root);
    }
}
