package com.o.android.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

/**
 * A page of the app (for example a main tab) built as a state view.
 */
public class OFragment extends OStateView {

    /**
     * The activity showing this page; null when the view was made with another kind of context.
     */
    protected final FragmentActivity activity;

    public OFragment(Context context) {
        super(context);
        activity = hostOf(context);
    }

    public OFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = hostOf(context);
    }

    public OFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = hostOf(context);
    }

    private static FragmentActivity hostOf(Context context) {
        return context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }
}
