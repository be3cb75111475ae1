package com.brinerix.trader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Number field typed through Keyboard instead of the soft keyboard. The panel that owns it marks
 * the editor receiving keys with setFocused, shown as the selected state.
 */
public class DecimalEditor extends TextView {

    public DecimalEditor(Context context) {
        super(context);
    }

    public DecimalEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecimalEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFocused(boolean focused) {
        setSelected(focused);
    }
}
