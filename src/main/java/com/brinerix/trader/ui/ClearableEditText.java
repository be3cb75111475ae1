/*
 * Text field whose right-hand compound drawable acts as a clear button. The four drawables present
 * at construction are saved once. The text watcher and focus listener restore the right slot from
 * that copy or blank it, so the icon appears only while there is text and is hidden when focus is
 * lost. Tapping the icon empties the field.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.brinerix.trader.widget.ClickableDrawableEditText;

public class ClearableEditText extends ClickableDrawableEditText {
    /**
     * Held in left, top, right, bottom order, so index 2 is the clear icon; drawables set after
     * construction are not picked up.
     */
    private Drawable savedDrawables[];
    private TextWatcher clearIconWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {
            final int size = editable.length();
            if (size > 0) {
                Drawable[] d = getCompoundDrawables();
                // Drawables are re-set only when the right slot actually has to change; typing a
                // second character, for example, leaves them alone.
                if (d[2] == null) {
                    setCompoundDrawables(savedDrawables[0], savedDrawables[1], savedDrawables[2], savedDrawables[3]);
                }
            } else {
                Drawable[] d = getCompoundDrawables();
                if (d[2] != null) {
                    setCompoundDrawables(savedDrawables[0], savedDrawables[1], null, savedDrawables[3]);
                }
            }
        }
    };
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (hasFocus) {
                final String s = getText().toString();
                if (s.length() > 0) {
                    setCompoundDrawables(savedDrawables[0], savedDrawables[1], savedDrawables[2], savedDrawables[3]);
                }
            } else {
                setCompoundDrawables(savedDrawables[0], savedDrawables[1], null, savedDrawables[3]);
            }
        }
    };
    private OnDrawableClickListener drawableClickListener2 = new OnDrawableClickListener() {
        @Override
        public void onSideClicked(int side) {
            // the right-hand drawable acts as the clear button
            if (side == OnDrawableClickListener.DrawableSide.RIGHT) {
                // Emptying the text triggers afterTextChanged with length 0, which then hides the
                // icon.
                setText("");
            }
        }
    };

    public ClearableEditText(final Context context) {
        super(context);
        setupListeners();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    private void setupListeners() {
        savedDrawables = getCompoundDrawables();
        addTextChangedListener(clearIconWatcher);
        // This replaces any focus listener set earlier, and a focus listener set later would
        // replace this one and stop the focus-based toggling.
        setOnFocusChangeListener(focusListener);
        setOnDrawableClickListener(drawableClickListener2);
    }
}
