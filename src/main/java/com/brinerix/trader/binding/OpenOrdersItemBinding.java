/*
 * Binds one open-order row to an OrderItem and routes its cancel tap to an OrderPlaceholder.
 * setItem sets bit 0x1 and requests a rebind. executeBindings then copies side, price, amount,
 * creation time and status text into the row and colours the side text. The single click listener,
 * source id 1, is attached to cancelButton on a full rebind. On a tap, the handler stores the
 * current item in the button's tag before passing the button to onCancel.
 */
package com.brinerix.trader.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.trader.BR;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.trade.buysell.widget.OpenOrdersArea;

public final class OpenOrdersItemBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.TextView sideText;
    private final android.widget.TextView priceText;
    private final android.widget.TextView amountText;
    private final android.widget.TextView cancelButton;
    private final android.widget.TextView timeText;
    private final android.widget.TextView statusText;
    private final android.view.View.OnClickListener cancelClickListener;
    /**
     * Read both by executeBindings and by the click handler. It may be null, in which case the row
     * shows empty texts.
     */
    private OpenOrdersArea.OrderItem item;
    private OpenOrdersArea.OrderPlaceholder cancelHandler;
    /**
     * Bit 0x1 marks the item as changed, 0x2 marks the cancel handler as changed, and 0x4 asks for
     * a full rebind; the constructor replaces -1 with 0x4.
     */
    private long dirtyFlags = -1;

    private OpenOrdersItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Maps the 7 views at indexes 0 to 6; each cast must match the list_item_openordersarea
        // layout.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = ((android.widget.LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.sideText = ((android.widget.TextView) bindings[1]);
        this.sideText.setTag(null);
        this.priceText = ((android.widget.TextView) bindings[2]);
        this.priceText.setTag(null);
        this.amountText = ((android.widget.TextView) bindings[3]);
        this.amountText.setTag(null);
        this.cancelButton = ((android.widget.TextView) bindings[4]);
        this.cancelButton.setTag(null);
        this.timeText = ((android.widget.TextView) bindings[5]);
        this.timeText.setTag(null);
        this.statusText = ((android.widget.TextView) bindings[6]);
        this.statusText.setTag(null);
        setRootTag(root);
        // Source id 1 is the only id in this binding, so the click callback below does not switch
        // on it.
        this.cancelClickListener = new OnClickListener(this, 1);
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.item:
                setItem((OpenOrdersArea.OrderItem) variable);
                return true;
            case BR.cancelHandler:
                setCancelHandler((OpenOrdersArea.OrderPlaceholder) variable);
                return true;
        }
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
            return dirtyFlags != 0;
        }
    }

    public final void setItem(OpenOrdersArea.OrderItem item) {
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    /**
     * Sets bit 0x2, which no branch of executeBindings() tests. The handler still takes effect
     * because a click reads this field at the moment it happens.
     */
    public final void setCancelHandler(OpenOrdersArea.OrderPlaceholder cancelHandler) {
        this.cancelHandler = cancelHandler;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.cancelHandler);
        super.requestRebind();
    }

    @Override
    protected final void executeBindings() {
        long dirtyFlags = 0;
        String item1PriceText = null;
        java.lang.String item1Side = null;
        int item1SideColor = 0;
        java.lang.String item1StatusText = null;
        java.lang.String item1AmountText = null;
        java.lang.String item1CreatedTime = null;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OpenOrdersArea.OrderItem item = this.item;
        // With a null item every string stays null and the colour stays 0.
        if ((dirtyFlags & 0x5L) != 0) {


            if (item != null) {
                // read item.priceText
                item1PriceText = item.priceText;
                // read item.side
                item1Side = item.side;
                // read item.sideColor
                item1SideColor = item.sideColor;
                // read item.statusText
                item1StatusText = item.statusText;
                // read item.amountText
                item1AmountText = item.amountText;
                // read item.createdTime
                item1CreatedTime = item.createdTime;
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.sideText, item1Side);
            // setTextColor takes an ARGB int, so the default 0 from a null item makes the side
            // text fully transparent rather than black.
            this.sideText.setTextColor(item1SideColor);
            TextViewBindingAdapter.setText(this.priceText, item1PriceText);
            TextViewBindingAdapter.setText(this.amountText, item1AmountText);
            TextViewBindingAdapter.setText(this.timeText, item1CreatedTime);
            TextViewBindingAdapter.setText(this.statusText, item1StatusText);
        }
        // Attached only on a full rebind, from the constructor or invalidateAll; setItem and
        // setCancelHandler leave the listener as it is.
        if ((dirtyFlags & 0x4L) != 0) {

            this.cancelButton.setOnClickListener(this.cancelClickListener);
        }
    }

    /**
     * Both fields are copied into locals first, so the item put into the tag and the handler that
     * is called are read at the same moment.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // localize variables for thread safety
        // item
        OpenOrdersArea.OrderItem item = this.item;
        // cancelHandler
        OpenOrdersArea.OrderPlaceholder cancelHandler = this.cancelHandler;
        // cancelHandler != null
        boolean cancelHandlerJavaLangObjectNull = false;


        // With no cancel handler a tap does nothing, and neither does it before setItem was
        // called.
        cancelHandlerJavaLangObjectNull = (cancelHandler) != (null);
        // A null item still reaches onCancel, because the tag is then set to null and the handler
        // is called anyway. Setting the tag replaces whatever tag cancelButton held; the
        // constructor already cleared its binding tag.
        if (cancelHandlerJavaLangObjectNull) {
            // onCancel asks for confirmation before the order is cancelled; it takes the order
            // from the tapped view's tag.
            view.setTag(item);
            cancelHandler.onCancel(view);
        }
    }

    /**
     * Inflates list_item_openordersarea with the default binding component and attaches it to
     * root.
     */
    public static OpenOrdersItemBinding inflate(LayoutInflater inflater, ViewGroup root) {
        return (OpenOrdersItemBinding)DataBindingUtil.inflate(inflater, R.layout.list_item_openordersarea, root, true, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The root must carry the tag layout/list_item_openordersarea_0. Any other tag, including
     * null, throws a RuntimeException.
     */
    public static OpenOrdersItemBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        if (!"layout/list_item_openordersarea_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OpenOrdersItemBinding(bindingComponent, view);
    }

}
