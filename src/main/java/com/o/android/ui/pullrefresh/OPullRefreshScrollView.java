/*
 * A ScrollView that puts a pull-to-refresh header at the top of its content and drives it from
 * touch events. initViews builds the arrow-and-label header, measures it and hides it with a
 * negative top padding. onFinishInflate then inserts it as the first child of the scroll view's
 * content. onTouchEvent tracks drags that start while the view is scrolled to the top, moves the
 * state through pulling and ready-to-release, and takes those moves for itself. Releasing past the
 * threshold calls the listener, and completeRefresh collapses the header and scrolls back to the
 * top.
 */
package com.o.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新ScrollView
 */
public class OPullRefreshScrollView extends ScrollView {

    private static final int TAP_TO_REFRESH = 3;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 0;
    private static final int REFRESHING = 2;
    // 此状态不处理触摸下拉
    private static final int LOADING = 4;

    /**
     * Only initViews and updateHeader read these labels, so a change appears at the next state
     * change.
     */
    public String pullLabel = "下拉刷新";
    public String releaseLabel = "松开刷新";
    public String refreshingLabel = "正在刷新";

    public ImageView arrowImage;
    public TextView tipView;

    private OnRefreshListener refreshListener;

    /**
     * Built here, but attached only in onFinishInflate.
     */
    public LinearLayout headerView;

    /**
     * False until setOnRefreshListener, so until then touches go straight to ScrollView.
     */
    private boolean refreshEnabled;
    /**
     * Set during a move that starts in a pull state and reset before returning. It decides whether
     * that move is kept from ScrollView.
     */
    private boolean pulling;
    public boolean releasing;
    private boolean tracking;

    private int state;
    private int startY;
    /**
     * The measured natural height of the header. A top padding of minus this value hides it, and a
     * padding of 0 shows it in full.
     */
    public int headerHeight;

    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;
    private RotateAnimation spinAnimation;

    public OPullRefreshScrollView(Context context) {
        super(context);
        initViews(context);
    }

    public OPullRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public OPullRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setPullImage(int resId) {
        arrowImage.setImageResource(resId);
    }

    public void setPullLabel(int resId) {
        // Only stores the string; tipView shows it at the next updateHeader that picks this label.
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

        // 8dp in pixels, for example 16 px at density 2.0, used as the unit for margins and
        // padding.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
                .getDisplayMetrics());

        headerView = new LinearLayout(context);
        headerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);

        arrowImage = new ImageView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.setMargins(margin * 3, margin, margin * 3, margin);
        params.gravity = Gravity.CENTER_VERTICAL;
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
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // The header is measured before it is attached. Its WRAP_CONTENT height is not positive,
        // so the UNSPECIFIED branch runs and the header reports its natural height.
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

        // A negative top padding of the full height hides the header without taking it out of the
        // layout.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();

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

        // A repeating 500 ms turn that lasts until updateHeader clears it in another state.
        spinAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(500);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);

        state = TAP_TO_REFRESH;
        refreshEnabled = false;

        pulling = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs after inflation from XML. The single content child must be a
        // ViewGroup, or the cast throws. The header goes at index 0 so that it sits above the
        // content.
        ViewGroup group = (ViewGroup) getChildAt(0);
        group.addView(headerView, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (refreshEnabled) {
            final int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can start only while the view is scrolled fully to the top. startY is
                    // the baseline for later distances.
                    if (getScrollY() == 0 && !tracking) {
                        tracking = true;
                        startY = (int) event.getY();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // A pull short of the threshold collapses to idle. A pull past it opens the
                    // header for REFRESHING and then calls the listener. A touch during REFRESHING
                    // changes nothing.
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

                case MotionEvent.ACTION_CANCEL:
                    if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                        state = TAP_TO_REFRESH;
                        updateHeader();
                    }
                    tracking = false;
                    releasing = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A drag that starts lower down and scrolls back to the top begins tracking
                    // here, using the current y.
                    if (!tracking && getScrollY() == 0) {
                        tracking = true;
                        startY = y;
                    }

                    if ((state != REFRESHING) && tracking && (state != LOADING)) {
                        if (state == RELEASE_TO_REFRESH) {
                            pulling = true;

                            // The drag is divided by 3 with integer division. With headerHeight
                            // 60, dy 150 gives 50 < 60, so the state returns to PULL_TO_REFRESH;
                            // dy of 0 or less collapses to idle.
                            if (((y - startY) / 3 < headerHeight) && (y - startY) > 0) {
                                state = PULL_TO_REFRESH;
                                updateHeader();
                            } else if (y - startY <= 0) {
                                state = TAP_TO_REFRESH;
                                updateHeader();
                            }
                        }

                        if (state == PULL_TO_REFRESH) {
                            pulling = true;
                            // dy 180 gives 60 >= 60, which passes the threshold. releasing lets a
                            // later drop back play the reverse flip.
                            if (((y - startY) / 3 >= headerHeight)) {
                                state = RELEASE_TO_REFRESH;
                                releasing = true;
                                updateHeader();
                            } else if (y - startY <= 0) {
                                state = TAP_TO_REFRESH;
                                updateHeader();
                            }
                        }

                        // Any movement below startY takes an idle view into a pull. Because this
                        // runs after the checks above, release needs a later move.
                        if (state == TAP_TO_REFRESH && (y - startY) > 0) {
                            state = PULL_TO_REFRESH;
                            updateHeader();
                        }

                        if (state == PULL_TO_REFRESH) {
                            // With headerHeight 60 and dy 90, the padding is -60 + 30 = -30, so
                            // half the header is visible.
                            headerView.setPadding(0, -1 * headerHeight + (y - startY) / 3, 0, 0);
                        }

                        if (state == RELEASE_TO_REFRESH) {
                            // Past the threshold the padding turns positive, adding space above
                            // the header, for example 20 at dy 240.
                            headerView.setPadding(0, (y - startY) / 3 - headerHeight, 0, 0);
                        }

                        // Returning true without calling super keeps ScrollView from scrolling the
                        // content while the header is being stretched.
                        if (pulling) {
                            pulling = false;
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // All other events, including ACTION_DOWN and ACTION_UP, still reach ScrollView.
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
                // The animation is cleared on every entry to PULL_TO_REFRESH, so the arrow snaps
                // back to unrotated before any reverse flip starts.
                arrowImage.clearAnimation();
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
                // A padding of 0 shows the whole header while the refresh runs.
                headerView.setPadding(0, 0, 0, 0);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(spinAnimation);
                tipView.setText(refreshingLabel);
                break;
            case TAP_TO_REFRESH:
                // Hides the header and stops any flip or spin.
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
        // Also turns on pull handling. With a null listener, ACTION_UP skips the callback.
        refreshEnabled = true;
    }

    /**
     * 刷新完成
     **/
    public void completeRefresh() {
        // Goes back to idle from any state. The scroll view then redraws and scrolls back to the
        // top, so the collapsed header leaves no gap.
        state = TAP_TO_REFRESH;
        updateHeader();

        invalidate();
        scrollTo(0, 0);
    }

    /**
     * 刷新事件监听器接口
     **/
    public interface OnRefreshListener {
        /**
         * Called from onTouchEvent when a pull is released past the threshold. It should lead to
         * completeRefresh.
         */
        void onRefresh();
    }
}
