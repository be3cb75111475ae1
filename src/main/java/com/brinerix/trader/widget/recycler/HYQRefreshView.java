/*
 * A header whose visible height is the height of an inner container, which starts at 0. onMove
 * grows or shrinks the container with a pull and switches the text between the pull and release
 * hints around refreshHeight (56dp). releaseAction either animates the container to refreshHeight
 * and enters STATE_REFRESHING, or animates it closed. refreshComplete returns to the normal state
 * and closes it. Callers read state through getState to learn whether a refresh is running.
 */
package com.brinerix.trader.widget.recycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.R;

/**
 * Pull-to-refresh header of MaoRecyclerView. Its visible height follows the pull; past
 * getRefreshHeight a release starts refreshing, which keeps it open until refreshComplete.
 */
public class HYQRefreshView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout container;
    private final TextView statusText;
    private int state = STATE_NORMAL;
    private final int refreshHeight;

    public HYQRefreshView(Context context) {
        this(context, null);
    }

    public HYQRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The release threshold is 56dp, for example 168px at density 3.
        refreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        statusText = new TextView(context);
        statusText.setText(R.string.recycler_pull_to_refresh);
        container.addView(statusText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The container starts at height 0, so the header shows nothing until it is pulled.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public int getRefreshHeight() {
        return refreshHeight;
    }

    public int getState() {
        return state;
    }

    public int getVisibleHeight() {
        return container.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        // Clamped at 0, so pushing up past closed never stores a negative height, which layout
        // would read as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
        lp.height = Math.max(0, height);
        container.setLayoutParams(lp);
    }

    /**
     * Follows a pull of delta pixels; while not refreshing, the text tells whether a release
     * would refresh.
     */
    public void onMove(float delta) {
        // While closed, only a downward (positive) delta opens the header, and an upward move at
        // height 0 does nothing. Once it is open, moves in both directions change the height.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (state != STATE_REFRESHING) {
                // With refreshHeight 168, a height of 170 shows the release text and 160 goes back
                // to the pull text.
                setState(getVisibleHeight() > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * Called when the finger lifts; returns true when this release starts a refresh.
     */
    public boolean releaseAction() {
        boolean start = false;
        // A refresh starts only when the release comes past the threshold and no refresh is
        // already running.
        if (getVisibleHeight() > refreshHeight && state != STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            start = true;
        }
        // Animates from the current height. Released at 200 while refreshing, the header settles
        // to 168; released at 100 without a refresh, it closes to 0.
        smoothScrollTo(state == STATE_REFRESHING ? refreshHeight : 0);
        return start;
    }

    public void refreshComplete() {
        setState(STATE_NORMAL);
        smoothScrollTo(0);
    }

    public void setState(int state) {
        // The state is stored even for unknown values, which show the pull text.
        this.state = state;
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                statusText.setText(R.string.recycler_release_to_refresh);
                break;
            case STATE_REFRESHING:
                statusText.setText(R.string.recycler_refreshing);
                break;
            default:
                statusText.setText(R.string.recycler_pull_to_refresh);
                break;
        }
    }

    private void smoothScrollTo(int height) {
        // A 300ms animation from the current height to the target, writing each frame through
        // setVisibleHeight so the 0 clamp also applies.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
