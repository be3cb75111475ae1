/*
 * Data-binding class for the block detail layout: it holds the root LinearLayout and sixteen
 * TextViews and copies the string fields of one BlockDetailData into them. Setters and
 * invalidateAll only set bits in mDirtyFlags and request a rebind. executeBindings later takes and
 * clears the bits under the object lock and writes the views. The static bind() entry point checks
 * the root tag before building the binding.
 */
package com.brinerix.trader.binding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.BR;
import com.brinerix.trader.ui.block.BlockDetailActivity;

public final class BlockDetailBinding extends ViewDataBinding {

    /**
     * Both are null: the layout has no includes and no views looked up by id, so mapBindings fills
     * the slots from the binding tags alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final TextView textView1;
    private final TextView textView10;
    private final TextView textView11;
    private final TextView textView12;
    private final TextView textView13;
    private final TextView textView14;
    private final TextView textView15;
    private final TextView textView16;
    private final TextView textView2;
    private final TextView textView3;
    private final TextView textView4;
    private final TextView textView5;
    private final TextView textView6;
    private final TextView textView7;
    private final TextView textView8;
    private final TextView textView9;
    /**
     * May be null; a bind with a null block writes null into every view.
     */
    private BlockDetailActivity.BlockDetailData mBlock;
    /**
     * Bit 1 means the block changed, and bit 2 requests the initial full bind. -1 sets every bit
     * until the first executeBindings() clears them.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private BlockDetailBinding(final DataBindingComponent dBindingComponent, final View root) {
        super(dBindingComponent, root, 0);
        // 17 slots: index 0 is the root and indexes 1 to 16 fill the text view of the same number.
        Object[] bindings = mapBindings(dBindingComponent, root, 17, sIncludes,
                sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // The tag held the binding marker that mapBindings reads; clearing it leaves each view's
        // tag free.
        this.rootLayout.setTag(null);
        this.textView1 = (TextView) bindings[1];
        this.textView1.setTag(null);
        this.textView10 = (TextView) bindings[10];
        this.textView10.setTag(null);
        this.textView11 = (TextView) bindings[11];
        this.textView11.setTag(null);
        this.textView12 = (TextView) bindings[12];
        this.textView12.setTag(null);
        this.textView13 = (TextView) bindings[13];
        this.textView13.setTag(null);
        this.textView14 = (TextView) bindings[14];
        this.textView14.setTag(null);
        this.textView15 = (TextView) bindings[15];
        this.textView15.setTag(null);
        this.textView16 = (TextView) bindings[16];
        this.textView16.setTag(null);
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
            // Only the initial bit is set, so the first executeBindings() writes every view even if
            // setBlock is never called. With no block, all views get null.
            this.mDirtyFlags = 2L;
        }
        // Schedules the first executeBindings; nothing is written to the views before it runs.
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites a pending bit 1 with bit 2, which loses nothing because both lie in mask
            // 3, so the next pass still rewrites every view from the current mBlock.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.block:
                setBlock((BlockDetailActivity.BlockDetailData) variable);
                return true;
        }
        // Any other variable id is not handled here and reports false.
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
            // Any set bit means some view is out of date.
            if (this.mDirtyFlags != 0) {
                pending = true;
            } else {
                pending = false;
            }
            return pending;
        }
    }

    public final void setBlock(final BlockDetailActivity.BlockDetailData Block) {
        this.mBlock = Block;
        synchronized (this) {
            // OR keeps any bits not yet consumed by executeBindings().
            this.mDirtyFlags |= 1L;
        }
        // Lets observers of the binding hear that the block variable changed, before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.block);
        super.requestRebind();
    }

    @Override
    protected final void executeBindings() {
        long dirtyFlags;
        // Reading and clearing the flags in one locked step means a setter running during the pass
        // leaves its bit for a later pass instead of losing it.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        String blockFirstValue = null;
        String blockSecondValue = null;
        String blockThirdValue = null;
        String blockFourthValue = null;
        String blockFifthValue = null;
        String blockSixthValue = null;
        String blockSeventhValue = null;
        String blockEighthValue = null;
        String blockNinthValue = null;
        String blockTenthValue = null;
        String blockEleventhValue = null;
        String blockTwelfthValue = null;
        String blockThirteenthValue = null;
        String blockFourteenthValue = null;
        String blockFifteenthValue = null;
        final BlockDetailActivity.BlockDetailData Block =
                this.mBlock;
        // Fields are read only when bit 1 or 2 is set and the block exists. Example:
        // setBlock(null) gives flags 1, so all fifteen values stay null and the views are cleared.
        if (((3L & dirtyFlags) != 0) && (Block != null)) {
            blockFirstValue = Block.transactionCount;
            blockSecondValue = Block.totalOutput;
            blockThirdValue = Block.fee;
            blockFourthValue = Block.height;
            blockFifthValue = Block.time;
            blockSixthValue = Block.timeFormatted;
            blockSeventhValue = Block.relayedBy;
            blockEighthValue = Block.difficulty;
            blockNinthValue = Block.bits;
            blockTenthValue = Block.size;
            blockEleventhValue = Block.version;
            blockTwelfthValue = Block.nonce;
            blockThirteenthValue = Block.netValue;
            blockFourteenthValue = Block.hash;
            blockFifteenthValue = Block.merkleRoot;
        }
        // With flags 0, for instance a pass after nothing changed, the views keep their current
        // text.
        if ((dirtyFlags & 3L) == 0) {
            return;
        }
        // The height goes to both textView1 and textView5, while textView2 to textView4 and
        // textView6 to textView16 each take one other field, so fifteen values fill sixteen views.
        TextViewBindingAdapter.setText(this.textView1, blockFourthValue);
        TextViewBindingAdapter.setText(this.textView10, blockNinthValue);
        TextViewBindingAdapter.setText(this.textView11, blockTenthValue);
        TextViewBindingAdapter.setText(this.textView12, blockEleventhValue);
        TextViewBindingAdapter.setText(this.textView13, blockTwelfthValue);
        TextViewBindingAdapter.setText(this.textView14, blockThirteenthValue);
        TextViewBindingAdapter.setText(this.textView15, blockFourteenthValue);
        TextViewBindingAdapter.setText(this.textView16, blockFifteenthValue);
        TextViewBindingAdapter.setText(this.textView2, blockFirstValue);
        TextViewBindingAdapter.setText(this.textView3, blockSecondValue);
        TextViewBindingAdapter.setText(this.textView4, blockThirdValue);
        TextViewBindingAdapter.setText(this.textView5, blockFourthValue);
        TextViewBindingAdapter.setText(this.textView6, blockFifthValue);
        TextViewBindingAdapter.setText(this.textView7, blockSixthValue);
        TextViewBindingAdapter.setText(this.textView8, blockSeventhValue);
        TextViewBindingAdapter.setText(this.textView9, blockEighthValue);
    }

    public static BlockDetailBinding bind(final View root,
                                          final DataBindingComponent bindingComponent) {
        // Only a root tagged for activity_block_detail is accepted; a view from any other layout,
        // or one without a tag, throws before a binding is built.
        if (!"layout/activity_block_detail_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:"
                    + root.getTag());
        }
        return new BlockDetailBinding(bindingComponent, root);
    }
}
