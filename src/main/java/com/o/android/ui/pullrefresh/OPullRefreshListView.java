/*
 * A ListView that shows a pull-to-refresh header above its first row and drives it from touch
 * events. initViews builds the arrow-and-label header, measures its height and hides it with a
 * negative top padding. onScroll records which row is first visible, and onTouchEvent only starts
 * tracking a drag when that row is the header. While tracking, the drag distance moves state
 * between idle, pulling and ready-to-release, and updateHeader shows each state. Lifting past the
 * threshold enters REFRESHING and calls the listener, and completeRefresh returns the header to
 * idle.
 */
package com.o.android.ui.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新ListView
 */
public class OPullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Only initViews and updateHeader read these labels, so a changed label appears at the next
     * state change.
     */
    public String pullLabel = "下拉刷新";
    public String releaseLabel = "松开刷新";
    public String refreshingLabel = "正在刷新";

    public ImageView arrowImage;
    public TextView tipView;

    /**
     * The values only need to differ from each other, because every transition compares them for
     * equality.
     */
    private static final int TAP_TO_REFRESH = 3;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 0;
    private static final int REFRESHING = 2;
    // 此状态不处理触摸下拉
    private static final int LOADING = 4;

    /**
     * Called from ACTION_UP when a drag is released past the threshold.
     */
    private OnRefreshListener refreshListener;

    /**
     * The header's natural height, measured once in initViews. A top padding of minus this value
     * hides the header, and a padding of 0 shows all of it.
     */
    public int headerHeight;

    /**
     * Kept current by onScroll. A value of 0 means the header row is the first visible item, which
     * is the only place a pull may begin.
     */
    private int firstVisibleItem;
    private int state;
    /**
     * Stays false until setOnRefreshListener is called, so until then onTouchEvent passes every
     * event straight to ListView.
     */
    private boolean refreshEnabled;
    /**
     * Set on entering RELEASE_TO_REFRESH so that falling back to PULL_TO_REFRESH plays the reverse
     * flip. Cleared on ACTION_UP or ACTION_CANCEL.
     */
    public boolean releasing;

    /**
     * True from the start of a gesture at the top of the list until ACTION_UP or ACTION_CANCEL. startY is the y
     * where tracking began.
     */
    private boolean tracking;
    private int startY;

    // Header
    public LinearLayout headerView;

    // Animation
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;
    private RotateAnimation spinAnimation;

    public OPullRefreshListView(Context context) {
        super(context);
        initViews(context);
    }

    public OPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public OPullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setPullImage(int resId) {
        arrowImage.setImageResource(resId);
    }

    /**
     * Only stores the string; tipView shows it at the next updateHeader that picks this label.
     */
    public void setPullLabel(int resId) {
        pullLabel = getContext().getString(resId);
    }

    public void setReleaseLabel(int resId) {
        releaseLabel = getContext().getString(resId);
    }

    public void setRefreshingLabel(int resId) {
        refreshingLabel = getContext().getString(resId);
    }

    /**
     * 初始化视图
     **/
    @SuppressWarnings("deprecation")
    public void initViews(Context context) {
        setCacheColorHint(Color.TRANSPARENT);

        // 8dp converted to pixels, for example 16 px at density 2.0. It is the unit for the
        // header's margins and padding.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
                .getDisplayMetrics());

        headerView = new LinearLayout(context);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);

        arrowImage = new ImageView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.setMargins(margin * 3, margin, margin * 3, margin);
        arrowImage.setLayoutParams(params);
        arrowImage.setMinimumHeight(50);
        arrowImage.setImageResource(android.R.drawable.arrow_down_float);
        headerView.addView(arrowImage);

        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        tipView.setTextColor(0xffaab2bd);

        tipView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipView.setPadding(margin, margin, margin * 6, margin);
        tipView.setGravity(Gravity.CENTER_HORIZONTAL);
        tipView.setText(pullLabel);

        headerView.addView(tipView);

        // 测量头部视图大小
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();

        if (lp == null)
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

        // The header is not laid out yet, so it is measured by hand. Its WRAP_CONTENT height is
        // not positive, so the UNSPECIFIED branch is taken and the header reports its natural
        // height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        headerView.measure(childWidthSpec, childHeightSpec);
        headerHeight = headerView.getMeasuredHeight();

        // A negative top padding equal to the full height pulls the content up out of the row, so
        // the header takes no visible space until a pull.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();

        // Added as a non-selectable header at adapter position 0, which is why firstVisibleItem ==
        // 0 means the list is at its top.
        addHeaderView(headerView, null, false);
        setFooterDividersEnabled(false);
        setOnScrollListener(this);

        // Fill-after keeps the arrow turned 180 degrees after the flip, until reverseFlipAnimation
        // plays or clearAnimation runs.
        flipAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);

        // One full turn every 500 ms, repeating until a later updateHeader clears it.
        spinAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(500);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);

        state = TAP_TO_REFRESH;
        refreshEnabled = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        this.firstVisibleItem = firstVisible;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshEnabled) {
            final int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only if the gesture begins while the header row is at the
                    // top. startY is the baseline for all later distances.
                    if (firstVisibleItem == 0 && !tracking) {
                        tracking = true;
                        startY = (int) event.getY();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture collapses any partial pull and ends tracking.
                    if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                        state = TAP_TO_REFRESH;
                        updateHeader();
                    }
                    tracking = false;
                    releasing = false;
                    break;

                // A pull short of the threshold collapses back to idle. A pull past it switches to
                // REFRESHING, which pins the header open, and then notifies the listener. A touch
                // during REFRESHING leaves the state alone.
                case MotionEvent.ACTION_UP:
                    if (state != REFRESHING && state != LOADING) {
                        if (state == PULL_TO_REFRESH) {
                            state = TAP_TO_REFRESH;
                            updateHeader();
                        }
                        if (state == RELEASE_TO_REFRESH) {
                            state = REFRESHING;
                            updateHeader();
                            if (refreshListener != null)
                                refreshListener.onRefresh();
                        }
                    }

                    tracking = false;
                    releasing = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A drag that begins mid-list and scrolls up to the top starts tracking here,
                    // using the current y as its baseline.
                    if (!tracking && firstVisibleItem == 0) {
                        tracking = true;
                        startY = y;
                    }

                    // The state checks below run in sequence within one event. A move can change
                    // state and then apply the padding for the new state.
                    if ((state != REFRESHING) && tracking && (state != LOADING)) {
                        if (state == RELEASE_TO_REFRESH) {
                            setSelection(0);

                            // The drag distance is divided by 3 with integer division. With
                            // headerHeight 60, dy 150 gives 50 < 60, so the state drops back to
                            // PULL_TO_REFRESH; dy of 0 or less collapses to idle.
                            if (((y - startY) / 3 < headerHeight) && (y - startY) > 0) {
                                state = PULL_TO_REFRESH;
                                updateHeader();
                            } else if (y - startY <= 0) {
                                state = TAP_TO_REFRESH;
                                updateHeader();
                            }
                        }

                        if (state == PULL_TO_REFRESH) {
                            // Keeps the list pinned at its top row while the header stretches.
                            setSelection(0);

                            // With headerHeight 60, dy 180 gives 60 >= 60, which reaches the
                            // threshold. releasing is set before updateHeader so that a later drop
                            // back plays the reverse flip.
                            if (((y - startY) / 3 >= headerHeight)) {
                                state = RELEASE_TO_REFRESH;
                                releasing = true;
                                updateHeader();
                            } else if (y - startY <= 0) {
                                state = TAP_TO_REFRESH;
                                updateHeader();
                            }
                        }

                        // From idle, any movement below startY begins a pull. This check runs
                        // after the ones above, so an idle list cannot reach RELEASE_TO_REFRESH in
                        // a single move.
                        if (state == TAP_TO_REFRESH && (y - startY) > 0) {
                            state = PULL_TO_REFRESH;
                            updateHeader();
                        }

                        if (state == PULL_TO_REFRESH) {
                            // The header shows a third of the drag. With headerHeight 60 and dy
                            // 90, the padding is -60 + 30 = -30, so half the header is visible.
                            headerView.setPadding(0, -1 * headerHeight + (y - startY) / 3, 0, 0);
                        }

                        if (state == RELEASE_TO_REFRESH) {
                            // Past the threshold the padding turns positive. For example, dy 240
                            // gives 80 - 60 = 20, adding space above the header.
                            headerView.setPadding(0, (y - startY) / 3 - headerHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        // Every event also reaches ListView, so normal scrolling and item clicks keep working
        // during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * 更新下拉头部视图
     **/
    public void updateHeader() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipAnimation);
                tipView.setText(releaseLabel);
                break;
            case PULL_TO_REFRESH:
                // Clearing releasing here makes the reverse flip play once for each drop back from
                // RELEASE_TO_REFRESH.
                if (releasing) {
                    releasing = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(reverseFlipAnimation);
                    tipView.setText(pullLabel);
                } else {
                    tipView.setText(pullLabel);
                }
                break;

            case REFRESHING:
                // A padding of 0 shows the whole header, and it stays open until completeRefresh.
                headerView.setPadding(0, 0, 0, 0);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(spinAnimation);
                tipView.setText(refreshingLabel);
                break;
            case TAP_TO_REFRESH:
                // Hides the header again. clearAnimation returns the arrow to its unrotated pose
                // and stops any spin.
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                arrowImage.clearAnimation();
                tipView.setText(pullLabel);
                break;
        }
    }

    /**
     * 设置刷新事件监听器
     **/
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // Registering a listener also turns on pull handling. If the listener is null, handling is
        // still on and ACTION_UP skips the callback.
        refreshEnabled = true;
    }

    /**
     * 刷新完成
     **/
    public void completeRefresh() {
        // Returns to idle from any state, collapsing the header and stopping the spin.
        state = TAP_TO_REFRESH;
        updateHeader();
    }

    /**
     * 刷新事件监听器接口
     **/
    public interface OnRefreshListener {
        /**
         * Called from onTouchEvent on the UI thread. It must lead to a later completeRefresh call,
         * or the header stays open.
         */
        void onRefresh();
    }
}
