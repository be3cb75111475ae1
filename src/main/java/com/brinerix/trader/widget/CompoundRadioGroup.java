package com.brinerix.trader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Radio group whose buttons may sit inside nested layouts. Every CompoundButton with an id
 * anywhere below it joins the group; checking one unchecks the one checked before and reports its
 * id.
 */
public class CompoundRadioGroup extends LinearLayout {

    public interface CheckedChangeListener {
        void onCheckedChanged(int radioButtonId);
    }

    /**
     * Id of the checked button, -1 when none is checked.
     */
    public int checkedId = -1;

    private CheckedChangeListener listener;
    // set while the group itself changes a button, so that change is not taken as a user check
    private boolean protectFromCheckedChange;

    public CompoundRadioGroup(Context context) {
        super(context);
    }

    public CompoundRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Checks or unchecks the button with this id without reporting it.
     */
    public void setCheckedStateForView(int viewId, boolean checked) {
        View v = findViewById(viewId);
        if (v instanceof CompoundButton) {
            protectFromCheckedChange = true;
            ((CompoundButton) v).setChecked(checked);
            protectFromCheckedChange = false;
        }
    }

    /**
     * Records id as the checked one and reports it to the listener.
     */
    public void setCheckedId(int id) {
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(id);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        join(child);
    }

    private void join(View view) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            if (button.getId() == View.NO_ID) {
                return;
            }
            button.setOnCheckedChangeListener(buttonListener);
            if (button.isChecked()) {
                if (checkedId != -1 && checkedId != button.getId()) {
                    setCheckedStateForView(checkedId, false);
                }
                checkedId = button.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                join(group.getChildAt(i));
            }
            if (!(view instanceof CompoundRadioGroup)) {
                // buttons added to a nested layout later join too
                group.setOnHierarchyChangeListener(nestedListener);
            }
        }
    }

    private final OnHierarchyChangeListener nestedListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            join(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (protectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                if (checkedId != -1 && checkedId != button.getId()) {
                    setCheckedStateForView(checkedId, false);
                }
                setCheckedId(button.getId());
            } else if (checkedId == button.getId()) {
                // a radio button stays checked until another one is chosen
                setCheckedStateForView(checkedId, true);
            }
        }
    };
}
