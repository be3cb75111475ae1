package com.o.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The library's text field, used from layouts.
 */
public class OEdit extends EditText {

    public OEdit(Context context) {
        super(context);
    }

    public OEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
