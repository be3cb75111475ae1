/*
 * Builds a red, rounded, white-text counter that starts hidden and shows only while setBadgeCount
 * has a positive value. setTargetView moves the target into a FrameLayout that takes the target's
 * slot in its parent, then places the badge over the target in that wrapper. The wrapper is
 * tagged, so a later badge on the same target reuses it instead of nesting another. setBadgeMargin
 * casts the FrameLayout params set in the constructor, and sizes given in dp go through dp().
 */
package com.o.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small round count badge pinned to the top-right corner of a target view. A count of 0 or less
 * hides it.
 */
public class MBadgeView extends TextView {

    public MBadgeView(Context context) {
        this(context, null);
    }

    public MBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These FrameLayout params give the top-right placement inside the wrapper, and
        // setBadgeMargin relies on them being of this type.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        setLayoutParams(lp);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // The 8dp radius is half the 16dp minimum height, so a one-digit count draws as a circle
        // and longer counts as a pill.
        background.setCornerRadius(dp(8));
        setBackgroundDrawable(background);
        setVisibility(GONE);
    }

    /**
     * Margins in dp from the corner of the target.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(lp);
    }

    public void setBadgeCount(int count) {
        if (count <= 0) {
            setText("");
            setVisibility(GONE);
        } else {
            setText(String.valueOf(count));
            setVisibility(VISIBLE);
        }
    }

    /**
     * Puts the target and this badge into one FrameLayout that takes the target's place (and its
     * layout params) in the target's parent.
     */
    public void setTargetView(View target) {
        // Leaves any earlier wrapper first, so calling again moves the badge; with a null target
        // the badge is only removed.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout && parent.getTag() == MBadgeView.class) {
            // already wrapped by an earlier badge
            parent.addView(this);
            return;
        }
        // The index and params are read before removal, so the wrapper takes the target's exact
        // slot and size.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setTag(MBadgeView.class);
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge draws on top of it.
        container.addView(this);
    }

    private int dp(float value) {
        // For example, 16dp at density 2.0 gives 32px; rounding keeps fractional densities to
        // whole pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
