package com.o.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.o.android.ui.pullrefresh.OPullRefreshListView;

/**
 * The pull-to-refresh ListView as layouts name it, plus a load-more callback fired when the list
 * is scrolled to its last row.
 */
public class OPullRefreshList extends OPullRefreshListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;

    /**
     * Item count at the last load-more call; the next call waits until the list has grown (or
     * changed) so one bottom reached gives one callback.
     */
    private int loadMoreCount = -1;

    public OPullRefreshList(Context context) {
        super(context);
    }

    public OPullRefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OPullRefreshList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Same as completeRefresh: hides the header and returns to idle.
     */
    public void onRefreshComplete() {
        completeRefresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        super.onScroll(view, firstVisible, visibleCount, totalCount);
        // Only a list longer than the screen counts, so an empty or short page does not keep
        // asking for more.
        boolean atEnd = totalCount > visibleCount && firstVisible + visibleCount >= totalCount;
        if (!atEnd) {
            return;
        }
        if (loadMoreListener != null && totalCount != loadMoreCount) {
            loadMoreCount = totalCount;
            loadMoreListener.onLoadMore();
        }
    }
}
