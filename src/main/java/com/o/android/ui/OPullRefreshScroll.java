package com.o.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.o.android.ui.pullrefresh.OPullRefreshScrollView;

/**
 * The pull-to-refresh ScrollView as layouts name it.
 */
public class OPullRefreshScroll extends OPullRefreshScrollView {

    public OPullRefreshScroll(Context context) {
        super(context);
    }

    public OPullRefreshScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OPullRefreshScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same as completeRefresh: hides the header and returns to idle.
     */
    public void onRefreshComplete() {
        completeRefresh();
    }
}
