/*
 * setAdapter wraps the caller's adapter in WrapAdapter, which puts the refresh header at position
 * 0 and the load-more footer last, and shifts every inner position and change notification by one.
 * onTouchEvent feeds vertical finger travel, divided by DRAG_RATE, to the header while the header
 * is attached; on release it may start a refresh and call onRefresh. onScrollStateChanged calls
 * onLoadMore when scrolling stops with the last position visible. loadingMore and the header's
 * refreshing state each block the other from starting, and stopRefresh ends whichever is running.
 */
package com.brinerix.trader.widget.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView with pull-to-refresh (an HYQRefreshView header) and load-more on reaching the end
 * (an HYQLoadMoreView footer). The adapter given to setAdapter is wrapped to add both. The
 * listener is told onRefresh or onLoadMore; the caller ends either with stopRefresh (or its other
 * names) and tells with setNoMoreData whether more pages exist.
 */
public class MaoRecyclerView extends RecyclerView {

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Negative view types for the header and footer. The inner adapter must not return these
     * values, or its rows would be taken for the header or footer.
     */
    private static final int TYPE_REFRESH_HEADER = -10001;
    private static final int TYPE_LOAD_MORE_FOOTER = -10002;
    // pulls move the header by a third of the finger's travel
    private static final float DRAG_RATE = 3f;

    private HYQRefreshView refreshView;
    private HYQLoadMoreView loadMoreView;
    private OnLoadListener loadListener;
    private WrapAdapter wrapAdapter;
    private boolean loadingMore;
    private boolean noMore;
    /**
     * -1 means no gesture is being tracked; the first event seen sets it.
     */
    private float lastY = -1;

    public MaoRecyclerView(Context context) {
        super(context);
        init();
    }

    public MaoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Default header and footer, which setRefreshView and setLoadMoreView can replace.
        refreshView = new HYQRefreshView(getContext());
        loadMoreView = new HYQLoadMoreView(getContext());
    }

    public void setRefreshView(HYQRefreshView view) {
        refreshView = view;
        if (wrapAdapter != null) {
            // Tells the list that all rows changed, so it lays them out again with the new header.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadMoreView(HYQLoadMoreView view) {
        loadMoreView = view;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setRecyclerListener(OnLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter clears the list without creating a wrapper.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /**
     * Ends a refresh or a page load, whichever is running.
     */
    public void stopRefresh() {
        // The two checks are independent, so a single call ends a refresh, a page load, or both.
        if (refreshView.getState() == HYQRefreshView.STATE_REFRESHING) {
            refreshView.refreshComplete();
        }
        if (loadingMore) {
            loadingMore = false;
            // The footer shows the end text only if setNoMoreData(true) came while the page was
            // loading.
            loadMoreView.setState(noMore ? HYQLoadMoreView.STATE_NO_MORE : HYQLoadMoreView.STATE_COMPLETE);
        }
    }

    /**
     * With true, reaching the end no longer asks for a page and the footer says so.
     */
    public void setNoMoreData(boolean noMore) {
        this.noMore = noMore;
        // During a load the footer keeps its spinner, and stopRefresh applies noMore afterwards.
        // An empty list never shows the end text.
        if (!loadingMore) {
            loadMoreView.setState(noMore && innerCount() > 0 ? HYQLoadMoreView.STATE_NO_MORE : HYQLoadMoreView.STATE_COMPLETE);
        }
    }

    private int innerCount() {
        return wrapAdapter == null ? 0 : wrapAdapter.inner.getItemCount();
    }

    private boolean isOnTop() {
        // Treats the header having a parent as the list being scrolled to its top.
        return refreshView.getParent() != null;
    }

    private boolean isRefreshing() {
        return refreshView.getState() == HYQRefreshView.STATE_REFRESHING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Covers a gesture whose ACTION_DOWN did not reach this method, so the first delta is 0
        // instead of being measured from -1.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used, so the delta is not affected by the list's own scrolling.
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (loadListener != null && isOnTop() && !isRefreshing() && !loadingMore) {
                    // For example, a 60px drag down opens the header by 20px, and a drag up
                    // shrinks it again.
                    refreshView.onMove(deltaY / DRAG_RATE);
                    if (refreshView.getVisibleHeight() > 0) {
                        // Returning false while the header is open keeps the list from also
                        // scrolling its content with the same move.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Acts only when the header is open. releaseAction either settles or closes the
                // header, and onRefresh runs only when a new refresh starts.
                if (loadListener != null && isOnTop() && !loadingMore && refreshView.getVisibleHeight() > 0) {
                    if (refreshView.releaseAction()) {
                        loadListener.onRefresh();
                    }
                }
                break;
            default:
                break;
        }
        // Presses, releases and any moves the header did not take still reach normal scrolling.
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Asks for a page only when scrolling comes to rest, a listener is set, nothing is loading
        // or refreshing, and more pages exist.
        if (state != SCROLL_STATE_IDLE || loadListener == null || loadingMore || noMore || isRefreshing()) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // findLastVisibleItemPosition needs a LinearLayoutManager, and an empty list never asks
        // for a page.
        if (!(layoutManager instanceof LinearLayoutManager) || innerCount() == 0) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // The count includes the header and footer. With 10 rows there are 12 items, so a page is
        // requested once position 11, the footer, is visible.
        if (last >= layoutManager.getItemCount() - 1) {
            // The flag is set before onLoadMore, so another idle state before stopRefresh does not
            // ask again.
            loadingMore = true;
            loadMoreView.setState(HYQLoadMoreView.STATE_LOADING);
            loadListener.onLoadMore();
        }
    }

    /**
     * Holder of the header and footer rows.
     */
    static final class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            // one view each, so its holder must never be handed to another position
            setIsRecyclable(false);
        }
    }

    /**
     * The caller's adapter with the header at position 0 and the footer last.
     */
    private final class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * Inner positions are always one less than the wrapper's positions.
         */
        final Adapter inner;

        WrapAdapter(Adapter adapter) {
            inner = adapter;
            // Forwards the inner adapter's changes shifted by one. For example, inserting 3 items
            // at inner 0 notifies wrapper positions 1-3.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Two extra items for the header and footer, which exist even when the inner adapter
            // is empty.
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // With 3 inner rows the count is 5; position 4 is the footer, and positions 1-3 map to
            // inner 0-2.
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            if (position == 0 || position == getItemCount() - 1) {
                // The header and footer have no stable id.
                return NO_ID;
            }
            return inner.getItemId(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_LOAD_MORE_FOOTER) {
                View view = viewType == TYPE_REFRESH_HEADER ? refreshView : loadMoreView;
                // Each fixed view is a single shared instance, so it is detached from any earlier
                // parent first, because adding a view that still has a parent throws.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Gives the fixed row full-width layout params suited to the list.
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new FixedViewHolder(view);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header and footer have nothing to bind.
            if (holder instanceof FixedViewHolder) {
                return;
            }
            // Inner rows are bound at their position shifted back by one.
            inner.onBindViewHolder(holder, position - 1);
        }
    }
}
