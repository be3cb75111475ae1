package com.o.android.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A text field whose text is read and written as a String. It wraps an EditText that takes the
 * layout's text attributes (hint, inputType, ...).
 */
public class OEdit extends FrameLayout {

    protected final EditText editText;

    public OEdit(Context context) {
        this(context, null);
    }

    public OEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = attrs == null ? new EditText(context) : new EditText(context, attrs);
        // the id and the frame's own attributes belong to this view, not to the inner field
        editText.setId(NO_ID);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // keeps typing at the end of what was set
        editText.setSelection(editText.getText().length());
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Focus changes of the inner field are reported with this view as the source.
     */
    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        editText.setOnFocusChangeListener(listener == null ? null : new OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                listener.onFocusChange(OEdit.this, hasFocus);
            }
        });
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }
}
